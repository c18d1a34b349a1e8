/*
 * Formats the current local time as text, second precision, with a new formatter on each call.
 */
package com.evsaria.orderdishapp.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetTime {

	/**
	 * 当前日期与时间
	 */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
