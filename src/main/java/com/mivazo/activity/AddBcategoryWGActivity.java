/*
 * Shows the user's second-hand categories in a WebView, keeps a native list of AddCategoryItem
 * rows in _ly_content, and keeps both in step with a category array stored under
 * SecondBCategoryActivity.CATEGORY_ARRAY. onBindData builds the dialogs and WebView, then getData
 * queries the service and, on success, loads the category page, which reaches back through the
 * WebInterface bridge. onRestart appends the last category picked on the other screen, row
 * deletion removes it from both the layout and the stored array, and leaving by back clears that
 * array. onBindListener dereferences dialogs created in initView, so it relies on onBindData
 * having run first.
 */
package com.mivazo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.NoticeDialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.AddCategoryItem;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户添加二手品类的界面，以网页的形式展现出一些品类
 *
 */
public class AddBcategoryWGActivity extends BaseActivity
{
	/**
	 * _ly_content must hold only AddCategoryItem rows, because every loop below casts its children
	 * to that type.
	 */
	@XML(id=R.id.iv_back)private ImageView _iv_back;
	@XML(id=R.id.ly_main)private RelativeLayout _ly_main;
	@XML(id=R.id.ly_content)private LinearLayout _ly_content;
	@XML(id=R.id.submit_layout)private LinearLayout _ly_submit_layout;
	@XML(id=R.id.btn_delete)private Button _btn_delete;
	@XML(id=R.id.ly_add_class)private LinearLayout _ly_add_class;
	@XML(id=R.id.webView)private WebView _webView;
	
	/**
	 * The three dialogs are created in initView and attached to _ly_main.
	 */
	private NomalDialog deleteDialog;
	private NoticeDialog noticeDialog;
	private WebService service;
	private WaitDialog waitDialog;
	
