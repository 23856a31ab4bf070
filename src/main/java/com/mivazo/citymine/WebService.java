/*
 * Wraps the recycling server's HTTP API as one void method per endpoint, with results reaching the
 * caller only through the OnWebCallback it passes in. Each method gets a new WebRequest from the
 * inherited getWebRequest, puts each argument under the key the server expects, attaches the
 * callback and posts to the base URL plus an endpoint path. Besides the base URL and the stored
 * context, the shown methods keep no state of their own. Some endpoints are reached by two methods
 * that build the same or nearly the same request.
 */
package com.mivazo.citymine;

import android.content.Context;

import com.zaltalia.frame.net.OnWebCallback;
import com.zaltalia.frame.net.WebAction;
import com.zaltalia.frame.net.WebRequest;

import java.util.List;

/**
 * Extends WebAction, whose getWebRequest supplies the request object that every method here fills
 * in.
 */
public class WebService extends WebAction {
	
	/**
	 * Base address that every endpoint path below is appended to, so the paths have no leading
	 * slash; for example URL + "map/around" gives the base followed directly by map/around.
	 * Changing it moves all calls at once.
	 */
	public static final String URL = "http://www.recycle-app.example/";
	private Context context;

	/**
	 * The same context is handed to WebAction's constructor before it is stored here.
	 */
	public WebService(Context context) {
		super(context);
		this.context = context;
	}

