/*
 * Shows each taste string in a kouwei_gridview_item cell and reuses recycled cells; refresh()
 * redraws after the caller changes the shared list.
 */
package com.evsaria.orderdishapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaria.orderdishapp.R;

import java.util.ArrayList;

public class TasteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String currentTaste = null;
	private ArrayList<String> list;
	private Context context;

	public TasteAdapter(Context cc, ArrayList<String> li) {
		this.context = cc;
		this.inflater = LayoutInflater.from(cc);
		this.list = li;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public String getItem(int p) {
		return list.get(p);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int p, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.kouwei_gridview_item, null);
		}

		TextView name = (TextView) view.findViewById(R.id.kouwei_item_name);
		// The tag is reset to false on every bind, so a recycled cell does not keep the tag value
		// of the row it showed before.
		name.setTag(false);
		currentTaste = getItem(p);
		name.setText(currentTaste);

		return view;
	}

}
