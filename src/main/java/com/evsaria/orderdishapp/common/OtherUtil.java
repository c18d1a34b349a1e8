/*
 * Provides a string emptiness test and one app-wide progress dialog, kept in static fields that
 * creatPD and stopPD share.
 */
package com.evsaria.orderdishapp.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

public class OtherUtil {

	/**
	 * 检查字符串是否为空
	 * 
	 * @param str
	 * @return 为空: true 不为空 : false
	 * 
	 */
	public static boolean isNullOrEmpty(String str) {
		if (TextUtils.isEmpty(str)) {
			return true;
		} else if (str == null) {
			return true;
		} else if (str.length() == 0) {
			return true;
		} else if (str.equals("null")) {
			// The literal text "null" also counts as empty, so "null" gives true while " " gives
			// false.
			return true;
		} else {
			return false;
		}
	}

	public static ProgressDialog pd;
	public static boolean isRun = false;
	public static int stopPDCount = 0;
	public static int stopCount = 0;

	public static void creatPD(Context context, String text) {

		// isRun allows only one dialog at a time; later calls are ignored until stopPD dismisses
		// it.
		if (!isRun) {
			pd = ProgressDialog.show(context, "提示", text);
			isRun = true;
		}

	}

	public static void creatPD(Context context) {
		if (!isRun) {
			pd = ProgressDialog.show(context, "提示", "加载中...");
			isRun = true;
		}

	}

	public static void stopPD() {
		if (pd != null) {
			stopCount++;
			// With stopPDCount left at 0, the first call dismisses; if a caller sets it to 3, only
			// the third stopPD does.
			if (stopCount >= stopPDCount) {
				pd.dismiss();
				// Dropped once dismissed, so the screen it was shown on can be freed.
				pd = null;
				isRun = false;
				stopPDCount = 0;
				stopCount = 0;
			}
		}

	}


}
