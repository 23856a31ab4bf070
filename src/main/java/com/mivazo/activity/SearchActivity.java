/*
 * Lists the records the web service returns for a province, city and district, narrowed by a typed
 * keyword, and hands the tapped record back to the calling screen as a result. onBindData reads
 * the region extras and the source flag, makes an unfiltered load, then queries again on every
 * edit of the keyword box; the clear button resets the box and reloads. Each load's callback
 * rebuilds _ly_content from the response and, depending on from_activity, adds one fixed row.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.zaltalia.system.SystemParams;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.SearchItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity {
	@XML(id = R.id.iv_back)
	private ImageView _iv_back;// 返回按钮
	@XML(id = R.id.view_clear)
	private View _view_clear;// 清除按钮
	@XML(id = R.id.ly_content)
	private LinearLayout _ly_content;// 内容
	@XML(id = R.id.et_keyWord)
	private EditText _et_keyWord;// 关键字
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;// 主体
	@XML(id = R.id.ly_noResult)
	private LinearLayout _ly_noResult;// 无结果

	/**
	 * Result extra key; its value is the text of the chosen row's record.
	 */
	public static String PARTMENT = "PARTMENT";// 返回选中小区的键
	public static final String FROM_ACTIVITY="FROM_ACTIVITY";
 	private WaitDialog waitDialog;// 进度条
	/**
	 * Read once in onBindData and -1 when the extra is absent; getData only adds an extra row for
	 * the values 1 and 2.
	 */
	private int from_activity;// 来源界面标志
	private String province="",city="",district="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {// 加载XML界面
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_search);
	}

	@Override
	public void onBindData() {// 初始化控件
		from_activity=getIntent().getIntExtra(FROM_ACTIVITY, -1);
		// 设置进度条
		RelativeLayout.LayoutParams lParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.BELOW,R.id.view_1);
		// Keeps the spinner clear of the lower fifth of the screen; with a SCREEN_HEIGHT of 1920
		// the margin is 384.
		lParams.bottomMargin=SystemParams.SCREEN_HEIGHT/5;
		waitDialog=new WaitDialog(context());
		waitDialog.setLayoutParams(lParams);
		waitDialog.addTo(_ly_main);
		// 获取相关字段
		province=getIntent().getStringExtra("province");
		city=getIntent().getStringExtra("city");
		district=getIntent().getStringExtra("district");
		// 判断是否可以获取小区列表
		if(!"".equals(province)&&!"".equals(city)&&!"".equals(district)){
			getData(province,city,district, "");
		}
		// 搜索关键字监听器
		_et_keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable key) {// 根据搜索关键字获取网络数据
				String keyWord = key.toString();
				// Old rows are dropped at once so stale results do not stay visible while the new
				// request runs.
				_ly_content.removeAllViews();
				_view_clear.setVisibility(View.VISIBLE);
				// Every edit sends a request with the full current text; an emptied box sends an
				// empty keyword and so asks for the unfiltered list.
				getData(province,city,district, keyWord);
			}
		});
		super.onBindData();
	}

	/**
	 * 根据省、市、区及关键字加载小区列表
	 * @param pro 省份
	 * @param mCity 市
	 * @param mDis 区
	 * @param partment 小区关键字
	 */
	private void getData(String pro,String mCity,String mDis, String partment) {
		WebService service=new WebService(context());
		service.getApartment(pro, mCity, mDis, partment, new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				// State 1 means success; any other state shows the server's msg text and leaves
				// the current rows in place.
				if(obj.getInt("state")==1){
					// Several requests can be in flight while typing, so each response replaces
					// the list rather than appending to it.
					_ly_content.removeAllViews();
					JSONArray partmentArray=obj.getJSONArray("data");
					if(partmentArray.length()>0){
						_ly_noResult.setVisibility(View.GONE);
						for(int i=0;i<partmentArray.length();i++){
							JSONObject partment=partmentArray.getJSONObject(i);
							SearchItem searchItem=new SearchItem(context(), null);
							searchItem.setName(partment.getString("villageName"));
							searchItem.setMainTag(partment.toString());
							searchItem.setMainClickListener(mainClickListener);
							_ly_content.addView(searchItem);
						}
					}
					// 根据来源标志追加额外选项
					if(from_activity==1){
						if(partmentArray.length()==0){
							JSONObject otherObject=new JSONObject();
							otherObject.put("villageName", "暂未开通");
							otherObject.put("id", -1);
							SearchItem searchItem=new SearchItem(context(), null);
							searchItem.setName("暂未开通");
							searchItem.setMainTag(otherObject.toString());
							_ly_content.addView(searchItem);
						}
					}else{
						if(from_activity==2){
							// partment here is the keyword parameter, not the loop variable: for
							// source 2 the selectable id -1 row follows the full unfiltered list
							// and also stands alone when a keyword finds nothing.
							if("".equals(partment)||partmentArray.length()==0){
								JSONObject otherObject=new JSONObject();
								otherObject.put("villageName", "其他小区");
								otherObject.put("id", -1);
								SearchItem searchItem=new SearchItem(context(), null);
								searchItem.setName("其他小区");
								searchItem.setMainTag(otherObject.toString());
								searchItem.setMainClickListener(mainClickListener);
								_ly_content.addView(searchItem);
							}
						}
					}
				}else{
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}

	@Override
	public void onBindListener() {// 绑定监听器
		_iv_back.setOnClickListener(new View.OnClickListener() {// 返回监听器
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_view_clear.setOnClickListener(new View.OnClickListener() {// 清除按钮
			@Override
			public void onClick(View v) {
				_view_clear.setVisibility(View.GONE);
				_et_keyWord.setText("");
				getData(province,city,district,"");
			}
		});
		super.onBindListener();
	}

	private View.OnClickListener mainClickListener = new View.OnClickListener() {// 选中小区
		@Override
		public void onClick(View v) {
			// A non-empty tag closes the screen with RESULT_OK and the tag text under PARTMENT; an
			// empty tag is ignored.
			String partment=v.getTag().toString();
			if(!"".equals(partment)){
				Intent intent=new Intent();
				intent.putExtra(PARTMENT, partment);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	};
}
