/*
 * Fills the dish menu rows with the name, the price per unit and a badge with how many of that
 * dish are selected, read from DishActivity.maps by dish id. Row views are recycled through a
 * ViewHolder stored as the view tag.
 */
package com.evsaria.orderdishapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.activity.DishActivity;
import com.evsaria.orderdishapp.bean.DishesInfo;
import com.evsaria.orderdishapp.bean.SelectedDishInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderDishesAdapter extends BaseAdapter {
	public final static String ACTION_NAME = "android.intent.refreshactivity";
	private LayoutInflater inflater = null;
	DishesInfo currentDish = null;
	public ArrayList<DishesInfo> list;
	private Context context;

	public OrderDishesAdapter(Context context, ArrayList<DishesInfo> li) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = li;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list, but getItem and getView still index the list directly.
		return list == null ? 0 : list.size();
	}

	@Override
	public DishesInfo getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int p, View view, ViewGroup parent) {
		ViewHolder vh;
		if (null == view) {
			vh = new ViewHolder();
			view = inflater.inflate(R.layout.takingorders_item, null);
			vh.nameTv = (TextView) view.findViewById(R.id.orderes_item_name);
			vh.priceTv = (TextView) view.findViewById(R.id.orderes_item_price);
			vh.selectedTv = (TextView) view.findViewById(R.id.xuanzhong);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// currentDish is overwritten on every bind, so it only holds the most recently bound dish.
		currentDish = list.get(p);
		vh.nameTv.setText(currentDish.getName());
		vh.nameTv.setTag(currentDish.getTaste());
		vh.priceTv.setText(currentDish.getPrice() + "/"
				+ currentDish.getUnitCodename());

		// A missing entry or a count of zero or less hides the badge with INVISIBLE, which keeps
		// its layout space. Format 0.# drops a trailing zero, so 2.0 shows as 2 and 1.5 as 1.5.
		SelectedDishInfo map = DishActivity.maps.get(currentDish.getDishId());
		DecimalFormat df = new DecimalFormat("0.#");
		if (map != null && map.getCount() > 0.0) {
			vh.selectedTv.setVisibility(View.VISIBLE);
			vh.selectedTv.setText(df.format(map.getCount()));
		} else {
			vh.selectedTv.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	private class ViewHolder {
		TextView nameTv, priceTv, selectedTv;
	}

}
