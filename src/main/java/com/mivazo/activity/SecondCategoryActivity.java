/*
 * Shows the children of a category passed as JSON under FirstCategoryActivity.CLASS_ITEM and
 * forwards the user to ThridCategoryActivity. onBindData parses that item, shows its name as the
 * title and calls getData, which queries child categories by the item's id. With no children the
 * screen passes the item itself on and closes. Otherwise it lists striped rows, and a tap sends
 * the chosen child, tagged with its parent_id, while this screen stays open.
 */
package com.mivazo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.ClassItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondCategoryActivity extends BaseActivity {
	private int parentId;// 父亲节点id
	private String parentName;// 父亲节点名称
	@XML(id = R.id.title_txt)
	private TextView _tv_title;// 标题
	@XML(id = R.id.b_img)
	private ImageView _iv_back;// 返回按钮
	@XML(id = R.id.ly_class_content)
	private LinearLayout _ly_class_content;// 内容
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;// 画面主体

	private WebService service;// 网络服务
	private WaitDialog waitDialog;// 等待进度条
	/**
	 * The category passed in, kept so it can be forwarded unchanged when it has no children.
	 */
	private JSONObject classItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.first_category_layout);
	}

	@Override
	public void onBindData() {// 画面参数传递及初期化
		waitDialog = new WaitDialog(context());
		service = new WebService(context());
		waitDialog.addTo(_ly_main);
		try {
			classItem=new JSONObject(getIntent().getStringExtra(
					FirstCategoryActivity.CLASS_ITEM));
			parentId = classItem.getInt("id");
			parentName = classItem.getString("name");
			_tv_title.setText(parentName);
			// getData runs only if the extra parses and holds both id and name; otherwise the
			// error is printed and the list stays empty.
			getData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onBindData();
	}

	private void getData() {// 加载获取网络数据
		waitDialog.show();
		// The parent id goes in the first argument as text, so 12 becomes "12"; the other two
		// filters are empty.
		service.getQueryType(parentId + "", "", "", new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}

			@Override
			public void onCallback(JSONObject obj) throws JSONException {
				waitDialog.hide();
				if(obj.getInt("state")==1){
					JSONArray data=obj.getJSONArray("data");
					// No children: finish removes this screen, so going back from the next one
					// does not return here.
					if(data.length()==0){
						Intent intent=new Intent(context(),ThridCategoryActivity.class);
						intent.putExtra(FirstCategoryActivity.CLASS_ITEM, classItem.toString());
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in,R.anim.no_anim);
						finish();
					}else{
						for(int i=0;i<data.length();i++){
							JSONObject classObject=data.getJSONObject(i);
							ClassItem item=new ClassItem(context(), null);
							if(i%2==0){
								item.setBackgroundColor(Color.WHITE);
							}
							else {
								item.setBackgroundColor(0xfff5f4f4);
							}
							item.setHeadVisable(View.GONE);
							item.setName(classObject.getString("name"));
							item.setMainTag(classObject.toString());
							item.setLeftMargin(20);
							item.setOnClickListener(onItemListener);
							_ly_class_content.addView(item);
						}
					}
				}else{
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	private View.OnClickListener onItemListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			try {
				JSONObject classObject=new JSONObject(view.getTag().toString());
				// The next screen receives the child together with the id of the category it was
				// chosen from.
				classObject.put("parent_id", parentId);
				Intent intent=new Intent(context(),ThridCategoryActivity.class);
				intent.putExtra(FirstCategoryActivity.CLASS_ITEM, classObject.toString());
				intent.putExtra(PersonActivity.GONG_HAO,"");
				startActivity(intent);
				// No finish here, unlike the empty-list path, so going back returns to this list.
				overridePendingTransition(R.anim.alpha_in,R.anim.no_anim);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onBindListener() {// 绑定监听器
		_iv_back.setOnClickListener(new View.OnClickListener() {// 返回监听器
			@Override
			public void onClick(View v) {
				finish();
				// Exit uses alpha_out with no enter animation, mirroring the alpha_in used when
				// this screen opens the next one.
				overridePendingTransition(R.anim.no_anim,R.anim.alpha_out);
			}
		});
		super.onBindListener();
	}
}