	//根据登陆者的搜索半径，来搜索附近的人
	public void getArroundPeople(String user_id, String latitude,
			String longitude, String distence,String limit,List<String> tag,OnWebCallback onWC) {
		// The search is defined by the caller's position, radius and result limit, all passed as
		// strings, so any unit or number formatting is up to the caller.
		WebRequest wr = getWebRequest();
		wr.put("uid", user_id);
		wr.put("latitude", latitude);
		wr.put("longitude", longitude);
		// The parameter distence is posted under the key distance.
		wr.put("distance", distence);
		wr.put("limit", limit);
		// The tag list is put as a List object, not a string; how it is encoded is left to
		// WebRequest.put.
		wr.put("tag", tag);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "map/around");
	}

	// 响应B用户点击发布回收信息时，请求的回收项目，品类
	public void getQueryType(String parent_id, String no, String catagory_id,
			OnWebCallback onWC) {
		// Posts parent_id, no and catagory_id to type/queryType. wantQueryType sends the same
		// three keys to the same path, but takes its parameters in the order no, catagory_id,
		// parent_id, so callers must follow each method's own order.
		WebRequest wr = getWebRequest();
		wr.put("parent_id", parent_id);
		wr.put("no", no);
		wr.put("catagory_id", catagory_id);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "type/queryType");
	}

	/**
	 * Asks about the user queryUid on behalf of user_id and sends the caller's position. The
	 * parameters come as latitude, longitude, user_id, queryUid, which is not the order the keys
	 * are put.
	 */
	public void getAroundPeopleInfo(String latitude, String longitude,
			String user_id,String queryUid, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		wr.put("uid", user_id);
		wr.put("queryUid", queryUid);
		wr.put("latitude", latitude);
		wr.put("longitude", longitude);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/info");
	}

	//注册时获取验证码
	public void getIdentifyCode(String phone,String type, OnWebCallback onWC) {
		// The phone number goes under key mobile, and type is forwarded unchanged.
		WebRequest wr = getWebRequest();
		wr.put("mobile", phone);
		wr.put("type", type);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "validcode/sendSms");
	}
	
	//用户发送验证码和手机号，验证验证码是否有效
	public void judgeIdentifyCode(String phone,String validCode, OnWebCallback onWC) {
		// Sends the number under the same mobile key as getIdentifyCode, together with the code to
		// check under validCode.
		WebRequest wr = getWebRequest();
		wr.put("mobile", phone);
		wr.put("validCode", validCode);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "validcode/validSmsCode");
	}

	
	//用户注册
	public void register(String telephone, String type, String username,
			String sex, String age, String address, String password,
			String workTime, String company_name, String company_property,
			String company_type, String company_fax, String headImage,
			String IDCard_front_images, String IDCard_back_images,
			String IDCard_person_images, String car_images,
			String company_images, String company_ticket,
			String company_area, String pay_type, String pay_timeline,
			Double longitude, Double latitude,String village, OnWebCallback onWC) {
		// Each argument becomes one form key, mostly under its own name; the exceptions are
		// company_images and the ID card images below. Longitude and latitude arrive here as boxed
		// Double, while login and changeMyInfo take primitive double.
		WebRequest wr = getWebRequest();
		wr.put("telephone", telephone);
		wr.put("type", type);
		wr.put("username", username);
		wr.put("sex", sex);
		wr.put("age", age);
		wr.put("address", address);
		wr.put("password", password);
		wr.put("workTime", workTime);
		wr.put("company_name", company_name);
		wr.put("company_property", company_property);
		wr.put("company_type", company_type);
		wr.put("company_fax", company_fax);
		wr.put("headImage", headImage);
		// The key IDCard_front_images gets the IDCard_person_images argument, and the key
		// IDCard_person_images gets the IDCard_front_images argument. IDCard_back_images keeps its
		// own argument.
		wr.put("IDCard_front_images", IDCard_person_images);// 交换了正反
		wr.put("IDCard_back_images", IDCard_back_images);
		wr.put("IDCard_person_images", IDCard_front_images);
		wr.put("car_images", car_images);
		// The plural parameter company_images is posted under the singular key company_image.
		wr.put("company_image", company_images);
		wr.put("company_ticket", company_ticket);
		wr.put("company_area", company_area);
		wr.put("pay_type", pay_type);
		wr.put("pay_timeline", pay_timeline);
		wr.put("longitude", longitude);
		wr.put("latitude", latitude);
		wr.put("village", village);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/register");
	}

	//用户登陆
	public void login(String macId,String username,
			String password,double longitude,double latitude, OnWebCallback onWC) {
		// macId travels with the credentials and the current position; isLogin and reportLocation
		// also send a macId key.
		WebRequest wr = getWebRequest();
		wr.put("username", username);
		wr.put("macId", macId);
		wr.put("password", password);
		wr.put("longitude", longitude);
		wr.put("latitude", latitude);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/loginCheck");
	}
	
	//发布回收订单
	public void sendOrder(String uid, String recycleNo, String longitude,
			String latitude, String raidus, String remark, String pickTime,
			String pickAddress, String items,String recycleName, OnWebCallback onWC) {
		// The submitter is sent under the dotted key submit.uid instead of uid, as in myAdvice.
		// The radius key is spelled raidus, the same as in reSendOrder.
		WebRequest wr = getWebRequest();
		wr.put("submit.uid", uid);
		wr.put("recycleNo", recycleNo);
		wr.put("longitude", longitude);
		wr.put("latitude", latitude);
		wr.put("raidus", raidus);
		wr.put("remark", remark);
		wr.put("pickTime", pickTime);
		wr.put("pickAddress", pickAddress);
		// items is one ready-built string, so the caller must serialise the item list before
		// calling.
		wr.put("items", items);
		wr.put("recycleName", recycleName);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/submit");
	}

	//查看订单详情
	public void orderDetail(String order, OnWebCallback onWC) {
		// Only the order identifier is sent, with no user id.
		WebRequest wr = getWebRequest();
		wr.put("order", order);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/detail");
	}

	//B通知A点击“我要回收”
	public void wantQueryType(String no, String catagory_id,String parent_id,
			 OnWebCallback onWC) {
		// Same endpoint and keys as getQueryType; only the order of the parameters differs.
		WebRequest wr = getWebRequest();
		wr.put("parent_id", parent_id);
		wr.put("no", no);
		wr.put("catagory_id", catagory_id);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "type/queryType");
	}

	//A用户点击接受，知道自己要被回收
	public void orderAccept(String uid,String order,
			String total ,OnWebCallback onWC) {
		// total is forwarded as a string, along with the accepting user and the order id.
		WebRequest wr = getWebRequest();
		wr.put("uid", uid);
		wr.put("order", order);
		wr.put("total", total);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/accept");
	}

	//双方取消订单
	public void cancleOrder(String uid, String order_id, String status,
			OnWebCallback onWC) {
		// The parameter order_id is posted under key order, like the other order calls. status is
		// forwarded unchanged.
		WebRequest wr = getWebRequest();
		wr.put("uid", uid);
		wr.put("order", order_id);
		wr.put("status", status);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/cancel");
	}

	/**
	 * 重新发送订单接口
	 * 
	 * @param longitude
	 * @param latitude
	 * @param raidus
	 * @param order
	 * @param onWC
	 */
	public void reSendOrder(String longitude, String latitude, String raidus,
			String order, OnWebCallback onWC) {
		// Sends a new position and radius for an existing order, without any user id.
		WebRequest wr = getWebRequest();
		wr.put("longitude", longitude);
		wr.put("latitude", latitude);
		wr.put("raidus", raidus);
		wr.put("order", order);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/resend");
	}

	//每次对方操作，后台分情况上传经纬度
	public void reportLocation(String user_id, String latitude,
			String longitude, String locationStatus,String macId,int loginOut,int isChangeIdentity,
			OnWebCallback onWC) {
		// loginOut and isChangeIdentity are ints sent as they are, with their values chosen by the
		// caller. locationStatus and macId go along with the position.
		WebRequest wr = getWebRequest();
		wr.put("uid", user_id);
		wr.put("latitude", latitude);
		wr.put("longitude", longitude);
		wr.put("locationStatus", locationStatus);
		wr.put("macId", macId);
		wr.put("loginOut", loginOut);
		wr.put("isChangeIdentity", isChangeIdentity);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "map/reportLocation");
	}

	/**
	 * 订单完成
	 * 
	 * @param uid
	 * @param order
	 * @param onWC
	 */
	public void orderFinish(String uid, String order, OnWebCallback onWC) {
		// Marks the order done using the same uid plus order pair as orderAccept and cancleOrder.
		WebRequest wr = getWebRequest();
		wr.put("uid", uid);
		wr.put("order", order);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/finish");
	}

	/**
	 * 选择要发送消息的B
	 * 
	 * @param uid
	 * @param page
	 * @param onWC
	 */
	public void orderPushToB(String uid, String page, OnWebCallback onWC) {
		// page is a string here, while myOrder, newsList and the other list calls take int pages.
		WebRequest wr = getWebRequest();
		wr.put("uid", uid);
		wr.put("page", page);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/pushToB");
	}

	/**
	 * 添加用户品类
	 * 
	 * @param array
	 * @param onWC
	 */
	public void addCategoryToUser(String state, String array, OnWebCallback onWC) {
		// The argument named array is posted under key data, so the caller provides it already
		// encoded as one string.
		WebRequest wr = getWebRequest();
		wr.put("state", state);
		wr.put("data", array);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "type/addCategoryToUser");
	}

	/**
	 * 我的订单分页
	 * 
	 * @param uid
	 * @param type
	 * @param status
	 * @param page
	 * @param onWC
	 */
	public void orderMy(String uid, String type, String status, String page,
			OnWebCallback onWC) {
		// orderMy and myOrder both post to order/my. orderMy takes page as a string and sends no
		// limit; myOrder takes int page and limit.
		WebRequest wr = getWebRequest();
		wr.put("uid", uid);
		wr.put("type", type);
		wr.put("status", status);
		wr.put("page", page);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/my");
	}

	public void myOrder(String user_id, String type, String status, int page,
			int limit, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		wr.put("uid", user_id);
		wr.put("type", type);// 是A单还是B单
		// 全部：传""两个值
		// 未完成：type：A单，status：“已接受”
		// 完成：type为B单，status为“完成”
		// 退货：type为B单，status为“退货”
		wr.put("status", status);
		wr.put("page", page);
		wr.put("limit", limit);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/my");
	}

	//添加黑名单或者收藏夹
	public void pullToCollectOrBlackList(String myId,String targetId,String type,
			OnWebCallback onWC){
		// Adding and removing both send uid and type, but name the other user differently:
		// beAddUser here and beDeleteUser in pullOutCollectOrBlackList.
		WebRequest wr = getWebRequest();
		wr.put("uid", myId);
		wr.put("beAddUser", targetId);
		wr.put("type", type);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/addBlackOrFavour");	
	}
	
	//移除黑名单或者收藏夹
	public void pullOutCollectOrBlackList(String myId,String targetId,String type,
			OnWebCallback onWC){
		// Mirrors pullToCollectOrBlackList with a different target key and the delete path.
		WebRequest wr = getWebRequest();
		wr.put("uid", myId);
		wr.put("beDeleteUser", targetId);
		wr.put("type", type);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/deleteBlackOrFavour");	
	}
	
	
	
	/**
	 * 删除订单
	 * 
	 * @param user_id
	 * @param order
	 * @param onWC
	 */
	public void deleteOrder(String user_id, String order, OnWebCallback onWC) {
		// Builds the same uid and order request to order/delete as orderDelete, so the two are
		// interchangeable.
		WebRequest wr = getWebRequest();
		wr.put("uid", user_id);
		wr.put("order", order);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/delete");
	}

	/**
	 * 黑名单或收藏夹列表
	 * 
	 * @param uid
	 * @param type
	 * @param page
	 * @param limit
	 * @param onWC
	 */
	public void selectMyBlackOrCollect(String uid, String type, int page,
			int limit, OnWebCallback onWC) {
		// Paged with int page and limit.
		WebRequest wr = getWebRequest();
		wr.put("uid", uid);
		wr.put("type", type);// 黑名单是1,收藏夹是2
		wr.put("page", page);
		wr.put("limit", limit);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/blackOrFavourList");
	}

	/**
	 * 吐槽(意见,建议,),有提交信息的时候content还是拼起来
	 * 
	 * @param uid
	 * @param content
	 * @param onWC
	 */
	public void myAdvice(String uid, String content, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		// The user goes under the dotted key submit.uid, and content is sent as one string.
		wr.put("submit.uid", uid);
		wr.put("content", content);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "info/feedback");
	}

	/**
	 * 投诉
	 * 
	 * @param myId
	 * @param targetId
	 * @param orderId
	 * @param content
	 * @param onWC
	 */
	public void myComplaint(String myId, String targetId, String orderId,
			String content, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		// Keys use dotted names for the complainant, the target user and the order. status is
		// always the fixed value set here, whatever the caller passes.
		wr.put("complaint.uid", myId);
		wr.put("target.uid", targetId);
		wr.put("order.id", orderId);
		wr.put("content", content);
		wr.put("status", "未处理");
		wr.setOnWebCallback(onWC);
		wr.post(URL + "info/complaint");
	}

	/**
	 * 政策新闻接口
	 * 
	 * @param page
	 * @param limit
	 * @param onWC
	 */
	public void newsList(int page, int limit, OnWebCallback onWC) {
		// Only paging values are sent; no user id.
		WebRequest wr = getWebRequest();
		wr.put("page", page);
		wr.put("limit", limit);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "info/informationList");
	}

	/**
	 * 忘记密码，重设密码
	 * 
	 * @param telephone
	 * @param password
	 * @param onWC
	 */
	public void getPWD(String telephone, String password, OnWebCallback onWC) {
		// Sends just the phone number and the new password; this request carries no verification
		// code.
		WebRequest wr = getWebRequest();
		wr.put("telephone", telephone);
		wr.put("password", password);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/forgetPassword");
	}

	// 修改个人信息
	public void changeMyInfo(String uid, String username, String sex,
			String age, String address, double latitude, double longitude,
			String workTime, String telephone, String company_name,
			String company_property, String company_type, String company_fax,
			String company_ticket, String company_area, String pay_type,
			String pay_timeline,String village, OnWebCallback onWC) {
		// Sends the profile keys of register plus uid, minus the password, type and image fields.
		// Latitude and longitude are primitive doubles, and latitude comes first in the parameter
		// list.
		WebRequest wr = getWebRequest();
		wr.put("uid", uid);
		wr.put("username", username);
		wr.put("sex", sex);
		wr.put("age", age);
		wr.put("address", address);
		wr.put("latitude", latitude);
		wr.put("longitude", longitude);
		wr.put("workTime", workTime);
		wr.put("telephone", telephone);
		wr.put("company_name", company_name);
		wr.put("company_property", company_property);
		wr.put("company_type", company_type);
		wr.put("company_fax", company_fax);
		wr.put("company_ticket", company_ticket);
		wr.put("company_area", company_area);
		wr.put("pay_type", pay_type);
		wr.put("pay_timeline", pay_timeline);
		wr.put("village", village);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/updateUserInfo");
	}

	/**
	 * 给订单打分
	 * 
	 * @param orderId
	 * @param point
	 * @param onWC
	 */
	public void upPoint(String orderId, String point, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		// The order id goes under key id and the rating under score, both as strings.
		wr.put("id", orderId);
		wr.put("score", point);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/evaluateScore");
	}

	public void orderDelete(String userid, String id, OnWebCallback onWC) {
		// Same request as deleteOrder: uid plus order posted to order/delete.
		WebRequest wr = getWebRequest();
		wr.put("uid", userid);
		wr.put("order", id);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/delete");
	}

	// 获取我的积分账务
	public void getIntegral(String uid, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		wr.put("uid", uid);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/getIntegral");
	}

	// 获取商品种类列表
	public void getGoodType(OnWebCallback onWC) {
		// No parameters are put; the request carries only the callback and the path.
		WebRequest wr = getWebRequest();
		wr.setOnWebCallback(onWC);
		wr.post(URL + "integration/typeList");
	}

	// 根据商品类别显示商品
	public void getGoods(int page, int limit, String typeId, OnWebCallback onWC) {
		// typeId picks the category, and page and limit page through its goods.
		WebRequest wr = getWebRequest();
		wr.put("page", page);
		wr.put("limit", limit);
		wr.put("typeId", typeId);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "integration/goodList");
	}

	// 获取商品详细信息
	public void getGoodDetial(String goodId, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		// The good's identifier is sent under the generic key id.
		wr.put("id", goodId);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "integration/goodDetail");
	}

	// 兑换商品
	public void exchange(String submit_uid, String goodId, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		// The user key is submit_uid with an underscore, not the dotted submit.uid used by
		// sendOrder and myAdvice.
		wr.put("submit_uid", submit_uid);
		wr.put("goodId", goodId);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "integration/exchange");
	}

	/**
	 * 帮助与法律
	 * 
	 * @param type
	 * @param onWC
	 */
	public void helpAndLaw(String type, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		// type is forwarded as given and selects what info/queryInfo returns.
		wr.put("type", type);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "info/queryInfo");
	}

	/**
	 * 分享
	 * 
	 * @param uid
	 * @param score
	 * @param onWC
	 */
	public void share(String uid, String score, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		// The score to add is supplied by the caller, not fixed here.
		wr.put("uid", uid);
		wr.put("score", score);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/sharePlusScore");
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @param user_id
	 * @param macID
	 * @param onWC
	 */
	public void isLogin(String user_id,String macID, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		// Sends the uid together with macId, the key login also sends.
		wr.put("uid", user_id);
		wr.put("macId", macID);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/isLogin");
	}

	/**
	 * A/B选择所在小区接口
	 * 
	 * @param province
	 * @param city
	 * @param district
	 * @param key
	 * @param onWC
	 */
	public void getApartment(String province, String city, String district,
			String key, OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		// key is forwarded as it is, alongside province, city and district, to filter the village
		// list.
		wr.put("province", province);
		wr.put("city", city);
		wr.put("district", district);
		wr.put("key", key);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "geo/villages/list");
	}

	/**
	 * 停止或者开启自动接单
	 * 
	 * @param user_id
	 * @param acceptOrder
	 * @param onWC
	 */
	public void stopOrBeginAcceptOrder(String user_id, int acceptOrder,
			OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		wr.put("uid", user_id);
		// acceptOrder is an int flag whose value the caller chooses.
		wr.put("acceptOrder", acceptOrder);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "user/switchAcceptOrderState");
	}

	/**
	 * 转换身份
	 * 
	 * @param user_id
	 * @param villageId
	 * @param type
	 * @param onWC
	 */
	public void changeIdentity(String user_id, String villageId, String type,
			OnWebCallback onWC) {
		WebRequest wr = getWebRequest();
		wr.put("uid", user_id);
		wr.put("villageId", villageId);
		// The type parameter is posted under key turnCate, together with villageId.
		wr.put("turnCate", type);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "userTurnCate/add");
	}

	public void checkIdentityProcess(String user_id, OnWebCallback onWC) {
		// Queries userTurnCate/list, the list path next to the userTurnCate/add path that
		// changeIdentity posts to.
		WebRequest wr = getWebRequest();
		wr.put("uid", user_id);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "userTurnCate/list");
	}

	public void checkUnfinishedOrder(String user_id, OnWebCallback onWC) {
		// Sends only the uid to order/notFinished.
		WebRequest wr = getWebRequest();
		wr.put("uid", user_id);
		wr.setOnWebCallback(onWC);
		wr.post(URL + "order/notFinished");
	}
}
