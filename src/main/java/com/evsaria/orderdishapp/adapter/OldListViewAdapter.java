/*
 * Binds each already-ordered dish to an oldselected_item row showing its name, taste, price per
 * unit, the ordered quantity with any returned amount in red, and an operation label picked by
 * operate type. It reads the caller's list by reference, so the owner's changes show after
 * notifyDataSetChanged.
 */
package com.evsaria.orderdishapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.bean.OldSelectedDishInfo;

import java.util.ArrayList;

/**
 * @ClassName: OldListViewAdapter
 * @Description: 已点菜品listview的适配器
 * 
 */
public class OldListViewAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<OldSelectedDishInfo> selectList;
	private TextView removeCount;
	private Button oldButton;
	private int selectedIndex = 3;
	private OldSelectedDishInfo olddish;
	private final String[] arrayReason = { "上菜过慢", "菜品重复", "点错菜品", "其他原因" };
	// 退菜数量
	private int removeQ = 1;

	public OldListViewAdapter(Context context,
			ArrayList<OldSelectedDishInfo> list) {
		this.mcontext = context;
		this.selectList = list;
	}

	@Override
	public int getCount() {
		return selectList.size();
	}

	@Override
	public Object getItem(int index) {
		return selectList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OldSelectedDishInfo selectInfo = selectList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.oldselected_item, null);
		}
		// No holder is stored, so the child views are looked up again on every bind; a recycled
		// convertView only saves the inflation.
		TextView dish_name = (TextView) convertView.findViewById(R.id.old_name);
		TextView dish_taste = (TextView) convertView
				.findViewById(R.id.old_taste);
		TextView dish_price = (TextView) convertView
				.findViewById(R.id.old_price);
		TextView dish_fenshu = (TextView) convertView
				.findViewById(R.id.old_fenshu);

		TextView operateText = (TextView) convertView
				.findViewById(R.id.button_tui);

		dish_name.setText(selectInfo.getName());
		dish_taste.setText(selectInfo.getTaste());
		dish_taste.setTag(selectInfo.getKouwei());

		String foodunitsStr;
		String removeFoodunitsStr;
		// A dish count num of exactly 1.0 shows the food units text for both the quantity and the
		// returned part. Otherwise the count and the removed count each get the unit code name
		// appended, so count 3, removed 1 and unit X give 3X and -1X.
		if (selectInfo.getDishCountNum() == 1.0) {
			foodunitsStr = selectInfo.getFoodUnits();
			removeFoodunitsStr = foodunitsStr;
		} else {
			foodunitsStr = selectInfo.getCount() + selectInfo.getUnitCodename();
			removeFoodunitsStr = selectInfo.getRemoveCount()
					+ selectInfo.getUnitCodename();
		}

		// A positive removed count appends the removed text in red, with a leading minus, through
		// an HTML font tag.
		if (selectInfo.getRemoveCount() > 0) {
			dish_fenshu.setText(Html.fromHtml(foodunitsStr
					+ "<font color=\"#ff0000\">-" + removeFoodunitsStr
					+ "</font>"));
		} else {
			dish_fenshu.setText(foodunitsStr);
		}

		dish_price.setText(selectInfo.getPrice() + "/"
				+ selectInfo.getUnitCodename());

		// Types 0 to 3 set the label and its visibility; any other value leaves whatever text and
		// visibility the recycled row had last.
		switch (selectInfo.getOperateType()) {
		case 0:
			operateText.setVisibility(View.GONE);
			break;
		case 1:
			operateText.setText("退");
			operateText.setVisibility(View.VISIBLE);
			break;
		case 2:
			operateText.setText("催");
			operateText.setVisibility(View.VISIBLE);
			break;
		case 3:
			operateText.setText("转");
			operateText.setVisibility(View.VISIBLE);
			break;
		}
		return convertView;
	}

}
