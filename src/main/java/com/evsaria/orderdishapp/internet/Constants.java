/*
 * App-wide keys and shared session values. It holds broadcast action names, preference and Bundle
 * keys, and the logged-in operator's details. The final strings act as fixed keys that senders and
 * receivers must match exactly. The non-final statics are process-wide state that any class can
 * change, and they reset when the process restarts.
 */
package com.evsaria.orderdishapp.internet;

public class Constants {
	/**
	 * Broadcast senders and receivers must use these exact strings to reach one another.
	 */
	public static final String ACTION_NAME = "OrderDishRefreshAction";
	public static final String ACTION_NAMED="OrderDishRefreshActionDelet";
	public static final String TAG="OrderDish";

	public static final String SHARE_CHEAK="sharecheak";
	public static final String LOGIN_CHEAK="islogin";
	public static final String PASSWORD_CHEAK="ispassword";
	public static final String NAME="NAME";
	public static final String PWD="PWD";
	public static final String SHANGHU_ID = "shanghu_id";
	/**
	 * Mutable and not saved to disk, so it goes back to false whenever the app process is
	 * restarted.
	 */
	public static boolean isLogin=false;
	public static final String USER_NAME="USERNAME";
	public static final String BUNLER_TAG="bunderfromorderdishes";
	public static final String BUNLER_DESKID="bunder_deskid";
	public static final String BUNLER_DESKNAME="bunder_deskNAME";
	/**
	 * 传递选中菜品
	 */
	public static final String selectDish="SELECT_DISH";
	/**
	 * 菜品的dishId
	 */
	public static final String dishId="DISH_ID";
	/**
	 * 真实姓名
	 */
	public static String realName = "";
	/**
	 * 管理员id
	 */
	public static String managerId = "";
	/**
	 * 判断是否是店长
	 */
	public static int isManger = 0;
}
