/*
 * Shows the profile of one other user, or of the signed-in user, loaded from a web service. The
 * layout depends on the viewed person's type. B1/B2 profiles get a price page in a WebView, plus
 * collect, blacklist, call and order actions. Other types get a list of finished trades built from
 * item views. onBindData reads the intent extras, initView builds the overlay dialogs and WebView,
 * and getData fetches and fills the views. The click handlers set in onBindListener read the flags
 * that getData stores (canOperation, isBlackList, collectFlag, isSuccess). Collect and blacklist
 * changes go to the server and then call getData again, so the view state comes from the server. A
 * receiver closes the page when a Const.ACTIVITY_IS_OPEN broadcast arrives.
 */
package com.mivazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.tag.XML;
import com.zaltalia.frame.ui.UIImage;
import com.zaltalia.system.SystemParams;
import com.mivazo.citymine.ActivityControler;
import com.mivazo.citymine.CityMineApplication;
import com.mivazo.citymine.Const;
import com.mivazo.citymine.GlobalVariable;
import com.mivazo.citymine.R;
import com.mivazo.citymine.WebService;
import com.mivazo.common.FormatTool;
import com.mivazo.common.PbUtil;
import com.mivazo.dialog.Bot2BtsDialog;
import com.mivazo.dialog.NomalDialog;
import com.mivazo.dialog.NoticeDialog;
import com.mivazo.dialog.NoticeTwoDtialog;
import com.mivazo.dialog.WaitDialog;
import com.mivazo.item.TradingRecordItem;
import com.mivazo.listener.ScrollViewListener;
import com.mivazo.widget.ObservableScrollView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人
 */
public class PersonActivity extends BaseActivity implements ScrollViewListener {

	static public String GONG_HAO = "GONG_HAO";
	@XML( id = R.id.tv_name_B )
	private TextView _tv_name_B;
	@XML( id = R.id.iv_right_collected )
	private ImageView _iv_right_collected;// 已收藏图片
	@XML( id = R.id.iv_right_uncollected )
	private ImageView _iv_right_uncollected;// 未收藏
	@XML( id = R.id.iv_blackList )
	private ImageView _iv_blackList;
	@XML( id = R.id.iv_person_phone )
	private ImageView _iv_person_phone;// 电话
	@XML( id = R.id.iv_person_head )
	private ImageView _iv_person_head;// 头像
	@XML( id = R.id.tv_number_B )
	private TextView _tv_number_B;// 人类工号
	@XML( id = R.id.tv_recycle_count_B )
	private TextView _tv_recycle_count_B;// 回收次数
	@XML( id = R.id.tv_recycle_count_A )
	private TextView _tv_recycle_count_A;// 交易次数
	@XML( id = R.id.tv_evaluation_points )
	private TextView _tv_evaluation_points;// 回收商评价分数
	@XML( id = R.id.webView )
	private WebView _webView;
	@XML( id = R.id.ly_main )
	private RelativeLayout _ly_main;
	@XML( id = R.id.tv_content_title )
	private TextView _tv_content_title;
	@XML( id = R.id.iv_back )
	private ImageView _iv_back;
	@XML( id = R.id.btn_pullTo_black_area )
	private Button _btn_pullTo_black_area;// 先联系再下单
	@XML( id = R.id.btn_pullOut_black_area )
	private Button _btn_pullOut_black_area;
	@XML( id = R.id.btn_send_message )
	private Button _btn_send_message;// 立即下单
	@XML( id = R.id.ly_bg_contact )
	private LinearLayout _ly_bg_contact;
	@XML( id = R.id.ly_black_content_A )
	private LinearLayout _ly_black_content_A;
	@XML( id = R.id.ly_black_content_B )
	private LinearLayout _ly_black_content_B;
	@XML( id = R.id.title_xt )
	private TextView _title_xt;
	@XML( id = R.id.ly_person_B )
	private LinearLayout _ly_person_B;
	@XML( id = R.id.ly_person_A )
	private LinearLayout _ly_person_A;
	@XML( id = R.id.ly_oper_A )
	private LinearLayout _ly_oper_A;
	@XML( id = R.id.ly_oper_A_black )
	private LinearLayout _ly_oper_A_black;
	@XML( id = R.id.ly_person_info )
	private RelativeLayout _ly_person_info;
	@XML( id = R.id.ly_content_item )
	private LinearLayout _ly_content_item;
	@XML( id = R.id.tv_integral )
	private TextView _tv_integral;
	@XML( id = R.id.ly_sv_content )
	private ObservableScrollView _ly_sv_content;
	@XML( id = R.id.view_more )
	private View _view_more;
	@XML( id = R.id.tv_name_A )
	private TextView _tv_name_A;
	@XML( id = R.id.tv_age_A )
	private TextView _tv_age_A;
	@XML( id = R.id.tv_address_A )
	private TextView _tv_address_A;
	@XML( id = R.id.tv_distance_B )
	private TextView _tv_distance_B;
	@XML( id = R.id.tv_phone_A )
	private TextView _tv_phone_A;
	@XML( id = R.id.tv_integral_A )
	private TextView _tv_integral_A;
	@XML( id = R.id.tv_text_distance )
	private TextView _tv_text_distance;
	@XML( id = R.id.ly_no_newPrice )
	private LinearLayout ly_no_newPrice;
	@XML( id = R.id.tv_notice )
	private TextView _tv_notice;

