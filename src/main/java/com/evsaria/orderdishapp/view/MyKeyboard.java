/*
 * An on-screen digit keypad that types into a TextView supplied by the caller. Only the
 * constructor that takes attributes inflates the my_keyboard layout and attaches one shared
 * listener to all twelve keys. setEdit must be called before any key press to choose the target,
 * and the three-argument form also names the user and password fields and the login button. Digits
 * are appended, delete removes the last character, and the login key forwards a click to the
 * supplied login button. In user/password mode, once the user field grows past three characters,
 * typing moves to the password field and the two field backgrounds swap.
 */
package com.evsaria.orderdishapp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.orderdishapp.R;

/**
 * 自定义键盘
 * 
 */
public class MyKeyboard extends LinearLayout {

	/**
	 * Inflates nothing, so the keys are never created or wired through this constructor.
	 */
	public MyKeyboard(Context context) {
		super(context);

	}

	public MyKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skips inflation in the layout editor preview, where the keys are not needed.
		if (!isInEditMode()) {
			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.my_keyboard, this);
			b0 = (Button) findViewById(R.id.my_key_0);
			b1 = (Button) findViewById(R.id.my_key_1);
			b2 = (Button) findViewById(R.id.my_key_2);
			b3 = (Button) findViewById(R.id.my_key_3);
			b4 = (Button) findViewById(R.id.my_key_4);
			b5 = (Button) findViewById(R.id.my_key_5);
			b6 = (Button) findViewById(R.id.my_key_6);
			b7 = (Button) findViewById(R.id.my_key_7);
			b8 = (Button) findViewById(R.id.my_key_8);
			b9 = (Button) findViewById(R.id.my_key_9);
			delate = (Button) findViewById(R.id.my_key_d);
			login = (Button) findViewById(R.id.my_key_login);

			b0.setOnClickListener(click);
			b1.setOnClickListener(click);
			b2.setOnClickListener(click);
			b3.setOnClickListener(click);
			b4.setOnClickListener(click);
			b5.setOnClickListener(click);
			b6.setOnClickListener(click);
			b7.setOnClickListener(click);
			b8.setOnClickListener(click);
			b9.setOnClickListener(click);
			delate.setOnClickListener(click);
			login.setOnClickListener(click);

		}

	}

	/**
	 * One listener for every key. It maps the key id to a token in num, then either fires login,
	 * trims the text, or appends a digit.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_key_0:
				num = "0";
				break;
			case R.id.my_key_1:
				num = "1";
				break;
			case R.id.my_key_2:
				num = "2";
				break;
			case R.id.my_key_3:
				num = "3";
				break;
			case R.id.my_key_4:
				num = "4";
				break;
			case R.id.my_key_5:
				num = "5";
				break;
			case R.id.my_key_6:
				num = "6";
				break;
			case R.id.my_key_7:
				num = "7";
				break;
			case R.id.my_key_8:
				num = "8";
				break;
			case R.id.my_key_9:
				num = "9";
				break;
			case R.id.my_key_d:
				num = "delete";
				break;
			case R.id.my_key_login:
				num = "login";
				break;
			}
			// Relies on the three-argument setEdit, since that is the only place loginBtn is set.
			if (num.equals("login")) {
				loginBtn.callOnClick();
			} else {
				String str = text.getText().toString();
				if (num.equals("delete")) {
					// Delete on an empty field leaves it untouched.
					if (str.length() > 0) {
						str = str.substring(0, str.length() - 1);
						text.setText(str);
					}
				} else {
					text.setText(str + num);
					// With user as the target, "123" plus "4" gives "1234", length 4 > 3, so later
					// digits go to psd.
					if (user == text && (str + num).length() > 3) {
						if (user == text) {
							text = psd;
							psd.setBackgroundResource(R.drawable.login_input_pre);
							user.setBackgroundResource(R.drawable.login_input);
						} else {
							text = user;
							user.setBackgroundResource(R.drawable.login_input_pre);
							psd.setBackgroundResource(R.drawable.login_input);
						}
					}
				}
			}

		}
	};

	/**
	 * The field that keystrokes currently edit; it changes when typing moves from user to psd.
	 */
	TextView text;
	TextView user;
	TextView psd;
	Button loginBtn;
	String num;
	boolean isPsd;

	Button b0, b1, b2, b3, b4, b5, b6, b7, b8, b9, delate, login;

	/**
	 * 设置文本显示,用户名以及密码
	 * 
	 * @param user
	 * @param psd
	 */
	public void setEdit(TextView user, TextView psd, Button loginBtn) {
		// Always resets typing to the user field, so each call starts from the user field.
		this.user = user;
		this.psd = psd;
		text = user;
		this.loginBtn = loginBtn;
	}

	/**
	 * 设置文本显示
	 */
	public void setEdit(TextView edit) {
		// Leaves user unset, so the automatic move to the password field never fires in this mode.
		text = edit;
	}

}
