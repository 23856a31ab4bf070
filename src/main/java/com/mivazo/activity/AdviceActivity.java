/*
 * Feedback screen that reuses the complaint layout with its own title and hint. Submit trims the
 * text and rejects empty input, otherwise it sends the text with the user's id. On a success state
 * the field is cleared and a thank-you notice is shown, whose OK button closes the screen.
 */
package com.mivazo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NoticeDialog;
import com.mivazo.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class AdviceActivity extends BaseActivity 
{
	@XML(id=R.id.iv_back)private ImageView _iv_back;
	@XML(id=R.id.btn_submit)private Button _btn_submit;
	@XML(id=R.id.title_xt)private TextView _tv_title;
	@XML(id=R.id.et_content)private EditText _et_content;
	@XML(id=R.id.ly_main)private RelativeLayout _ly_main;
	private WebService service;
	private  WaitDialog waitDialog;
	private NoticeDialog noticeDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_complaint);
	}

	@Override
	public void onBindData() 
	{
		// The shared layout's text field is made visible explicitly for this screen.
		_et_content.setVisibility(View.VISIBLE);
		service=new WebService(this);
		_tv_title.setText("意见反馈");
		_et_content.setHint("请填写您对我们的宝贵意见，200字以内...");
		
		// Both dialogs must exist before onBindListener wires noticeDialog's button.
		waitDialog=new WaitDialog(this);
		noticeDialog=new NoticeDialog(this);
		noticeDialog.setTitle("温馨提示");
		noticeDialog.setContent("感谢您提出的宝贵意见，我们会对问题进行分解，以优化我们的产品和服务！");
		
		noticeDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		
		super.onBindData();
	}

	@Override
	public void onBindListener()
	{
		_iv_back.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Hides the keyboard before finishing, then applies the fade-out transition.
				PbUtil.hideSoftInput(_et_content);
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});
		
		_btn_submit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Trimming makes whitespace-only input count as empty.
				String content=_et_content.getText().toString().trim();
				if("".equals(content))
				{
					PbUtil.showMsg(context(),"请输入您的建议！");
				}
				else
				{
					submitContent(content);
				}
				
			}
		});
		
		noticeDialog.setOkBtClick(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				noticeDialog.hide();
				finish();
			}
		});
		super.onBindListener();
	}


	//提交意见反馈
	private void submitContent(String content)
	{
		waitDialog.show();
		service.myAdvice(CityMineApplication.user.getString("user_id"), content, new OnWebCallback() 
		{
			@Override
			public void onException() 
			{
				// On a network failure the wait dialog is hidden and the typed text is kept.
				PbUtil.showMsg(context(), "服务器出现问题");
				waitDialog.hide();
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException 
			{
				waitDialog.hide();
				if(obj.getInt("state")==1)
				{
					// The field is cleared only when the server reports state 1.
					_et_content.setText("");
					noticeDialog.show();
				}
				else
				{
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
}