	private NomalDialog uncompleteOrderDialog;
	private NoticeDialog noNewPriceDialog;
	private WaitDialog waitDialog;
	private Bot2BtsDialog phoneDialog;
	private NomalDialog pullToBlackAreaDialog;
	/**
	 * Set from each profile response and passed as the receiver name by sendOrder; because it is
	 * static, it holds the last viewed profile across instances.
	 */
	public static String user_name_B = "";
	public static String order_id = "";
	private WebService service;
	private String user_id;
	private NoticeTwoDtialog noticeTwoDtialog;

	private String type = "";
	private String phone = "";
	/**
	 * collectFlag and isBlackList mirror the server flags from the last successful B-profile load;
	 * canOperation is true only when that profile has at least one price category, and it gates
	 * both ordering and calling.
	 */
	private boolean collectFlag = false;
	private boolean canOperation = false;
	private boolean isBlackList = false;
	/**
	 * Chosen by a click before the confirm dialog opens and read by that dialog's OK handler;
	 * while it is still -1, OK only hides the dialog.
	 */
	private int blackAndCollectType = -1;// 1-拉入黑名单 2-移出黑名单
	/**
	 * The viewed user's "no" field from the response, used as the order target in sendOrder.
	 */
	private String B_no = "";
	/**
	 * Becomes true when any response arrives, even one with a failing state, and false after a
	 * network exception; adding to the blacklist is refused while it is false.
	 */
	private boolean isSuccess = false;
	private NomalDialog userStopAcceptOrderdDialog;
	/**
	 * True from onCreate until onDestroy; the close receiver acts only while it is true.
	 */
	private boolean isOpen = false;
	/**
	 * 1 lets the order button continue to the address and hour checks; any other value shows the
	 * paused-service dialog instead.
	 */
	private int acceptOrder = 1;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Set before base initialization so the flag is already true when initView registers the
		// receiver.
		isOpen = true;
		ActivityControler.addActivity( PersonActivity.this );
		super.onCreate( savedInstanceState, R.layout.activity_person );
	}

	@Override
	public void onBindData() {
		// Both extras are required: initView dereferences type and user_id without null checks, so
		// a missing extra throws there.
		user_id = this.getIntent().getStringExtra( MapActivity.USER_ID );
		type = this.getIntent().getStringExtra( MapActivity.PEOPLE_TYPE );
		service = new WebService( this );
		initView();
		// Runs after initView because it shows waitDialog and changes views that initView has
		// configured.
		getData();
		super.onBindData();
	}

	@Override
	protected void onDestroy() {
		isOpen = false;
		// Matches the registerReceiver call in initView; the receiver is registered exactly once
		// per instance.
		unregisterReceiver( isOpenRecever );
		super.onDestroy();
	}

	private void initView() {
		IntentFilter intentFilter = new IntentFilter( Const.ACTIVITY_IS_OPEN );
		// From here on, any broadcast with this action finishes the page; see isOpenRecever.
		registerReceiver( isOpenRecever, intentFilter );
		// Full-size params, so the wait overlay covers the whole root layout.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		waitDialog = new WaitDialog( this );
		waitDialog.setLayoutParams( lParams );
		phoneDialog = new Bot2BtsDialog( this );
		phoneDialog.setTextVisibility( View.VISIBLE );
		phoneDialog.setText( "您确定要联系此用户吗？" );
		phoneDialog.setBt2( R.drawable.select_dialog_bt_cancle, "取消" );
		pullToBlackAreaDialog = new NomalDialog( this );
		pullToBlackAreaDialog.setTitle( "温馨提示" );
		uncompleteOrderDialog = new NomalDialog( this );
		uncompleteOrderDialog.setTitle( "温馨提示" );
		uncompleteOrderDialog.setContent( "您还有未完成的订单！是否前去完成？" );
		noNewPriceDialog = new NoticeDialog( this );
		noNewPriceDialog.setTitle( "温馨提示" );
		noNewPriceDialog.setTitleColor( 0xFFff7b00 );
		noNewPriceDialog.setButtonText( "关   闭" );
		// Every dialog is attached to the root layout once here, and later code only toggles show
		// and hide, so the listeners depend on initView having run.
		noNewPriceDialog.addTo( _ly_main );
		uncompleteOrderDialog.addTo( _ly_main );
		waitDialog.addTo( _ly_main );
		pullToBlackAreaDialog.addTo( _ly_main );
		phoneDialog.addTo( _ly_main );

		noticeTwoDtialog = new NoticeTwoDtialog( this );
		noticeTwoDtialog.setTitle( "温馨提示" );
		noticeTwoDtialog.addTo( _ly_main );

		userStopAcceptOrderdDialog = new NomalDialog( this );
		userStopAcceptOrderdDialog.setTitle( "温馨提示" );
		userStopAcceptOrderdDialog
				.setContent( "此回收商目前暂停接单，请您于回收商恢复服务后重新下单，如有疑问请拔打客服电话" );
		userStopAcceptOrderdDialog.setCancelButtonText( "知道了" );
		userStopAcceptOrderdDialog.setOkButtonText( "联系客服" );
		userStopAcceptOrderdDialog.addTo( _ly_main );

		// getData shows waitDialog before its request; on the B path this hides it only when the
		// price page reaches 100 percent.
		_webView.setWebChromeClient( new WebChromeClient() {
			@Override
			public void onProgressChanged( WebView view, int newProgress ) {
				if ( newProgress == 100 ) {
					waitDialog.hide();
					super.onProgressChanged( view, newProgress );
				}
			}
		} );

		_webView.getSettings().setAllowFileAccess( false );
		_webView.getSettings().setJavaScriptEnabled( true );
		_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );

		// With LOAD_NO_CACHE, the price page is fetched again on every load instead of served from
		// cache.
		_webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
		_webView.getSettings().setAllowFileAccess( false );

		_webView.getSettings().setAppCacheEnabled( true );
		_webView.getSettings().setDomStorageEnabled( true );
		_webView.getSettings().setDatabaseEnabled( true );

		_webView.setHorizontalScrollBarEnabled( false );
		_webView.setVerticalScrollBarEnabled( false );
		// The client below keeps http and https links inside this WebView.
		_webView.setWebViewClient( webViewClient );

		// The check is case-insensitive: any type other than B1 or B2 gets the A layout, which has
		// a trade-record title and no collect icons, phone icon or operation bar.
		if ( !type.equalsIgnoreCase( "B1" ) && !type.equalsIgnoreCase( "B2" ) ) {
			_iv_right_collected.setVisibility( View.GONE );
			_iv_right_uncollected.setVisibility( View.GONE );
			_tv_content_title.setText( "交易记录" );
			_iv_person_phone.setVisibility( View.GONE );
			_ly_person_B.setVisibility( View.GONE );
			_ly_person_A.setVisibility( View.VISIBLE );
			_ly_oper_A.setVisibility( View.GONE );
		} else {
			_ly_person_B.setVisibility( View.VISIBLE );
			_ly_person_A.setVisibility( View.GONE );
			// Viewing your own B profile hides the collect icons and the operation bar and uses
			// the daily-quote title; any other B profile shows the operation bar.
			if ( user_id.equals( CityMineApplication.user.getString( "user_id" ) ) ) {
				_iv_right_collected.setVisibility( View.GONE );// 不给收藏自己
				_iv_right_uncollected.setVisibility( View.GONE );
				_ly_person_A.setVisibility( View.GONE );
				_ly_oper_A.setVisibility( View.GONE );
				_tv_content_title.setText( "每日报价" );
			} else {
				_ly_oper_A.setVisibility( View.VISIBLE );
				_tv_content_title.setText( "参考价格" );
			}
		}

		// These dialogs are built by base-class setters and attached here; sendOrder shows them
		// for failure codes 1 and 2.
		setDialogNotice();
		dialogNotice.addTo( _ly_main );
		setDialogWrongMsg();
		dialogGetWrongMsg.addTo( _ly_main );
	}

	private void getData() {
		String lon;
		String lat;

		// Coordinates: a B2 viewer with village above 0 uses stored coordinates, otherwise the
		// current fix; an A viewer uses stored coordinates only when address is non-empty; every
		// other viewer uses the current fix. Example: a B2 viewer with village "0" sends
		// MapActivity.mylocation, so that location must be non-null, and a non-numeric village
		// makes Integer.valueOf throw.
		if ( CityMineApplication.user.getString( "type" ).equals( "B2" ) ) {
			if ( Integer.valueOf( CityMineApplication.user.getString( "village" ) ) > 0 ) {
				lon = CityMineApplication.user.getString( "longitude" );
				lat = CityMineApplication.user.getString( "latitude" );
			} else {
				lon = String.valueOf( MapActivity.mylocation.getLongitude() );
				lat = String.valueOf( MapActivity.mylocation.getLatitude() );
			}
		} else if ( CityMineApplication.user.getString( "type" ).equals( "A" ) ) {

			if ( "".equals( CityMineApplication.user.getString( "address" ) ) ) {
				lon = String.valueOf( MapActivity.mylocation.getLongitude() );
				lat = String.valueOf( MapActivity.mylocation.getLatitude() );
			} else {
				lon = CityMineApplication.user.getString( "longitude" );
				lat = CityMineApplication.user.getString( "latitude" );
			}
		} else {
			lon = String.valueOf( MapActivity.mylocation.getLongitude() );
			lat = String.valueOf( MapActivity.mylocation.getLatitude() );
		}

		_ly_black_content_A.setBackgroundColor( 0xff333333 );
		_ly_black_content_B.setBackgroundColor( 0xff333333 );
		// Hidden again by onException, by the WebView reaching 100 percent, or directly in the
		// branches that load no page.
		waitDialog.show();
		// The service takes latitude before longitude, then the viewer's id and the viewed user's
		// id.
		service.getAroundPeopleInfo( lat, lon, CityMineApplication.user.getString( "user_id" ), user_id, new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg( context(), "服务器出现问题" );
				isSuccess = false;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onCallback( JSONObject obj ) throws JSONException {
				// Set before the state check, so a failing state still counts as a received
				// response for the blacklist gate.
				isSuccess = true;
				if ( obj.getInt( "state" ) == 1 ) {

					// Clears earlier trade rows, so reloading after a collect or blacklist change
					// does not duplicate them.
					_ly_content_item.removeAllViews();
					JSONObject data = obj.getJSONObject( "data" );
					JSONObject user = data.getJSONObject( "user" );
					B_no = user.getString( "no" );

					// Only "女" swaps in the alternate default head; any other value keeps the head
					// that the layout sets.
					if ( user.getString( "sex" ).equals( "女" ) ) {
						_iv_person_head.setBackgroundResource( R.drawable.jpg_youke_person_a );
					}
					user_name_B = user.getString( "username" );
					phone = user.getString( "telephone" );

					// This check is case-sensitive, unlike the equalsIgnoreCase check in initView.
					if ( type.equals( "B1" ) || type.equals( "B2" ) ) {
						_ly_content_item.setBackgroundColor( Color.WHITE );
						GradientDrawable pictureBroad = new GradientDrawable();
						pictureBroad.setStroke( 2, 0xffe5e2e3 );
						// Integer division runs first: a width of 1080 gives 1080/12*5 = 450 wide
						// by 1080/2 = 540 tall, centered horizontally.
						RelativeLayout.LayoutParams lpHead = new RelativeLayout.LayoutParams( SystemParams.SCREEN_WIDTH / 12 * 5, SystemParams.SCREEN_WIDTH / 2 );
						lpHead.addRule( RelativeLayout.CENTER_HORIZONTAL, -1 );
						_iv_person_head.setLayoutParams( lpHead );
						_iv_person_head.setPadding( 2, 2, 2, 2 );
						_iv_person_head.setBackgroundDrawable( pictureBroad );
						// Loads the network image into the framed head, and falls back to
						// R.drawable.zxun_mo.
						UIImage.setNetImage( context(), _iv_person_head, user.getString( "IDCard_person_images" ), Const.PATH_IMG, R.drawable.zxun_mo, handler );
						_tv_name_B.setText( user.getString( "username" ) );
						_tv_number_B.setText( user.getString( "no" ) );

						if ( user_id.equals( CityMineApplication.user.getString( "user_id" ) ) ) {
							// Self view: with a height of 1920, 1920/13*7 = 147*7 = 1029 px for
							// the info panel.
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, SystemParams.SCREEN_HEIGHT / 13 * 7 );
							_ly_person_info.setLayoutParams( layoutParams );
							_tv_integral.setVisibility( View.GONE );// 不给自己积分
							_iv_person_phone.setVisibility( View.GONE );// 不给自己拨打电话
							_tv_distance_B.setVisibility( View.GONE );
							_tv_text_distance.setVisibility( View.GONE );
						} else {
							LinearLayout.LayoutParams layoutParams;
							// Widths from 720 to 1000 inclusive get 7/13 of the height; others get
							// 8/13, for example 1920/13*8 = 1176 px on a 1080-wide screen.
							if ( SystemParams.SCREEN_WIDTH >= 720 && SystemParams.SCREEN_WIDTH <= 1000 ) {
								layoutParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, SystemParams.SCREEN_HEIGHT / 13 * 7 );
							} else {
								layoutParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, SystemParams.SCREEN_HEIGHT / 13 * 8 );
							}
							_ly_person_info.setLayoutParams( layoutParams );
							_ly_bg_contact.setVisibility( View.GONE );
							_iv_blackList.setVisibility( View.VISIBLE );
							// Places the scroll area between the divider and the operation bar, so
							// the bar stays below the content.
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
							lp.addRule( RelativeLayout.BELOW, R.id.v_line );
							lp.addRule( RelativeLayout.ABOVE, R.id.ly_oper_A );
							_ly_sv_content.setLayoutParams( lp );
							// The server flags drive the bottom bar and star icons, and are kept
							// for the click handlers.
							collectFlag = user.getBoolean( "collectFlag" );
							isBlackList = user.getBoolean( "blackFlag" );
							showWhichBottomLayout( isBlackList );
							setCollectIMG( collectFlag );
							_tv_text_distance.setVisibility( View.GONE );
							_tv_distance_B.setVisibility( View.GONE );
							_tv_distance_B.setText( PbUtil.getDis( user.getLong( "distence" ) ) );
						}
						_tv_recycle_count_B.setText( "回收记录：" + user.getString( "recycleTimes" ) + "次" );
						// The score arrives as a string, so a non-numeric value makes
						// Double.valueOf throw before one-decimal formatting.
						_tv_evaluation_points.setText( "好评：" + PbUtil.makeDoubleToOnePoint( Double.valueOf( user.getString( "score" ) ) ) );
						// With more than 3 categories, the "more" hint shows and the touch
						// listener is attached; with 1 to 3, the hint is invisible. Example: "2"
						// loads the page with no hint. With 0, no page loads, ordering and calling
						// are disabled, and a notice replaces the prices.
						if ( Integer.parseInt( data.getString( "categoryCount" ) ) > 0 ) {
							if ( Integer.parseInt( data.getString( "categoryCount" ) ) > 3 ) {
								_view_more.setVisibility( View.VISIBLE );
								_ly_sv_content.setOnTouchListener( touchListener );
							} else {
								_view_more.setVisibility( View.INVISIBLE );
							}
							canOperation = true;
							_webView.loadUrl( "http://www.recycle-app.example/info/category?uid=" + user_id );
						} else {
							waitDialog.hide();
							canOperation = false;
							ly_no_newPrice.setVisibility( View.VISIBLE );
							// Viewer and viewed of the same type is read as viewing yourself,
							// which picks the "you have not updated" wording over the "this
							// recycler" wording.
							if ( type.equals( CityMineApplication.user.getString( "type" ) ) ) {

								_tv_notice.setText( "您暂未更新价格表" );
							} else {
								_tv_notice.setText( "该回收商暂未更新价格表" );
							}
						}

					}
					else if ( type.equals( "A" ) ) {
						// No page loads on this path, so the spinner is hidden at once and the
						// WebView is replaced by the record list.
						waitDialog.hide();
						_ly_content_item.setVisibility( View.VISIBLE );
						_webView.setVisibility( View.GONE );
						_ly_bg_contact.setVisibility( View.GONE );
						_tv_name_A.setText( user.getString( "username" ) );
						_tv_phone_A.setText( phone );
						_tv_age_A.setText( user.getString( "age" ) + "岁" );
						_tv_address_A.setText( user.getString( "address" ) );
						_tv_integral_A.setVisibility( View.GONE );
						if ( user_id.equals( CityMineApplication.user.getString( "user_id" ) ) ) {
							_tv_integral_A.setVisibility( View.GONE );// 不给自己积分
						}

						_tv_recycle_count_A.setText( "交易次数：" + user.getString( "tradecount" ) + "次" );
						// Only orders with status finish or evaluate become rows; all others are
						// skipped. An empty array shows the no-records notice.
						if ( data.getJSONArray( "order" ).length() > 0 ) {
							for ( int i = 0; i < data.getJSONArray( "order" ).length(); i++ ) {
								JSONObject tradeData = data.getJSONArray( "order" ).getJSONObject( i );
								if ( tradeData.getString( "status" ).equals( "finish" ) || tradeData.getString( "status" ).equals( "evaluate" ) ) {
									JSONObject accept = tradeData.getJSONObject( "accept" );
									TradingRecordItem item = new TradingRecordItem( context(), null );

									if ( accept.getString( "sex" ).equals( "女" ) ) {
										// Head image code 2 for "女", 1 for anything else.
										item.setHeadImage( 2 );
									} else {
										item.setHeadImage( 1 );
									}
									item.setNameB( accept.getString( "username" ) );
									item.setOrderNumber( tradeData.getString( "orderNo" ) );
									// Keeps the text before the first space, so "D T" becomes "D";
									// a value with no space gives indexOf -1, and substring
									// throws.
									item.setSendTime( tradeData.getString( "acceptTime" ).substring( 0, tradeData.getString( "acceptTime" ).indexOf( " " ) ) );
									item.setPersonNumber( accept.getString( "no" ) );
									item.setRecycleCount( accept.getString( "recycleTimes" ) );
									item.setPoints( PbUtil.getFen( Double.valueOf( accept.getString( "score" ) ) ) );
									_ly_content_item.addView( item );
								}
							}
						} else {
							ly_no_newPrice.setVisibility( View.VISIBLE );
							// Case-insensitive here, unlike the matching check on the B path.
							if ( type.equalsIgnoreCase( CityMineApplication.user.getString( "type" ) ) ) {
								_tv_notice.setText( "您暂无交易记录" );
							} else {

								_tv_notice.setText( "该用户暂无交易记录" );
							}
						}
					}
				} else {
					// Any state other than 1 shows the server's msg and leaves the current views
					// as they were.
					PbUtil.showMsg( context(), obj.getString( "msg" ) );
				}
			}
		} );
	}

	/**
	 * 根据是否在黑名单中切换底部操作栏和黑名单图标
	 */
	private void showWhichBottomLayout( boolean isBlack ) {
		// The phone icon and the blacklist bar are hidden in both cases; being blacklisted also
		// hides the main operation bar, and the icon switches between its two drawables.
		_iv_person_phone.setVisibility( View.GONE );
		if ( isBlack ) {
			_ly_oper_A_black.setVisibility( View.GONE );
			_ly_oper_A.setVisibility( View.GONE );
			_iv_blackList.setBackgroundResource( R.drawable.icon_heimingdan_1 );
		} else {
			_ly_oper_A_black.setVisibility( View.GONE );
			_ly_oper_A.setVisibility( View.VISIBLE );
			_iv_blackList.setBackgroundResource( R.drawable.icon_heimingdan_2 );
		}
	}

	private void setCollectIMG( boolean collectTag ) {
		// Exactly one of the two collect icons is visible at a time.
		_iv_right_collected.setVisibility( collectTag ? View.VISIBLE : View.GONE );
		_iv_right_uncollected.setVisibility( collectTag ? View.GONE : View.VISIBLE );
	}

	@Override
	public void onBindListener() {
		userStopAcceptOrderdDialog.setNoBtClick( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				userStopAcceptOrderdDialog.hide();
			}
		} );

		userStopAcceptOrderdDialog.setOkBtClick( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				// Calls the hotline only when a SIM is present; ACTION_CALL also needs the
				// CALL_PHONE permission to start.
				if ( PbUtil.isSIM( context() ) ) {
					startActivity( new Intent( Intent.ACTION_CALL, Uri.parse( "tel:400-000-0000" ) ) );
				} else {
					PbUtil.showMsg( context(), "手机无SIM卡！" );
				}
				userStopAcceptOrderdDialog.hide();
			}
		} );

		noticeTwoDtialog.setCloseClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				noticeTwoDtialog.hide();
			}
		} );

		_ly_bg_contact.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Unlike the stopped-service dialog, this path dials without a SIM check.
				startActivity( new Intent( Intent.ACTION_CALL, Uri.parse( "tel:400-000-0000" ) ) );
			}
		} );

		_iv_right_collected.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The filled icon means already collected, so a tap removes the collect entry.
				pullOutColleteOrblackList( "collect" );
			}
		} );
		_iv_right_uncollected.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// A blacklisted user cannot be collected; the server is not called in that case.
				if ( isBlackList ) {
					noNewPriceDialog.setContent( "抱歉！您已将该用户拉入黑名单，不能再收藏该用户！" );
					noNewPriceDialog.show();
				} else {
					pullToColleteOrblackList( "collect" );
				}
			}
		} );
		_iv_back.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The transition override follows finish so that the fade-out applies to this
				// exit.
				finish();
				overridePendingTransition( R.anim.no_anim, R.anim.alpha_out );
			}
		} );
		_iv_blackList.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// A blacklisted user gets the remove confirmation; adding needs a received profile
				// response (isSuccess), else an error toast shows.
				if ( isBlackList ) {
					blackAndCollectType = 2;
					pullToBlackAreaDialog.setContent( "您确定要将该用户移出黑名单吗？" );
					pullToBlackAreaDialog.show();
				} else {
					if ( isSuccess ) {
						blackAndCollectType = 1;
						pullToBlackAreaDialog.setContent( "您确定要将该用户拉入黑名单吗？" );
						pullToBlackAreaDialog.show();
					} else {
						PbUtil.showMsg( context(), "获取数据失败！" );
					}

				}
			}
		} );
		_btn_send_message.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				// Order checks in order: a price table, acceptOrder == 1, a non-empty own address
				// (else the profile editor opens), then the hour. Hours 7 to 17 pass; 6 or 18 show
				// the time notice.
				if ( canOperation ) {

					if ( acceptOrder == 1 ) {
						if ( "".equals( CityMineApplication.user.getString( "address" ) ) ) {
							PbUtil.showMsg( context(), "请完善个人信息！" );
							Intent intent = new Intent( context(), EditPersonAinformation.class );
							startActivity( intent );
						} else {
							// 只允许在 7:00-18:00 之间下单
							int allowTime = Integer.valueOf( PbUtil.getString( Calendar.getInstance(), "HH" ) );
							if ( allowTime >= 7 && allowTime < 18 ) {
								sendOrder();
							} else {
								noticeTwoDtialog.setContentTwo( "尊敬的用户：请您于7:00到18:00之间下单~" );
								noticeTwoDtialog.show();
							}
						}
					} else {

						userStopAcceptOrderdDialog.show();
					}
				} else {
					noNewPriceDialog.setContent( "抱歉，该回收商暂时没有公布价格，您还不能对他下单，请稍后再试！" );
					noNewPriceDialog.show();
				}
			}
		} );

		noNewPriceDialog.setOkBtClick( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				noNewPriceDialog.hide();
			}
		} );

		uncompleteOrderDialog.setOkBtClick( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				uncompleteOrderDialog.hide();
				// Opens the viewer's order list after closing the dialog.
				Intent intent = new Intent( context(), MyOrderPersonAActivity.class );
				startActivity( intent );
				overridePendingTransition( R.anim.alpha_in, R.anim.no_anim );
			}
		} );
		uncompleteOrderDialog.setNoBtClick( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				uncompleteOrderDialog.hide();
			}
		} );

		phoneDialog.setBt1Click( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				// Dials the number that the dialog holds; the contact button below sets button 1
				// with the viewed user's phone before showing it.
				startActivity( new Intent( Intent.ACTION_CALL, Uri.parse( "tel:" + phoneDialog.getPhone() ) ) );
				phoneDialog.hide();
			}
		} );
		phoneDialog.setBt2Click( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				phoneDialog.hide();
			}
		} );
		_btn_pullTo_black_area.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				// Calling needs a price table, the same gate as ordering.
				if ( canOperation ) {
					phoneDialog.setBt1( R.drawable.shape_ok_bt_sel, phone );
					phoneDialog.show();
				} else {
					noNewPriceDialog.setContent( "抱歉！由于该回收商没有价格表,您不能联系该回收商！" );
					noNewPriceDialog.show();
				}
			}
		} );
		_btn_pullOut_black_area.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				// Always sets up removal from the blacklist, whatever the current flag is.
				blackAndCollectType = 2;
				pullToBlackAreaDialog.setContent( "您确定要将该用户移出黑名单吗？" );
				pullToBlackAreaDialog.show();
			}
		} );

		pullToBlackAreaDialog.setOkBtClick( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				pullToBlackAreaDialog.hide();
				// 1 adds to the blacklist and 2 removes from it; both go to the server with the
				// list name "black".
				if ( blackAndCollectType == 1 ) {
					pullToColleteOrblackList( "black" );
				} else if ( blackAndCollectType == 2 ) {
					pullOutColleteOrblackList( "black" );
				}
			}
		} );
		pullToBlackAreaDialog.setNoBtClick( new OnClickListener() {

			@Override
			public void onClick( View v ) {
				pullToBlackAreaDialog.hide();
			}
		} );

		super.onBindListener();
	}

	protected void sendOrder() {
		String lon;
		String lat;
		// Same rule as the A viewer in getData: stored coordinates when an address exists,
		// otherwise the current fix.
		if ( "".equals( CityMineApplication.user.getString( "address" ) ) ) {
			lon = String.valueOf( MapActivity.mylocation.getLongitude() );
			lat = String.valueOf( MapActivity.mylocation.getLatitude() );
		} else {
			lon = CityMineApplication.user.getString( "longitude" );
			lat = CityMineApplication.user.getString( "latitude" );
		}

		waitDialog.show();
		// Sends B_no as the target, Const.RADIUS, the viewer's address and user_name_B; the empty
		// strings fill the other service parameters.
		service.sendOrder( CityMineApplication.user.getString( "user_id" ), B_no, lon, lat, Const.RADIUS, "", "",
				CityMineApplication.user.getString( "address" ), "", user_name_B, new OnWebCallback() {

					@Override
					public void onException() {
						waitDialog.hide();
						PbUtil.showMsg( context(), "服务器出现问题" );
					}

					@Override
					public void onCallback( JSONObject obj ) throws JSONException {
						waitDialog.hide();
						if ( obj.getInt( "state" ) == 1 ) {
							// On success, stores IS_FINISH as false, records the new id in
							// MapActivity.orderId, and opens the order detail with that id under
							// "order".
							FormatTool.saveBoolStatus( context(), false, Const.IS_FINISH );

							PbUtil.showMsg( context(), "信息发布成功！" );
							MapActivity.orderId = obj.getJSONObject( "data" ).getString( "id" );
							Intent intent = new Intent( context(), OrderDetialAActivity.class );
							intent.putExtra( "order", obj.getJSONObject( "data" ).getString( "id" ) );
							GlobalVariable.isFromList = false;
							startActivity( intent );
							overridePendingTransition( R.anim.alpha_in, R.anim.no_anim );
						} else {
							// Code 1 shows the notice dialog and code 2 the error dialog; any
							// other failure code shows nothing.
							int code = obj.getInt( "code" );
							if ( code == 1 ) {
								dialogNotice.setContent( obj.getString( "msg" ) );
								dialogNotice.show();
							} else if ( code == 2 ) {
								dialogGetWrongMsg.setContent( obj.getString( "msg" ) );
								dialogGetWrongMsg.show();
							}
						}
					}
				} );
	}

	/**
	 * 添加收藏或者黑名单
	 */
	private void pullToColleteOrblackList( String type ) {
		// The parameter shadows the type field; callers pass "collect" or "black". On success,
		// MapActivity.BROAD is broadcast and getData reloads, so the flags and icons come from the
		// server again.
		waitDialog.show();
		service.pullToCollectOrBlackList( CityMineApplication.user.getString( "user_id" ), user_id, type, new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg( context(), "服务器出现问题" );
			}

			@Override
			public void onCallback( JSONObject obj ) throws JSONException {
				waitDialog.hide();
				if ( obj.getInt( "state" ) == 1 ) {
					sendBroadcast( new Intent( MapActivity.BROAD ) );
					PbUtil.showMsg( context(), obj.getString( "msg" ) );
					getData();
				} else {
					PbUtil.showMsg( context(), obj.getString( "msg" ) );
				}
			}
		} );
	}

	/**
	 * 删除收藏或者黑名单
	 */
	private void pullOutColleteOrblackList( String type ) {
		waitDialog.show();
		// On success, sends three broadcasts so the map, blacklist and collect screens can
		// refresh, then reloads through getData like the add path.
		service.pullOutCollectOrBlackList( CityMineApplication.user.getString( "user_id" ), user_id, type, new OnWebCallback() {

			@Override
			public void onException() {
				waitDialog.hide();
				PbUtil.showMsg( context(), "服务器出现问题" );
			}

			@Override
			public void onCallback( JSONObject obj ) throws JSONException {
				waitDialog.hide();
				if ( obj.getInt( "state" ) == 1 ) {
					context().sendBroadcast( new Intent( MapActivity.BROAD ) );
					sendBroadcast( new Intent( MyBlackListActivity.PULL_OUT_BLACKLIST ) );
					sendBroadcast( new Intent( MyCollectActivity.DELETE ) );
					PbUtil.showMsg( context(), obj.get( "msg" ) );
					getData();
				} else {
					PbUtil.showMsg( context(), obj.getString( "msg" ) );
				}
			}
		} );
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) {
			// A null url gives a null scheme. Only http and https are loaded in this view;
			// returning true for every url means other schemes are not handled anywhere.
			String scheme = url == null ? null : Uri.parse( url ).getScheme();
			if ( "http".equalsIgnoreCase( scheme ) || "https".equalsIgnoreCase( scheme ) ) {
				view.loadUrl( url ); // 使用当前WebView处理跳转
			}
			return true;// 返回true，防止webview默认通过外部
		}

	};

	@Override
	public void onScrollChanged( ObservableScrollView scrollView, int x, int y, int oldx, int oldy ) {

		Log.e( "sssssssssssss", "X  " + x + "Y  " + y );
		Log.e( "sssssssssssss", "oldX  " + oldx + "oldY  " + oldy );

		if ( y > oldy ) {

			if ( _view_more.getVisibility() == View.VISIBLE ) {
				_view_more.setVisibility( View.VISIBLE );
			}

		} else if ( y < oldy ) {
			if ( _view_more.getVisibility() == View.INVISIBLE ) {
				_view_more.setVisibility( View.INVISIBLE );
			}

		} else if ( y == oldy ) {
			// With no movement, a position at the very top (y == 0) shows the "more" hint, and any
			// other offset hides it.
			if ( y == 0 ) {
				_view_more.setVisibility( View.VISIBLE );
			} else {
				_view_more.setVisibility( View.INVISIBLE );
			}
		}
	}

	/**
	 * 监听可见区域距离顶端的高度
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch( View v, MotionEvent event ) {

			switch ( event.getAction() ) {
				case MotionEvent.ACTION_CANCEL:

					break;
				case MotionEvent.ACTION_MOVE:
					// The "more" hint shows at the top and hides when exactly at the bottom
					// (scrollY plus view height equals the child's measured height). Past a
					// quarter of the screen width it shows again, so a width of 1080 gives a
					// threshold of 270 px.
					int scrollY = v.getScrollY();
					int height = v.getHeight();
					int scrollViewMeasuredHeight = _ly_sv_content.getChildAt( 0 ).getMeasuredHeight();
					if ( scrollY == 0 ) {
						System.out.println( "滑动到了顶端 view.getScrollY()=" + scrollY );
						_view_more.setVisibility( View.VISIBLE );
					} else if ( ( scrollY + height ) == scrollViewMeasuredHeight ) {
						System.out.println( "滑动到了底部 scrollY=" + scrollY );
						System.out.println( "滑动到了底部 height=" + height );
						System.out.println( "滑动到了底部 scrollViewMeasuredHeight=" + scrollViewMeasuredHeight );
						_view_more.setVisibility( View.INVISIBLE );
					} else if ( scrollY > ( SystemParams.SCREEN_WIDTH / 4 ) ) {
						_view_more.setVisibility( View.VISIBLE );
					}

					break;

				case MotionEvent.ACTION_DOWN:

					break;

				default:
					break;
			}
			// Returning false leaves the touch to the scroll view, so scrolling still works.
			return false;
		}
	};

	private BroadcastReceiver isOpenRecever = new BroadcastReceiver() {

		@Override
		public void onReceive( Context context, Intent intent ) {
			// Finishes the page only while it is open; the broadcast's extras are not read.
			if ( isOpen ) {
				finish();
			}
		}
	};
}
