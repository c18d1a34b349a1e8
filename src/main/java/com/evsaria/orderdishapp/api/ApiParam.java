/*
 * Builds the request descriptions for each server operation of the ordering app: login, menu
 * catalog and menu items, customer search, desks, order details, dish changes, placing an order,
 * changing a table and merging orders. Each static method creates a fresh TaskInfo, turns caching
 * off, adds named parameters, and sets the request action from Urls(context).getUrl with an
 * endpoint name. The methods share only the CACHE_KEY prefix and the operator fields in Constants,
 * which are read when each task is built. No call order is needed among them.
 */
package com.evsaria.orderdishapp.api;

import android.content.Context;

import com.evsaria.orderdishapp.bean.TableDishInfo;
import com.evsaria.orderdishapp.bean.TaskInfo;
import com.evsaria.orderdishapp.internet.Constants;
import com.evsaria.orderdishapp.internet.Urls;
import com.evsaria.orderdishapp.tools.MD5;

import org.json.JSONArray;

public class ApiParam {

	/**
	 * Prefix for the cacheKey values below; it is a non-final static, so changing it changes every
	 * key built afterwards.
	 */
	private static String CACHE_KEY = "evsaria_";

	/**
	 * 登录
	 * 
	 * @param userName
	 * @param pwd
	 * @return
	 */
	public static TaskInfo Login(String userName, String pwd,Context context) {
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.cacheOpened = false;
		// The key uses the literal text "userName", not the userName argument, so every login
		// builds the same key.
		taskinfo.cacheKey = CACHE_KEY + "userName";
		taskinfo.addParam("loginName", userName);
		// The password is sent only as the hash from MD5.getMD5, never as the raw pwd.
		taskinfo.addParam("loginPass", MD5.getMD5(pwd));
		taskinfo.addParam("evsariaType", "2");
		taskinfo.setRequestAction(new Urls(context).getUrl("login.ashx"));
		return taskinfo;
	}
	
	/**
	* 和左边菜单有关
	* @return
	*/
	public static TaskInfo getMenuType(boolean isRefush,Context context) {
		// The isRefush flag is not read here or in getMenu; caching stays off either way.
		TaskInfo taskinfo = new TaskInfo();
		// 是否设置缓存 true false
		taskinfo.cacheOpened = false;
		taskinfo.cacheKey = CACHE_KEY + "menuType";
		taskinfo.setRequestAction(new Urls(context).getUrl("getmenucatalog.ashx"));
		return taskinfo;
	}
	
	/**
	* 和菜单内容有关
	* @return
	*/
	public static TaskInfo getMenu(int dtId, boolean isRefush,Context context) {
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.cacheOpened = false;
		// One key per catalog id; for example, dtId 7 gives "evsaria_7".
		taskinfo.cacheKey = CACHE_KEY + dtId;
		taskinfo.addParam("cid", dtId);
		taskinfo.setRequestAction(new Urls(context).getUrl("getmenu.ashx"));
		return taskinfo;
	}
	
	/**
	* 点击搜素按钮
	* @return
	*/
	public static TaskInfo SearchCustomer(String searchkey,Context context) {
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.cacheOpened = false;
		taskinfo.addParam("key", searchkey);
		taskinfo.setRequestAction(new Urls(context).getUrl("getCustomer.ashx"));
		return taskinfo;
	}
	
	public static  TaskInfo GetDesksInfo(Context context) {
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.cacheOpened = false;
		taskinfo.setRequestAction(new Urls(context).getUrl("getdesks.ashx"));
		return taskinfo;
	}
	
	/**
	* 获取定单详情的接口
	* @param context
	* @param orderId  定单编号
	* @param orderCode 定单标识
	* @return
	*/
	public static TaskInfo getOrderDetail(Context context,int orderId,String orderCode) {
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.cacheOpened = false;
		taskinfo.addParam("orderId", orderId);
		// The orderCode parameter is optional: a null value leaves it out of the request entirely.
		if(orderCode != null)
			taskinfo.addParam("orderCode", orderCode);
		taskinfo.setRequestAction(new Urls(context).getUrl("getorderdetail.ashx"));
		return taskinfo;
	}
	
