/*
 * Builds a themed dialog from a custom layout. The caller sets the title, an optional message, an
 * optional extra view and up to two buttons on Builder, then calls create. create inflates the
 * layout and fills the title. It hides the message view when no message was given and appends the
 * content view into the content container. It also shows each button only if it has text. Button
 * clicks go to the given listener with BUTTON_POSITIVE or BUTTON_NEGATIVE. The dialog is not
 * closed automatically, so each listener must dismiss or cancel it itself, as
 * Tools.createExitDialog does.
 */
package com.evsaria.orderdishapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.orderdishapp.R;

/**
 * 自定义对话框：标题、消息或内容视图，以及确定与取消按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter stores a value and returns the same Builder for chaining. Nothing is inflated
	 * until create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Each create call builds a new dialog and a new layout, so one Builder can produce
			// several dialogs.
			final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_diaolog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			TextView messageView = (TextView) layout.findViewById(R.id.message);
			// A null message removes the view from the layout with GONE. An empty string still
			// shows an empty line.
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			// The extra view is added after anything already in the content container. A view that
			// already has a parent cannot be added here.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView);
			}
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Hides the button entirely when text is null, so a dialog built without buttons shows
		 * none. Otherwise it wires the click to the listener.
		 */
		private void bindButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener leaves the button visible but doing nothing, and the dialog
					// stays open.
					if (listener != null) {
						// The constant passed lets one listener tell which button was pressed.
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
