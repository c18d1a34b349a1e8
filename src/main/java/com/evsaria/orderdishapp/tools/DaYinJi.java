/*
 * Prints an urge-dish slip on the given network printer (a heading, the table number and the
 * current time between rules), then closes the printer.
 */
package com.evsaria.orderdishapp.tools;

import com.evsaria.util.NetworkPrinter;
import com.evsaria.util.TextAlign;

public class DaYinJi {

	public static void dayin(String string, NetworkPrinter printer) {
		printer.println("----------------------");
		printer.println("催菜", 3, true,
				TextAlign.CENTER);
		printer.println("桌号：" + string, 2);
		printer.println(GetTime.getTime(), 2);
		printer.println("----------------------");
		printer.close();
	}
}
