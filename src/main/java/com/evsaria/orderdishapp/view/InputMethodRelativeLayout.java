/*
 * Watches its own size to detect the soft keyboard opening or closing. A height change with an
 * unchanged width is reported to one listener, with shown true when the height shrank.
 */
package com.evsaria.orderdishapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 软键盘弹出（高度变小）或收起时通知监听者
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	/**
	 * shown is true when the keyboard appeared; w and h are the new size.
	 */
	public interface OnSizeChangedListenner {
		void onSizeChange(boolean shown, int w, int h);
	}

	private OnSizeChangedListenner listenner;

	public InputMethodRelativeLayout(Context context) {
		super(context);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner listenner) {
		this.listenner = listenner;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 宽度不变、高度变化才是软键盘的显示或隐藏；首次布局（oldh 为 0）不算
		if (listenner != null && w == oldw && oldh != 0 && h != oldh) {
			// Example: a change from 1200 to 700 high reports shown = true, and a change back to
			// 1200 reports false.
			listenner.onSizeChange(h < oldh, w, h);
		}
	}
}
