/*
 * Creates a plain dialog with the MyDialog style for callers that supply their own content.
 */
package com.evsaria.orderdishapp.view;

import android.app.Dialog;
import android.content.Context;

import com.evsaria.orderdishapp.R;

/**
 * 样式为 MyDialog 的对话框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, R.style.MyDialog);
	}
}
