/*
 * Holds static UI helpers shared by screens. One builds an animated loading dialog. One shows a
 * CustomDialog exit confirmation whose positive button finishes the given activity. One is a
 * process-wide double-click guard. The guard keeps one static timestamp, so clicks on any screen
 * count toward each other's 500 ms window.
 */
package com.evsaria.orderdishapp.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.view.CustomDialog;

public class Tools {

	/**
	 * Shared across every caller and starts at 0, so the first call returns false.
	 */
	private static long lastClickTime;

	/**
	 * 加载中对话框
	 */
	public static Dialog createLoadingDialog(Context context, String text, boolean cancelable) {
		// Inflated with no parent, so the dialog receives only the dialogview subtree as its
		// content.
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.load_animation));
		((TextView) view.findViewById(R.id.tipTextView)).setText(text);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(cancelable);
		// Uses the dialogview child of the inflated layout as the dialog's content.
		dialog.setContentView(view.findViewById(R.id.dialogview));
		return dialog;
	}

	/**
	 * 退出确认，确定后关闭该界面
	 */
	public static void createExitDialog(final Activity activity, String title, String message) {
		new CustomDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closes the dialog before finishing, so it is not left attached to a
						// finishing activity.
						dialog.dismiss();
						activity.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel also fires any cancel listener, unlike dismiss.
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * 500毫秒内再次点击为连击
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Example: clicks at 1000 and 1400 ms differ by 400, so the second is fast. A third at
		// 2000 differs by 600 and is not.
		boolean fast = time - lastClickTime < 500;
		// Updated on every call, fast or not, so a steady stream of taps 300 ms apart keeps
		// reporting true.
		lastClickTime = time;
		return fast;
	}
}
