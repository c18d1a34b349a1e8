/*
 * Returns the Wi-Fi MAC address with colons removed and whitespace trimmed. It returns an empty
 * string when the Wi-Fi service, the connection info or the address is missing.
 */
package com.evsaria.orderdishapp.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class GetMac {

	public static String getMac(Context mContext){
		StringBuilder sb = new StringBuilder();	
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();

		String macStr = "";
		if (info != null) {
			String mac = info.getMacAddress();
			// For example, "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
			macStr = (mac == null ? "" : mac.replace(":", "").trim());
			
			sb.append(macStr);
		}
		String mac = sb.toString();		
		System.out.println("mac:"+mac);	
		return mac;
		
	}
}