	/**
	 * Passed to showDelete on each row added in onRestart, so new rows match the current delete
	 * mode.
	 */
	private boolean isDelete=false;
	/**
	 * Category id of the row awaiting confirmation; itemDeleteClickListener sets it and the delete
	 * dialog's OK handler reads it, with an empty string meaning no row is pending.
	 */
	private String deleteId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Registered before the base onCreate, which receives the layout to inflate.
		ActivityControler.addActivity(this);
		super.onCreate(savedInstanceState, R.layout.activity_addcategory);
	}

	@Override
	public void onBindData() 
	{		
		// initView runs even without a network, so the dialogs exist when onBindListener wires
		// them.
		initView();
		
		// A network type of -1 means no connection; only a message is shown and the list is not
		// loaded.
		if(PbUtil.getNetworkType(context())==-1)
		{
			PbUtil.showMsg(context(),"当前没有网络！");
		}
		else
		{
			getData();
		}
		
		super.onBindData();
	}
	
	
	
	@Override
	public void onBindListener()
	{
		_btn_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override  
			public void onClick(View v)
			{
				// Hides the soft keyboard before acting on the button.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				Calendar calendar=Calendar.getInstance();
				// Reads the hour in 24-hour form, so 17:59 gives 17 and is rejected, while 18:00
				// gives 18 and is allowed.
				int hour=Integer.valueOf(PbUtil.getString(calendar,"HH"));
				
				if(hour<18)
				{
					PbUtil.showMsg(context(),"此时段不允许更新价格和品类！");
				}
				else
				{
					// Deletion is handed to the page's showConfirm script function instead of the
					// native dialog.
					_webView.loadUrl("javascript:showConfirm()");
				}
			}
		});
		
		deleteDialog.setNoBtClick(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Cancelling leaves deleteId set, but the next row click overwrites it.
				deleteDialog.hide();
			}
		});
		
		deleteDialog.setOkBtClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				deleteDialog.hide();
				
				if(!"".equals(deleteId))
				{
					for(int i=0;i<_ly_content.getChildCount();i++)
					{
						// Each row's main tag is the JSON from changeCommitData, so its
						// "category.id" is a string compared directly with deleteId.
						AddCategoryItem item=(AddCategoryItem)_ly_content.getChildAt(i);
						
						try 
						{
							if(deleteId.equals(new JSONObject(item.getMainTag().toString()).getString("category.id")))
							{
								// The matching row leaves the layout and is also removed from the
								// stored array, so a later onRestart cannot resurrect it.
								_ly_content.removeView(item);
								
								deleteBaseCategory(deleteId);
							}
						} 
						catch (JSONException e)
						{
							// A row with unparsable tag JSON is logged and skipped, and the loop
							// moves on to the next row.
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		noticeDialog.setOkBtClick(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Shown after a successful commit, so confirming it closes the screen.
				noticeDialog.hide();
				finish();
			}
		});
		
		_iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				//清除保存的内容数据
				FormatTool.saveString(context(),"", SecondBCategoryActivity.CATEGORY_ARRAY);
				finish();
			}
		});
		
		super.onBindListener();
	}
	
	//按下后退键时
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press, with repeat count 0, clears the stored array, and the event still
		// goes to the base class for normal back handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			//清除保存的内容数据
			FormatTool.saveString(context(),"", SecondBCategoryActivity.CATEGORY_ARRAY);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart()
	{
		// When "isback" is false, the restart only sets it to true, and no category is read until
		// a later restart.
		if(FormatTool.getBoolStatus(context(),"isback"))
		{
			try 
			{
				// An empty stored string makes the JSONArray constructor throw, and the catch
				// below logs it, so nothing is added.
				JSONArray categoryArray=new JSONArray(FormatTool.getStringValue(context(),SecondBCategoryActivity.CATEGORY_ARRAY));
				
				if(categoryArray.length()>0)
				{
					JSONObject category = categoryArray.getJSONObject(categoryArray.length()-1);//获取最后添加的品类
					
					// Duplicates are detected by name, not by id.
					if(itemIsExist(category.getString("name")))
					{
						PbUtil.showMsg(context(),"所选品类已经存在！");
					}
					else
					{
						AddCategoryItem item=new AddCategoryItem(context(), null);
						item.setName(category.getString("name"));
						// A new row starts at price 0.00, both in its hint and in its tag.
						item.setHintPrice("0.00");
						item.setUnit(category.getString("unit"));
						item.showDelete(isDelete);
						
						// The id is turned into a string, e.g. 12 becomes "12", to match the
						// string comparison in the delete handler.
						item.setMainTag(changeCommitData(category.getInt("id")+"", "0.00").toString());
						
						item.setDeleteClickListener(itemDeleteClickListener);
						item.showDelete(isDelete);
						
						_ly_content.addView(item);
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			FormatTool.saveBoolStatus(context(),true,"isback");
		}
		
		super.onRestart();
	}
	
	//保存已选品类数据
	private void saveCategory(JSONArray array)
	{
		try
		{
			// FormatTool.saveString takes the value before the key.
			FormatTool.saveString(context(), array.toString(), SecondBCategoryActivity.CATEGORY_ARRAY);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//点击事件
	private View.OnClickListener itemDeleteClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try 
			{
				// Expects the clicked view's tag to be JSON carrying a "category.id" key.
				JSONObject object=new JSONObject(v.getTag().toString());
				deleteId=object.getString("category.id");
				deleteDialog.show();
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};
	
	//网页加载
	private WebViewClient webViewClient=new WebViewClient()
	{
		// Every navigated URL is loaded inside this same WebView, and returning true marks the
		// navigation as handled.
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			view.loadUrl(url);
			return true;	
		}
	};
	
	//供网页脚本调用的接口
	private final class JSInterface 
	{

        private Context mcontext;
 
        JSInterface(Context context) 
        {
            this.mcontext = context;
        }
        
        /**
         * Only methods with this annotation are callable from page script on API 17 and later.
         */
        @JavascriptInterface
        public void submitCategoryFinish()
        {
        	// Closes the screen 200 ms after the page reports that submission finished.
        	new Handler().postDelayed(new  Runnable()
        	{
        		public void run() 
        		{
        			//品类提交完成后延迟关闭页面
        			finish();
				}
			}, 200);
        }
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		// Full-size params so the wait dialog covers the whole screen.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		TimeZone.getDefault();
		
		waitDialog=new WaitDialog(this);
		waitDialog.setLayoutParams(lParams);
		
		noticeDialog=new NoticeDialog(this);
		noticeDialog.setTitle("温馨提示");
		noticeDialog.setContent("已成功提交价格，数据将在24点后更新");
		
		deleteDialog=new NomalDialog(this);
		deleteDialog.setTitle("温馨提示");
		deleteDialog.setContent("是否真的要删除所选中的废品？");
		deleteDialog.addTo(_ly_main);
		
		noticeDialog.addTo(_ly_main);
		waitDialog.addTo(_ly_main);
		
		service=new WebService(context());
		_webView.setWebViewClient(webViewClient);
		
		_webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// The wait dialog shown in getData is hidden only when the page reports 100%
				// progress.
				if(newProgress==100)
				{
					waitDialog.hide();
				}
				super.onProgressChanged(view, newProgress);
			}
			
		});
		
		_webView.getSettings().setAllowFileAccess(true);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Fetches a fresh page on every load instead of using the HTTP cache.
		_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		_webView.getSettings().setAllowFileAccess(true); 
		_webView.getSettings().setAppCacheEnabled(true);
		_webView.getSettings().setDomStorageEnabled(true);
        _webView.getSettings().setDatabaseEnabled(true);
        _webView.setHorizontalScrollBarEnabled(false);
        _webView.setVerticalScrollBarEnabled(false);
		
        //第二个参数是javascript脚本中引用WebInterface对象的名称
		_webView.addJavascriptInterface(new JSInterface(this), "WebInterface");
	}
	
	private void getData()
	{
		waitDialog.show();
		// The wait dialog stays up after a successful query and is hidden by the page-load
		// progress handler; failures hide it here.
		service.wantQueryType(CityMineApplication.user.getString("number"), "", "",new OnWebCallback() 
		{
			@Override
			public void onException()
			{
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}
			
			public void onCallback(JSONObject obj) throws JSONException
			{
				if(obj.getInt("state")==1)
				{
					// Rows are cleared before the page loads, so a repeated load starts from an
					// empty native list.
					_ly_content.removeAllViews();
					_webView.loadUrl("http://www.scrapapp.example/info/categoryEditAble?uid="+CityMineApplication.user.getString("user_id"));
				}
				else
				{
					waitDialog.hide();
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	
	//检查添加的分类是否已经存在
	private boolean itemIsExist(String name)
	{
		// Linear scan over the rows, stopping at the first exact name match.
		boolean is_exist=false;
		
		for(int i=0;i<_ly_content.getChildCount();i++)
		{
			AddCategoryItem item=(AddCategoryItem)_ly_content.getChildAt(i);
			
			if(name.equals(item.getName()))
			{
				is_exist=true;
				break;
			}
		}
		
		return is_exist;
	}
	
	/**
	 * Builds the JSON tag stored on each row; if a put throws, the partly filled object is still
	 * returned.
	 */
	private JSONObject changeCommitData(String id,String price)
	{
		JSONObject commitObject=new JSONObject();
		
		try 
		{
			commitObject.put("user.uid",CityMineApplication.user.getString("user_id"));
			commitObject.put("category.id",id);
			commitObject.put("price",price);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return commitObject;
	}
	
	//从保存的已选品类中删除指定品类
	protected void deleteBaseCategory(String category_id)
	{
		try
		{
			String array=FormatTool.getStringValue(context(), SecondBCategoryActivity.CATEGORY_ARRAY);
			
			// An empty stored string means there is nothing to filter, and parsing it is skipped.
			if("".equals(array)==false)
			{
				JSONArray categoryArray=new JSONArray(array);
				JSONArray leftArray=new JSONArray();
				
				for(int i=0;i<categoryArray.length();i++)
				{
					JSONObject object=categoryArray.getJSONObject(i);
					
					// Every entry with that id is dropped, e.g. ids 3, 5, 3 filtered by "3" leave
					// only 5; getString also turns a numeric id into its text form.
					if(object.getString("id").equals(category_id))
					{
						continue;
					}
					else
					{
						leftArray.put(categoryArray.getJSONObject(i));
					}
				}
				
				FormatTool.saveString(context(),leftArray.toString(), SecondBCategoryActivity.CATEGORY_ARRAY);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uploads all rows with the leading argument "1"; on success it clears the stored array and
	 * shows the notice, whose OK button closes the screen.
	 */
	protected void commitCategory()
	{
		waitDialog.show();
		service.addCategoryToUser("1",getContentData().toString(), new OnWebCallback() 
		{
			@Override
			public void onException() 
			{
				waitDialog.hide();
				PbUtil.showMsg(context(), "服务器出现问题");
			}
			
			@Override
			public void onCallback(JSONObject obj) throws JSONException
			{
				waitDialog.hide();
				
				if(obj.getInt("state")==1)
				{
					//清除保存的内容数据
					FormatTool.saveString(context(),"", SecondBCategoryActivity.CATEGORY_ARRAY);
					noticeDialog.show();
				}
				else
				{
					PbUtil.showMsg(context(), obj.getString("msg"));
				}
			}
		});
	}
	
	//检查是否还有未设置的价格(包括不允许为0)
	private boolean arePricesSet()
	{
		// Returns false at the first row whose price is 0; if an exception occurs, the value
		// reached so far is returned.
		boolean all_set=true;
		
		try
		{
			for(int i=0;i<_ly_content.getChildCount();i++)
			{
				AddCategoryItem item=(AddCategoryItem)_ly_content.getChildAt(i);
				
				if(item.getPrice()==0)
				{
					all_set=false;
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return all_set;
	}
	
	private JSONArray getContentData()
	{
		JSONArray dataArray=new JSONArray();
		
		try 
		{
			for(int i=0;i<_ly_content.getChildCount();i++)
			{
				AddCategoryItem item=(AddCategoryItem)_ly_content.getChildAt(i);
				// Copies the row's tag and overwrites its "price" with the row's current price,
				// e.g. a tag price of "0.00" and an entered 12.5 give "12.5".
				JSONObject object=new JSONObject(item.getMainTag());
				object.put("price", item.getPrice()+"");
				dataArray.put(object);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return dataArray;
	}
	
	/**
	 * Applies the same delete-control visibility to every row.
	 */
	private void showItemDelete(boolean is_delete)
	{
		for(int i=0;i<_ly_content.getChildCount();i++)
		{
			AddCategoryItem item=(AddCategoryItem)_ly_content.getChildAt(i);
			item.showDelete(is_delete);
		}
	}
}
