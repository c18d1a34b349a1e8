/*
 * A quantity picker that inflates the dialog_item layout: a number box, a unit label, and plus and
 * minus buttons. setJiajianOnclick must be called once the view is built, or the buttons do
 * nothing. Each click reads the box, treating an empty box as 0, and steps the value by one. Minus
 * stops at 0. Plus stops at 9 when the unit label reads "两".
 */
package com.evsaria.orderdishapp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.orderdishapp.R;

public class DiaItemView extends LinearLayout {

	private Context mContext;
	private TextView unit;
	private EditText dialog_num;
	private Button btn_jia, btn_jian;
	/**
	 * Scratch value shared by both listeners; it only holds the number from the most recent click.
	 */
	private int n;

	public DiaItemView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public DiaItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		// Attaching to this view is what lets the findViewById calls below find the child widgets.
		LayoutInflater.from(mContext).inflate(R.layout.dialog_item, this, true);
		dialog_num = (EditText) findViewById(R.id.dialog_num);
		unit = (TextView) findViewById(R.id.unit);
		btn_jia = (Button) findViewById(R.id.dialog_jia);
		btn_jian = (Button) findViewById(R.id.dialog_jian);

	}

	public void setTextView(String text) {
		unit.setText(text);

	}

	public EditText getEditText() {
		return dialog_num;

	}

	public void setEditText(String text) {
		dialog_num.setText(text);

	}

	/**
	 * Both listeners edit the same number box; the clicked view's id decides the direction.
	 */
	public void setJiajianOnclick() {
		btn_jia.setOnClickListener(new JiajianOnclick(dialog_num));
		btn_jian.setOnClickListener(new JiajianOnclick(dialog_num));
	}

	class JiajianOnclick implements View.OnClickListener {

		private EditText t;

		JiajianOnclick(EditText v) {
			t = v;
		}

		@Override
		public void onClick(View v) {
			// An emptied box counts from 0.
			if (TextUtils.isEmpty(t.getText().toString())) {
				t.setText("0");
			}

			switch (v.getId()) {
			case R.id.dialog_jian:
				// parseInt throws NumberFormatException if the box is not a whole number.
				n = Integer.parseInt(t.getText().toString());

				// Floors at zero: "0" stays "0", "3" becomes "2".
				if (n > 0) {
					n--;
				}
				t.setText("" + n);

				break;
			case R.id.dialog_jia:

				// Looks up the unit label through the clicked button's parent, so the label must
				// sit in the same parent as the plus button.
				TextView unitTV = (TextView) ((View) v.getParent())
						.findViewById(R.id.unit);
				if (unitTV.getText().toString().equals("两")) {
					// Caps the count for "两": 8 steps to 9, and once the box holds 9 or more
					// further presses leave it unchanged.
					if (Integer.parseInt(t.getText().toString()) > 8) {
						break;
					}
				}
				n = Integer.parseInt(t.getText().toString());
				n++;
				t.setText("" + n);
				break;
			}
		}

	}

}
