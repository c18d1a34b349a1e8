/*
 * Binds each table to a grid cell showing its name, a one-character state, its seat count and a
 * selection marker. The state text and background come from the use state and the order type.
 * refresh(list) swaps in another list, while refresh() only redraws after items were changed in
 * place.
 */
package com.evsaria.orderdishapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.entitys.DeskInfo;

import java.util.ArrayList;

public class SetTablesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private DeskInfo currentDesk = null;
	private ArrayList<DeskInfo> list;
	private Context context;

	public SetTablesAdapter(Context context, ArrayList<DeskInfo> lists) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = lists;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * clear() empties the list currently held, so the previous caller's list ends up empty.
	 * Passing that same list again keeps it as it is.
	 */
	public void refresh(ArrayList<DeskInfo> lists) {
		if (list != lists) {
			list.clear();
		}
		list = lists;
		this.notifyDataSetChanged();
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public DeskInfo getItem(int p) {
		return list.get(p);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int p, View view, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored, so nothing from a
		// previous row carries over.
		ViewHolder vh = new ViewHolder();
		View view1 = inflater.inflate(R.layout.reservations_gridview_item, null);
		vh.nameTv = (TextView) view1.findViewById(R.id.reservations_item_name);
		vh.nameTv.setTag(false);
		vh.uerStateTv = (TextView) view1.findViewById(R.id.tab_zhuangtai);
		vh.peoplesTv = (TextView) view1.findViewById(R.id.tab_renshu);
		vh.mainView = view1.findViewById(R.id.setbg);
		vh.select_view = view1.findViewById(R.id.select_view);
		view1.setTag(vh);

		currentDesk = getItem(p);
		String userstring;
		// Use state 1 with order type 1 gets the tab_ding colour and use state 1 with any other
		// order type gets tab_mang, both on the setbg child. Any other use state colours the whole
		// cell root with tab_kong instead.
		if (currentDesk.getUseState() == 1) {
			if (currentDesk.getRelOrderType() == 1) {
				userstring = "订";
				vh.mainView.setBackgroundColor(context.getResources()
						.getColor(R.color.tab_ding));
			} else {
				userstring = "忙";
				vh.mainView.setBackgroundColor(context.getResources()
						.getColor(R.color.tab_mang));
			}
		} else {
			view1.setBackgroundColor(context.getResources().getColor(
					R.color.tab_kong));
			userstring = "空";
		}
		vh.nameTv.setText(currentDesk.getName());
		vh.uerStateTv.setText(userstring);
		vh.peoplesTv.setText(currentDesk.getSeatnum() + "人");

		// isSelsect decides whether the select_view marker is shown or removed from the layout
		// with GONE.
		if (currentDesk.isSelsect()) {
			vh.select_view.setVisibility(View.VISIBLE);
		} else {
			vh.select_view.setVisibility(View.GONE);
		}

		return view1;
	}

	private class ViewHolder {
		TextView nameTv, uerStateTv, peoplesTv;
		View mainView, select_view;
	}

}
