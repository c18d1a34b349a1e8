/*
 * Holds the server endpoint names, the preference keys for the last successful login, and the
 * external-storage folder paths. Building an instance reads the saved IP and system type from the
 * "sharecheak" preferences and turns the IP into a base address. getUrl then appends an endpoint
 * name to that base. Create_Cache is static and builds the folder tree under the external storage
 * root.
 */
package com.evsaria.orderdishapp.internet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class Urls {



	/**
	 * 网络访问路径
	 */
	public  static final String LOGIN_URL = "login.ashx";
	public static final String FOOD_ADD = "foodadd.ashx";
	public static final String FOOD_ORDER = "foodorder.ashx";
	//呼叫商家
	public  static final String BOOK_ADD = "bookadd.ashx";
	public  static final String BOOK_FINISH = "bookfinish.ashx";

	//获取商家信息
	public static final String GET_RESTAURANT_INFO = "getrestaurantinfo.ashx";
	//获取菜谱目录
	public static final String GET_MENU_CATALOG = "getmenucatalog.ashx";
	//获取菜谱信息
	public static final String GET_MENU = "getmenu.ashx";
	//  获取备注
	public static final String GET_ORDER_REMARK = "getorderremark.ashx";
	// 获取已点菜品单
	public static final String GET_ORDER_DETAIL = "getorderdetail.ashx";
	//催菜
	public static final String URGES_DISH = "urgesDish.ashx";
	//	修改已点菜
	public static final String  REVISE_Dish = "menuchange.ashx";
	// 获取餐桌
	public static final String  GET_DESKS = "getdesks.ashx";
	//换台
	public static final String  CHANGE_TABLE = "ChangeTable.ashx";
	//并单
	public static final  String  MERGER_ORDER = "mergerDesks.ashx";
	//查找会员
	public static final String SEARCH_CUSTOMER = "getCustomer.ashx";

	//	上次登录成功,存储的ip
	public  static final String  SP_IP = "login_ip";
	//	上次登录成功,存储的端口
	public  static final String  SP_PORT = "login_port";
	//	上次登录成功,存储的系统类型
	public  static final String  SP_SYSTEM = "login_system";

	/**
	 * 根目录
	 */
	public static final String sdroot = Environment
			.getExternalStorageDirectory() + "/PadOrderManager";

	/**
	 * 软件目录
	 */
	public static final String Apps = sdroot + "/Apps";

	/**
	 * Icon
	 */
	public static final String Icon = sdroot + "/Icon";
	private int systemType = 0;
	private String ipStr = "http://api.orderhost.example/api/food/";//默认
	/**
	 * Stays empty when no IP has been saved, so getUrl then returns only the bare endpoint name,
	 * e.g. "login.ashx".
	 */
	private String ipStrLocal = "";//内网
	private SharedPreferences sharedPreferences;

	public Urls(Context context) {
		sharedPreferences = context.getSharedPreferences("sharecheak", Context.MODE_PRIVATE);
		if(!sharedPreferences.getString(SP_IP, "").equals("")){//如果能取出值,则不为空
			ipStrLocal = "http://"+sharedPreferences.getString(SP_IP, "")+":"+ "50050/api/food/";
		}

		// Falls back to 0 when SP_SYSTEM has never been stored.
		systemType = sharedPreferences.getInt(SP_SYSTEM,0);

	}

	public static void Create_Cache() {
		// The root uses mkdirs so any missing parents are created; it must run first because the
		// two subfolders below use mkdir, which only creates the last path element.
		File file = new File(sdroot);
		if (!file.exists()) {
			file.mkdirs();//如果目录不存在就创建之
		}

		File file1 = new File(Icon);
		if (!file1.exists()) {
			file1.mkdir();//如果目录不存在就创建之
		}

		File file2 = new File(Apps);
		if (!file2.exists()) {
			file2.mkdir();//如果目录不存在就创建之
		}
	}
//	返回内网地址加接口名
	public String getUrl(String methodStr){

		return ipStrLocal + methodStr ;

	}
}
