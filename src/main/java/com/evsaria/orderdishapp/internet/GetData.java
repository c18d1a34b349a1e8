/*
 * Builds and sends every signed request the app makes to the ordering server. Each method takes
 * the current time in milliseconds and gets a command name from the endpoint file name. It signs
 * that name with the time as an MD5 hash, fills a form-parameter list and passes everything to the
 * shared HTTPutils singleton. The Context given to the constructor is kept in a static field and
 * used both to resolve endpoint URLs through Urls and to read the device code through GetMac.
 * Every method returns the raw response text, or the error marker strings that HTTPutils produces.
 */
package com.evsaria.orderdishapp.internet;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evsaria.orderdishapp.tools.MD5;
import com.evsaria.orderdishapp.tools.GetMac;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

@SuppressLint("SimpleDateFormat")
public class GetData {
	/**
	 * Static, so each new GetData replaces the context used by all instances; the last one built
	 * wins.
	 */
	private static Context context;
	/**
	 * Joined between the command name and the time string before hashing, so the server must use
	 * the same value to check the Sig header.
	 */
	private static final String seckey = "YOUR_SECRET_KEY";

	private static String mac = "";
	/**
	 * Must run at least once before any request, because every method reads the static context.
	 */
	public GetData(Context context) {
		super();
		GetData.context = context; 
		
	}

	
	// 签名：MD5(接口名 + 密钥 + 时间串)
	private String getSig(String cmd,String strtime) {
		// The same millisecond time is sent as the ReqTime header, so the server can rebuild this
		// time string and compare hashes. The string is trimmed before it is returned.
		String str = MD5.getMD5(cmd + seckey + strtime).toString().trim();
		return str;
	}
	private String timeFormat(long t){
		// The pattern gives 14 digits in the order month, minute, year, second, day, hour, using
		// the device time zone. The server must format ReqTime in the same order and zone, or the
		// signatures will not match.
		SimpleDateFormat sdf = new SimpleDateFormat("MMmmyyyyssddHH");
		return  sdf.format(t);
	}
	
