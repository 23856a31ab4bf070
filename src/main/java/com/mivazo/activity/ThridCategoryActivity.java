/*
 * Keeps a list of chosen scrap categories, each a JSON object, that the user is building into an
 * order. On bind it loads the list saved as a JSON array string under "ITEMS" in the "MYITEMS"
 * preferences, shows one ClassItemAdd row per entry, then appends the category passed in the
 * intent and saves it back. The delete button switches the screen between normal and delete mode,
 * and the next button's label tells its listener which mode is active. Selected rows are removed
 * after a confirm dialog. The add row saves the rows with their counts before opening
 * FirstCategoryActivity, and a broadcast on BROAD clears the saved list.
 */
package com.mivazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltalia.frame.tag.XML;
import com.zaltalia.system.SystemParams;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.R;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.item.ClassItemAdd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThridCategoryActivity extends BaseActivity {
	/**
	 * Intent extra key under which the order list is handed to SendOrderActivity as a JSON array
	 * string.
	 */
	public static String ORDER_ARRAY = "ORDER_ARRAY";
	/**
	 * Broadcast action that makes clearReceiver wipe the saved item list.
	 */
	public static final String BROAD = SystemParams.PACKAGE_NAME
			+ ".activity.ThridCategoryActivity";
	@XML(id = R.id.ly_add_class)
	private LinearLayout _ly_add_class;
	@XML(id = R.id.b_img)
	private ImageView _iv_back;
	@XML(id = R.id.ly_content)
	private LinearLayout _ly_content;
	@XML(id = R.id.btn_delete)
	private Button _btn_delete;
	@XML(id = R.id.btn_next)
	private Button _btn_next;
	@XML(id = R.id.ly_main)
	private RelativeLayout _ly_main;

	private NomalDialog deleteDialog;
	private JSONObject classItem;

	/**
	 * Worker number received from the intent and passed on unchanged to SendOrderActivity and
	 * FirstCategoryActivity.
	 */
	private String gonghao = "";

	/**
	 * Next row index to give out; a row's JSON stores it as "deleteTag", and mainClickListener
	 * uses it as that row's child index in _ly_content.
	 */
	private int deleteTag = 0;

	private SharedPreferences preferences;

	private JSONArray addedItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_thrid_categroy);
	}

	@Override
	protected void onDestroy() {
		// Relies on onBindData having registered clearReceiver; unregistering a receiver that was
		// never registered throws.
		unregisterReceiver(clearReceiver);
		super.onDestroy();
	}

	@Override
	public void onBindData() {

		try {
			deleteDialog = new NomalDialog(this);
			deleteDialog.setTitle("温馨提示");
			deleteDialog.setContent("是否真的要删除所选中的废品？");

			deleteDialog.addTo(_ly_main);

			IntentFilter filter = new IntentFilter(BROAD);
			// The receiver is registered before the JSON parsing, so a parse failure further down
			// does not leave onDestroy with nothing to unregister.
			registerReceiver(clearReceiver, filter);

			preferences = getSharedPreferences("MYITEMS", MODE_PRIVATE);
			String data = preferences.getString("ITEMS", "");
			// The empty string is the stored marker for no items, which is also what clearData
			// writes.
			if (!"".equals(data)) {
				addedItems = new JSONArray(data);
				// After this, deleteTag equals the number of loaded rows, so the row added in
				// initView gets the next index; for example, three saved items get 0, 1 and 2, and
				// the new one gets 3.
				setJsonArrayDataToView(addedItems);
			}
			classItem = new JSONObject(getIntent().getStringExtra(
					FirstCategoryActivity.CLASS_ITEM));
			
			gonghao = getIntent().getStringExtra(PersonActivity.GONG_HAO);

			initView();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onBindData();
	}

	private void initView() {

		try {
			// Builds a single row for classItem; onBindData calls this once, so deleteTag is not
			// advanced here.
			ClassItemAdd classItemAdd = new ClassItemAdd(context(), null);
			if (_ly_content.getChildCount() > 0) {
				// A category already on screen is not added twice; the user is told to raise its
				// count instead.
				if (itemIsExist(classItem.getInt("id"))) {
					PbUtil.showMsg(context(), "所选品类已经存在，请直接添加数量!");
				} else {
					// A nonzero price means a priced entry whose display name and unit sit in the
					// nested "category" object; the unit text is PbUtil.getFen of the price, then
					// "元/", then the unit.
					if (classItem.has("price")
							&& classItem.getDouble("price") != 0) {
						JSONObject categoryObject = classItem
								.getJSONObject("category");
						classItemAdd.setName(categoryObject.getString("name"));
						classItemAdd.showUnit(true);
						classItemAdd
								.setUnit(PbUtil
										.getFen(Double.valueOf(classItem
												.getString("price")))
										+ "元/"
										+ categoryObject.getString("unit"));
					} else {
						// A missing or zero price is written as 0, so later readers of the saved
						// JSON always find the key.
						classItem.put("price", 0);
						classItemAdd.showUnit(false);
						classItemAdd.setName(classItem.getString("name"));
						classItemAdd.setMianTag(classItem.toString());
					}
					classItem.put("deleteTag", deleteTag);
					classItemAdd.setMainClick(mainClickListener);
					// The tag is set again after "deleteTag" and "price" are put, so the row's
					// stored JSON includes them.
					classItemAdd.setMianTag(classItem.toString());
					_ly_content.addView(classItemAdd);
					// Only rows that are actually added are appended to storage, so a duplicate is
					// neither shown nor saved.
					setNewItemToSharedPreferences(classItem);
				}
			} else {
				if (classItem.has("price")
						&& classItem.getDouble("price") != 0) {
					JSONObject categoryObject = classItem
							.getJSONObject("category");
					classItemAdd.setName(categoryObject.getString("name"));
					classItemAdd.showUnit(true);
					classItemAdd.setUnit(PbUtil.getFen(Double.valueOf(classItem
							.getString("price"))) + "元/"+categoryObject.getString("unit"));
				} else {
					classItem.put("price", 0);
					classItemAdd.showUnit(false);
					classItemAdd.setName(classItem.getString("name"));
					classItemAdd.setMianTag(classItem.toString());
				}
				classItem.put("deleteTag", deleteTag);
				classItemAdd.setMainClick(mainClickListener);
				classItemAdd.setMianTag(classItem.toString());
				_ly_content.addView(classItemAdd);
				setNewItemToSharedPreferences(classItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one row per JSON entry. Each entry's "deleteTag" is overwritten with the running
	 * deleteTag, so stored tag values are replaced on every load. A saved "count" restores the
	 * row's quantity. Rows before a failing entry stay on screen.
	 */
	private void setJsonArrayDataToView(JSONArray data) {

		try {
			if (data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					JSONObject object = data.getJSONObject(i);
					object.put("deleteTag", deleteTag);
					ClassItemAdd classItemAdd = new ClassItemAdd(context(),
							null);
					if (object.has("price") && object.getDouble("price") != 0) {
						JSONObject categoryObject = object
								.getJSONObject("category");
						classItemAdd.setName(categoryObject.getString("name"));
						classItemAdd.showUnit(true);
						classItemAdd.setUnit(PbUtil.getFen(Double
								.valueOf(object.getString("price")))
								+ "元/"
								+ categoryObject.getString("unit"));
					} else {
						object.put("price", 0);
						classItemAdd.showUnit(false);
						classItemAdd.setName(object.getString("name"));
						classItemAdd.setMianTag(object.toString());
					}
					if (object.has("count")) {
						classItemAdd.setCount(object.getString("count"));
					}
					classItemAdd.setMianTag(object.toString());
					classItemAdd.setMainClick(mainClickListener);
					_ly_content.addView(classItemAdd);
					deleteTag++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setNewItemToSharedPreferences(JSONObject data)
			throws JSONException {
		// Re-reads the stored string instead of using the addedItems field, so the append always
		// builds on what is currently saved.
		String datas = preferences.getString("ITEMS", "");
		JSONArray addedItems;
		if ("".equals(datas)) {
			addedItems = new JSONArray();
		} else {
			addedItems = new JSONArray(datas);
		}
		addedItems.put(data);
		// commit writes synchronously, so the list is saved before the next screen starts.
		preferences.edit().putString("ITEMS", addedItems.toString()).commit();
	}

	public void clearData() {
		// Opens the store itself when needed, so the broadcast path works even if onBindData has
		// not assigned preferences yet.
		if (preferences == null) {
			preferences = getSharedPreferences("MYITEMS", MODE_PRIVATE);
		}
		preferences.edit().putString("ITEMS", "").commit();
	}

	private boolean itemIsExist(int id) {
		boolean isExist = false;
		try {
			// Compares each row's tag "id" with classItem's id and stops at the first match; if a
			// tag fails to parse, it returns whatever was found up to that row.
			for (int i = 0; i < _ly_content.getChildCount(); i++) {
				ClassItemAdd classItemAdd = (ClassItemAdd) _ly_content
						.getChildAt(i);
				JSONObject tagObject = new JSONObject(
						classItemAdd.getMainTag());
				if (tagObject.getInt("id") == classItem.getInt("id")) {
					isExist = true;
					return isExist;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	/**
	 * Builds the order from what is on screen: each row's tag JSON with "count" replaced by the
	 * row's current count.
	 */
	public JSONArray getChoceData() {
		JSONArray orders = new JSONArray();
		try {
			for (int i = 0; i < _ly_content.getChildCount(); i++) {
				ClassItemAdd classItemAdd = (ClassItemAdd) _ly_content
						.getChildAt(i);
				JSONObject data = new JSONObject(classItemAdd.getMainTag());
				data.put("count", classItemAdd.getCount());
				orders.put(data);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return orders;
	}

	// In delete mode, toggles the selection of the tapped item
	private OnClickListener mainClickListener = new OnClickListener() {

		public void onClick(View v) {
			try {
				// Acts only in delete mode, which is recognised by the delete button showing "取消".
				// The JSON on the clicked view's tag gives the row index through "deleteTag", and
				// that row's selection is flipped.
				if (_btn_delete.getText().toString().trim().equals("取消")) {
					JSONObject object = new JSONObject(v.getTag().toString());
					ClassItemAdd ci = (ClassItemAdd) _ly_content.getChildAt(object.getInt("deleteTag"));
					if (ci.getState()){
						ci.setState(false);
					}else {
						ci.setState(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onBindListener() {

		_iv_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.alpha_out);
			}
		});

		_btn_delete.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Any label other than "删除" means delete mode is active, so this leaves it:
				// selection boxes are hidden and cleared, and the add row and the "下一步" next
				// button come back.
				if (!_btn_delete.getText().toString().trim().equals("删除")) {
					for (int i = 0; i < _ly_content.getChildCount(); i++) {
						ClassItemAdd classItemAdd = (ClassItemAdd) _ly_content
								.getChildAt(i);
						classItemAdd.showChoce(false);
						classItemAdd.setState(false);
					}
					_btn_delete.setText("删除");
					_btn_delete.setTextColor(0xFF8C3E35);
					_ly_add_class.setVisibility(View.VISIBLE);
					_btn_next.setBackgroundColor(0xFF8C3E35);
					_btn_next.setText("下一步");
				} else {
					// Delete mode is entered only when rows exist. The next button turns grey and
					// is relabeled, so its listener treats it as the delete action.
					if (_ly_content.getChildCount() != 0) {
						for (int i = 0; i < _ly_content.getChildCount(); i++) {
							ClassItemAdd classItemAdd = (ClassItemAdd) _ly_content
									.getChildAt(i);
							classItemAdd.showChoce(true);
						}
						_btn_delete.setText("取消");
						_btn_delete.setTextColor(0xFF8C3E35);
						_ly_add_class.setVisibility(View.GONE);
						_btn_next.setBackgroundColor(0xFFACA9AA);
						_btn_next.setText("删  除");
					} else {
						PbUtil.showMsg(context(), "没有可删除的物品，快去添加物品吧！");
					}
				}

			}
		});

		_btn_next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (_ly_content.getChildCount() == 0) {
					PbUtil.showMsg(context(), "请先添加物品");
				} else if (_btn_next.getText().toString().trim().equals("下一步")) {
					Intent intent = new Intent(
							context(),
							SendOrderActivity.class);
					intent.putExtra(PersonActivity.GONG_HAO, gonghao);
					intent.putExtra(ORDER_ARRAY, getChoceData().toString());
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
				} else {
					if (isChose()) {
						deleteDialog.show();
					}else {
						PbUtil.showMsg(context(), "请选择要删除的品类！");
					}
				}
			}
		});

		deleteDialog.setOkBtClick(new OnClickListener() {

			public void onClick(View v) {
				deleteClassItem();
				deleteDialog.hide();
				// When the deletion removes the last row, the screen returns to normal mode, with
				// the same label and colour resets as leaving delete mode by hand.
				if (_ly_content.getChildCount() == 0) {
					_btn_delete.setText("删除");
					_btn_delete.setTextColor(0xFF8C3E35);
					_ly_add_class.setVisibility(View.VISIBLE);
					_btn_next.setBackgroundColor(0xFF8C3E35);
					_btn_next.setText("下一步");
				}
			}
		});
		deleteDialog.setNoBtClick(new OnClickListener() {

			public void onClick(View v) {
				deleteDialog.hide();
			}
		});

		_ly_add_class.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					// Storage is wiped first and then rewritten from the rows, so the counts
					// edited on this screen are kept. When there are no rows, saveChoceData writes
					// nothing and the list stays empty.
					clearData();
					saveChoceData(getChoceData());
					Intent intent = new Intent(
							context(),
							FirstCategoryActivity.class);
					intent.putExtra(PersonActivity.GONG_HAO, gonghao);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.no_anim);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		super.onBindListener();
	}

	/**
	 * Returns true at the first selected row and false when every row is unselected. With no rows
	 * it returns its initial true, but the next-button listener checks for an empty list first.
	 */
	protected boolean isChose() {
		boolean isChose = true;
		for (int i = 0; i < _ly_content.getChildCount(); i++) {
			ClassItemAdd classItemAdd = (ClassItemAdd) _ly_content
					.getChildAt(i);
			if (classItemAdd.getState()){
				isChose = true;
				break;
			}else {
				isChose = false;
			}
		}
		return isChose;
	}

	private void saveChoceData(JSONArray data) throws JSONException {
		if (data.length() > 0) {
			preferences.edit().putString("ITEMS", data.toString()).commit();
		}

	}

	protected void deleteClassItem() {
		// Resets the index so the rebuilt rows get 0 to n−1; for example, with rows A, B and C and
		// B selected, A and C come back with tags 0 and 1.
		deleteTag = 0;
		try {
			JSONArray leftArray = new JSONArray();
			for (int i = 0; i < _ly_content.getChildCount(); i++) {
				ClassItemAdd classItemAdd = (ClassItemAdd) _ly_content
						.getChildAt(i);
				if (!classItemAdd.getState()) {
					JSONObject data = new JSONObject(
							classItemAdd.getMainTag());
					data.put("count", classItemAdd.getCount());
					leftArray.put(data);
				}
			}
			// Rows are rebuilt from the unselected JSON, including current counts, rather than
			// removed one by one, so every remaining row gets an index that matches its new
			// position.
			_ly_content.removeAllViews();
			setJsonArrayDataToView(leftArray);
			setLeftToSharedPreferences(leftArray);
			// The screen is still in delete mode after the rebuild, so the selection boxes are
			// shown again on the new rows.
			for (int i = 0; i < _ly_content.getChildCount(); i++) {
				ClassItemAdd classItemAdd = (ClassItemAdd) _ly_content
						.getChildAt(i);
				classItemAdd.showChoce(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the saved list with the remaining items, numbering their "deleteTag" from 1. Those
	 * stored numbers are replaced when the list is next loaded, because setJsonArrayDataToView
	 * reassigns them.
	 */
	private void setLeftToSharedPreferences(JSONArray data) {
		clearData();
		deleteTag = 1;
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonObject = data.getJSONObject(i);
				jsonObject.put("deleteTag", deleteTag);
				setNewItemToSharedPreferences(jsonObject);
				deleteTag++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver clearReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the saved list is cleared; rows already on screen stay until the activity
			// rebuilds them.
			clearData();
		}
	};
}
