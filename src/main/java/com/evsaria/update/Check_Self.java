/*
 * Checks for a newer app version. It asks the server's getversion.ashx through RequestAction, then
 * compares the answer's versionCode with the installed one. If the server's is higher, it offers a
 * dialog that opens the download url. A failed request, a bad answer or a failed package lookup
 * all end in onClientError. That method shows a toast only when showNewest is set, so background
 * checks stay silent.
 */
package com.evsaria.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.evsaria.orderdishapp.api.RequestAction;
import com.evsaria.orderdishapp.bean.TaskInfo;
import com.evsaria.orderdishapp.internet.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查：向点菜服务器询问最新版本，比已安装的 versionCode 新时提示下载
 */
public class Check_Self {
	private Context context;

	public Check_Self(Context context) {
		this.context = context;
	}

	/**
	 * @param isForce      没有调用者要求强制更新，不使用
	 * @param showNewest   没有新版本时提示已是最新
	 * @param from         发起检查的界面，不使用
	 */
	public void update(boolean isForce, final boolean showNewest, Class<?> from) {
		TaskInfo taskinfo = new TaskInfo();
		// The request carries no parameters, only the endpoint.
		taskinfo.setRequestAction(new Urls(context).getUrl("getversion.ashx"));
		new RequestAction(context).Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {
			@Override
			public void onStart() {
			}

			@Override
			public void onClientError() {
				// Errors are silent unless the user asked for the check.
				if (showNewest) {
					Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void Response(JSONObject jsonobj) {
				try {
					JSONObject result = jsonobj.getJSONObject("result");
					// versionCode is the integer build number, so the comparison is numeric, not
					// text.
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// Example: a server answer of 5 against an installed 4 shows the dialog; 4
					// against 4 falls through to the up-to-date toast.
					if (result.getInt("versionCode") > installed) {
						final String url = result.getString("url");
						new AlertDialog.Builder(context).setTitle("发现新版本")
								.setMessage("新版本 v" + result.getString("versionName") + "，是否下载？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Hands the url to whichever app can view it.
										context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									}
								}).setNegativeButton("取消", null).show();
					} else if (showNewest) {
						Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException | PackageManager.NameNotFoundException e) {
					// A missing "result", versionCode, url or versionName field throws
					// JSONException and ends here like a request that got no answer.
					onClientError();
				}
			}
		});
	}
}