	// 取url中最后一个"/"与最后一个"."之间的接口名
	private String getcmd(String url){		
		// For a URL ending in "/getdesks.ashx" this returns "getdesks". If there is no '.' after
		// the last '/', the end index is before the start index and substring throws
		// StringIndexOutOfBoundsException.
		return url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("."));
		
	}

	// 按上面的签名提交任意接口
	public String post(String url, ArrayList<NameValuePair> list) {
		// Generic form of the methods below: the caller gives the full URL and parameters, and the
		// command name for the signature still comes from that URL.
		long time = System.currentTimeMillis();
		String sig = getSig(getcmd(url), timeFormat(time));
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}

	// 获取所有的桌号
	public String getdesks() {
		// No form fields are sent; the signed headers alone identify the request.
		long time = System.currentTimeMillis();
		String url = new Urls(context).getUrl("getdesks.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		// Sent as an empty form body, which UrlEncodedFormEntity encodes as an empty string.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}

	// 获取菜单大类
	public String getmenucatalog(Context m) {
		long time = System.currentTimeMillis();
		// The Context argument m is not read; the URL comes from the static context.
		String url = new Urls(context).getUrl("getmenucatalog.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}

	//获取餐厅口味备注
	public String getRemark(Context m){
		long time = System.currentTimeMillis();
		// Same empty-body signed call as getdesks, aimed at the order-remark endpoint.
		String url = new Urls(context).getUrl("getorderremark.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}
	
	// 根据大类id获取菜单
	public String getmenu(final int dtid, Context m) {
		long time = System.currentTimeMillis();
		String url = new Urls(context).getUrl("getmenu.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// The category id is sent as its decimal text under the form key "cid", for example 7
		// becomes "7".
		NameValuePair nameValuePair = new BasicNameValuePair("cid",
				String.valueOf(dtid));
		list.add(nameValuePair);
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}


	// 获取餐厅信息
	public String getrestaurant(){
		long time = System.currentTimeMillis();
		String url = new Urls(context).getUrl("getrestaurantinfo.ashx");
		String cmd = getcmd(url);
		String timString=timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		return HTTPutils.getInstance().excutePost(url, list, time, sig, GetMac.getMac(context), context);
	}
	
	// 获取桌号
	public String getzhuohao(String url, int shanghuId) {
		// Unlike the other methods, the URL comes from the caller instead of Urls, so the caller
		// decides which endpoint and command name are signed.
		long time = System.currentTimeMillis();
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}

	//根据orderId获取订单详情
	public String getorderdetail(int orderdId){
		long time = System.currentTimeMillis();
		String url = new Urls(context).getUrl("getorderdetail.ashx");
		String cmd = getcmd(url);
		String timString=timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// The order id is sent as decimal text under "orderId".
		NameValuePair nameValuePair = new BasicNameValuePair("orderId",String.valueOf(orderdId));
		list.add(nameValuePair);
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}

	//提交订单
	/**
	 * @param deskId      		桌id 
	 * @param menuId      		菜单Id
	 * @param userId      		客户编号
	 * @param userName    		使用预订时的用户姓名，终端点菜时传：(0,$member)
	 * @param phone		      	联系电话
	 * @param price		      	价格
	 * @param num		      	用餐人数
	 * @param remark	     	口味备注
	 * @return
	 */
	public String foodorder(String deskId,String menuId,int  userId,String userName,String phone,double price,int num,String remark){
		long time = System.currentTimeMillis();
		String url = new Urls(context).getUrl("foodorder.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		// Fields are added in a fixed order; the form encoding keeps this order in the body.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair1 = new BasicNameValuePair("deskId", deskId); //桌号id
		NameValuePair nameValuePair2 = new BasicNameValuePair("menuId", menuId); //菜单id
		NameValuePair nameValuePair3 = new BasicNameValuePair("userId", String.valueOf(userId));
		NameValuePair nameValuePair4 = new BasicNameValuePair("userName", userName);
		NameValuePair nameValuePair5 = new BasicNameValuePair("phone", phone);
		// String.valueOf(double) always writes a decimal part, so a price of 12 is sent as "12.0"
		// and 12.5 as "12.5".
		NameValuePair nameValuePair6 = new BasicNameValuePair("price", String.valueOf(price));
		NameValuePair nameValuePair7 = new BasicNameValuePair("num", String.valueOf(num));
		NameValuePair nameValuePair8 = new BasicNameValuePair("remark", remark);
		list.add(nameValuePair1);
		list.add(nameValuePair2);
		list.add(nameValuePair3);
		list.add(nameValuePair4);
		list.add(nameValuePair5);
		list.add(nameValuePair6);
		list.add(nameValuePair7);
		list.add(nameValuePair8);
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}
	
	
	//订单加菜
	public String foodadd(String menuId,double price,int orderId,String remark){
		// Adds dishes to an existing order: it posts to foodadd.ashx with the menu, order id,
		// price and remark.
		long time = System.currentTimeMillis();
		String url = new Urls(context).getUrl("foodadd.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair1 = new BasicNameValuePair("menuId", menuId);
		NameValuePair nameValuePair2 = new BasicNameValuePair("orderId", String.valueOf(orderId));
		NameValuePair nameValuePair3 = new BasicNameValuePair("price", String.valueOf(price));
		NameValuePair nameValuePair4 = new BasicNameValuePair("remark", remark);
		list.add(nameValuePair1);
		list.add(nameValuePair2);
		list.add(nameValuePair3);
		list.add(nameValuePair4);
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}
	
	//预订订单
	/**
	 * @param deskId      		桌号标记
	 * @param menuId      		菜单Id
	 * @param userId      		客户编号
	 * @param userName    		使用预定时的用户姓名，终端点菜时传：(0,$member)
	 * @param phone      		联系电话
	 */
	public String bookadd(int deskId,String menuId,int userId,String userName,String phone,double price,long bookTime,int repastNum,String remark){
		long time = System.currentTimeMillis();
		String url = new Urls(context).getUrl("bookadd.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair1 = new BasicNameValuePair("deskId", String.valueOf(deskId));
		NameValuePair nameValuePair2 = new BasicNameValuePair("menuId", menuId);
		NameValuePair nameValuePair3 = new BasicNameValuePair("userId", String.valueOf(userId));
		NameValuePair nameValuePair4 = new BasicNameValuePair("userName", userName);
		NameValuePair nameValuePair5 = new BasicNameValuePair("phone", phone);
		NameValuePair nameValuePair6 = new BasicNameValuePair("price", String.valueOf(price));
		// bookTime goes out as raw long digits, with no date formatting, so the server must read
		// it as a number.
		NameValuePair nameValuePair7 = new BasicNameValuePair("bookTime", String.valueOf(bookTime));
		NameValuePair nameValuePair8 = new BasicNameValuePair("repastNum", String.valueOf(repastNum));
		NameValuePair nameValuePair9 = new BasicNameValuePair("remark", remark);
		list.add(nameValuePair1);
		list.add(nameValuePair2);
		list.add(nameValuePair3);
		list.add(nameValuePair4);
		list.add(nameValuePair5);
		list.add(nameValuePair6);
		list.add(nameValuePair7);
		list.add(nameValuePair8);
		list.add(nameValuePair9);
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}

	
	//提交订单
	/**
	 * @param deskId      		桌号id
	 * @param menuId      		菜单
	 * @param phone		      	联系电话
	 * @param price		      	价格
	 * @param remark	     	口味备注
	 * @return
	 */
	public String getFoodorderID(String deskId,JSONArray menuId,String phone,String price,String remark){
		long time = System.currentTimeMillis();
		// Uses the same endpoint as foodorder, but sends the whole dish list as one JSON text
		// under "menu" and the price as a string chosen by the caller.
		String url = new Urls(context).getUrl("foodorder.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair1 = new BasicNameValuePair("deskId", deskId); //桌号id
		// JSONArray.toString gives compact JSON text, which is then URL-encoded as UTF-8 with the
		// other fields.
		NameValuePair nameValuePair2 = new BasicNameValuePair("menu", menuId.toString()); //菜单
		NameValuePair nameValuePair3 = new BasicNameValuePair("phone", phone);
		NameValuePair nameValuePair4 = new BasicNameValuePair("price", price);
		NameValuePair nameValuePair5 = new BasicNameValuePair("remark", remark);
		list.add(nameValuePair1);
		list.add(nameValuePair2);
		list.add(nameValuePair3);
		list.add(nameValuePair4);
		list.add(nameValuePair5);
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}
	
	//付款后上传订单到后台
	public String upFoodorderToEvsaria(String deskId,String deskName,JSONArray menuId,String phone,String price,String remark){
		long time = System.currentTimeMillis();
		// Also posts to foodorder.ashx. It adds the table name, the operator fields from Constants
		// and its own timestamp field.
		String url = new Urls(context).getUrl("foodorder.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair1 = new BasicNameValuePair("deskId", deskId); //桌号id
		NameValuePair nameValuePair2 = new BasicNameValuePair("deskName", deskName);
		// Sends whatever Constants.realName and Constants.managerId hold when this runs, so they
		// must be set before the call for the upload to carry the operator.
		NameValuePair nameValuePair3 = new BasicNameValuePair("realName", Constants.realName);
		NameValuePair nameValuePair4 = new BasicNameValuePair("manager", Constants.managerId);
		// Read by a second currentTimeMillis call, so this value can differ by a few milliseconds
		// from the ReqTime used for the signature.
		NameValuePair nameValuePair5 = new BasicNameValuePair("timestamp", "" + System.currentTimeMillis());
		NameValuePair nameValuePair6 = new BasicNameValuePair("menu", menuId.toString()); //菜单
		NameValuePair nameValuePair7 = new BasicNameValuePair("phone", phone);
		NameValuePair nameValuePair8 = new BasicNameValuePair("price", price);
		NameValuePair nameValuePair9 = new BasicNameValuePair("remark", remark);
		
		list.add(nameValuePair1);
		list.add(nameValuePair2);
		list.add(nameValuePair3);
		list.add(nameValuePair4);
		list.add(nameValuePair5);
		list.add(nameValuePair6);
		list.add(nameValuePair7);
		list.add(nameValuePair8);
		list.add(nameValuePair9);
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}
	
	//修改订单菜品，operation由调用方指定
	public String menuchangeTui(int orderId,JSONArray menuId,int operation,String remark){
		long time = System.currentTimeMillis();
		String url = new Urls(context).getUrl("menuchange.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair1 = new BasicNameValuePair("orderId", String.valueOf(orderId));
		NameValuePair nameValuePair2 = new BasicNameValuePair("menu", menuId.toString());
		// The operation code is passed through from the caller without checks; menuchangeJia sends
		// the fixed value 1 to the same endpoint.
		NameValuePair nameValuePair3 = new BasicNameValuePair("operation", String.valueOf(operation));
		NameValuePair nameValuePair4 = new BasicNameValuePair("remark", remark);
		NameValuePair nameValuePair5 = new BasicNameValuePair("realName", Constants.realName);
		NameValuePair nameValuePair6 = new BasicNameValuePair("manager", Constants.managerId);
		list.add(nameValuePair1);
		list.add(nameValuePair2);
		list.add(nameValuePair3);
		list.add(nameValuePair4);
		list.add(nameValuePair5);
		list.add(nameValuePair6);
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}
	
	//修改订单菜品，operation固定为1，并上传总价
	public String menuchangeJia(int orderId,JSONArray menuId,String remark,String price){
		long time = System.currentTimeMillis();
		String url = new Urls(context).getUrl("menuchange.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair1 = new BasicNameValuePair("orderId", String.valueOf(orderId));
		NameValuePair nameValuePair2 = new BasicNameValuePair("menu", menuId.toString());
		NameValuePair nameValuePair3 = new BasicNameValuePair("operation", String.valueOf(1));
		NameValuePair nameValuePair4 = new BasicNameValuePair("remark", remark);
		// Only this variant of menuchange sends a "totalPrice" field.
		NameValuePair nameValuePair5 = new BasicNameValuePair("totalPrice", price);
		NameValuePair nameValuePair6 = new BasicNameValuePair("realName", Constants.realName);
		NameValuePair nameValuePair7 = new BasicNameValuePair("manager", Constants.managerId);
		list.add(nameValuePair1);
		list.add(nameValuePair2);
		list.add(nameValuePair3);
		list.add(nameValuePair4);
		list.add(nameValuePair5);
		list.add(nameValuePair6);
		list.add(nameValuePair7);
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
	}

	
	/**
	 * 登录，获取餐厅信息
	 * @param userName
	 * @param pwd
	 * @return
	 */
	public String getrestaurantinfo(String userName,String pwd){
		long time = System.currentTimeMillis();
		// The login request posts to login.ashx through loginexcutePost, which takes no Context,
		// unlike every other call here.
		String url = new Urls(context).getUrl("login.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair1 = new BasicNameValuePair("loginName",userName);
		// Only the MD5 hash of the password goes into the form; the plain password is never added
		// to the request.
		NameValuePair nameValuePair2 = new BasicNameValuePair("loginPass",MD5.getMD5(pwd));
		list.add(nameValuePair1);
		list.add(nameValuePair2);
		return HTTPutils.getInstance().loginexcutePost(url, list, time, sig, GetMac.getMac(context));
	}
	
	/**
	 * 预约订单结账
	 */
	
	public String bookfinish(int oderId){
		long time = System.currentTimeMillis();
		String url = new Urls(context).getUrl("bookfinish.ashx");
		String cmd = getcmd(url);
		String timString = timeFormat(time);
		String sig = getSig(cmd, timString);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		// The method parameter is named oderId, but the form key sent is "orderId".
		NameValuePair nameValuePair1 = new BasicNameValuePair("orderId", String.valueOf(oderId));
		list.add(nameValuePair1);
		return HTTPutils.getInstance().excutePost(url, list, time, sig,GetMac.getMac(context),context);
		
		
	}
}