	public static TaskInfo reviseDish(Context context,
			int orderId,
			String orderCode,
			JSONArray dishArray,
			String price,
			int operateType,
			String deskName,
			String operatorName,
			String managerId) {
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.cacheOpened = false;
		// 1 增加菜品
		if(operateType == 1 ) {
			taskinfo.addParam("totalPrice",price);
		}
				
		// Urging an order (type 3) goes to a different endpoint, and sends only the dish array and
		// deskName; no orderId, orderCode or operator fields are sent.
		if(operateType == 3) {
			// 催单
			taskinfo.addParam("dish", dishArray.toString());
			taskinfo.addParam("deskName", deskName);
			// 请求地址不一样
			taskinfo.setRequestAction(new Urls(context).getUrl("urgesDish.ashx"));
		} else {
			// 其它
			taskinfo.addParam("orderId", orderId);
			taskinfo.addParam("menu", dishArray.toString());
			// The operation type is sent as text; for example, 2 becomes "2".
			taskinfo.addParam("operation", String.valueOf(operateType));
			taskinfo.addParam("realName", operatorName);
			taskinfo.addParam("manager", managerId);
			
			if(orderCode != null)
				taskinfo.addParam("orderCode", orderCode);
	
			taskinfo.setRequestAction(new Urls(context).getUrl("menuchange.ashx"));
		}
	
		return taskinfo;
	}

	
	/**
	* 定菜
	* @param context
	* @param deskId
	* @param deskName
	* @param dishArray 菜品的json数组
	* @param price
	* @return
	*/
	public static TaskInfo orderDish(Context context,
			String deskId,
			String deskName,
			JSONArray dishArray,
			String price, TableDishInfo info,int isMerge){
		
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.cacheOpened = false;
		
		taskinfo.addParam("deskId", deskId);
		taskinfo.addParam("deskName", deskName);
		// The operator's realName and managerId are taken from Constants as they stand when this
		// task is built.
		taskinfo.addParam("realName", Constants.realName);
		taskinfo.addParam("manager", Constants.managerId);
		// Milliseconds at build time, so two tasks built for the same order carry different
		// timestamps.
		taskinfo.addParam("timestamp", String.valueOf(System.currentTimeMillis()));
		taskinfo.addParam("phone", "");
		taskinfo.addParam("price", price);
		// 是否合并
		taskinfo.addParam("isMerger", isMerge);
		// 这里是为一维数组
		taskinfo.addParam("menu", dishArray.toString());
		
		// A null info is replaced by a local default, with empty strings and zero for mid and
		// pCount, so all five fields below are always sent; the caller's reference is untouched.
		if(info ==null) {
			info = new TableDishInfo();
			info.setRemark("");
			info.setMid(0);
			info.setpCount(0);
			info.setmName("");
			info.setTel("");
		}
		
		taskinfo.addParam("remark", info.getRemark());
		taskinfo.addParam("mid", info.getMid());
		taskinfo.addParam("pCount", info.getpCount());
		taskinfo.addParam("mName", info.getmName());
		taskinfo.addParam("tel", info.getTel());

		taskinfo.setRequestAction(new Urls(context).getUrl("foodorder.ashx"));
		return taskinfo;
	
	}
	
	/**
	* 更换餐桌
	* 
	* @return
	*/
	public static TaskInfo changeTable(Context context,
			String oldDeskId, // 老餐桌id
			String newDeskId, // 新餐桌id
			int orderId,      // 定单id
			String orderCode) {// 定单标志作为服务参考
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.cacheOpened = false;
		// Only the new desk id is sent, under "newDids", and isDish is fixed to 0 for this
		// request.
		taskinfo.addParam("newDids",newDeskId);
		taskinfo.addParam("orderId", orderId);
		taskinfo.addParam("orderCode", orderCode);
		taskinfo.addParam("isDish", 0);
		taskinfo.addParam("realName", Constants.realName);
		taskinfo.addParam("manager", Constants.managerId);
		
		taskinfo.setRequestAction(new Urls(context).getUrl("ChangeTable.ashx"));
		
		return taskinfo;
	}
	
	/**
	 * 合并定单
	 * @param  oldDeskId 老餐桌id
	 * @param oldDeskNames 老餐桌名称
	 * @param newDeskId
	 * @param newDeskNames
	 * @param orderIds
	 * @return
	 */
	public static TaskInfo mergeOrder(Context context, String oldDeskId,
			String oldDeskNames, String newDeskId, String newDeskNames,
			String orderIds,String orderCodes) {
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.cacheOpened = false;
		// The ids and codes go out as the single strings the caller joined, and the new desk id
		// and names go under the plural keys "deskIds" and "deskNames".
		taskinfo.addParam("orderIds", orderIds);
		taskinfo.addParam("orderCodes", orderCodes);
		taskinfo.addParam("deskIds", newDeskId);
		taskinfo.addParam("deskNames", newDeskNames);
		taskinfo.addParam("oldDeskNames", oldDeskNames);
		taskinfo.addParam("realName", Constants.realName);
		taskinfo.addParam("manager", Constants.managerId);
		taskinfo.setRequestAction(new Urls(context).getUrl("mergerDesks.ashx"));
		return taskinfo;
	}


}
