/*
 * Shows the dishes picked so far with their name, taste, quantity and unit price, and lets each
 * row be removed after a confirmation dialog. Removing edits the same list the adapter holds,
 * redraws, and then sends an OrderDishRefreshAction broadcast for any receiver of that action.
 * setData swaps in another list and redraws.
 */
package com.evsaria.orderdishapp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.bean.SelectedDishInfo;
import com.evsaria.orderdishapp.tools.Tools;
import com.evsaria.orderdishapp.view.CustomDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * @ClassName: SelectListViewAdapter
 * @Description: 已选菜品listview的适配器
 * 
 */
public class SelectListViewAdapter extends BaseAdapter {

    private Context mcontext;
    private ArrayList<SelectedDishInfo> selectList;

    public SelectListViewAdapter(Context context, ArrayList<SelectedDishInfo> list) {
        this.mcontext = context;
        this.selectList = list;
    }

    /**
     * Replaces only the list reference and redraws; later removals change the new list, not the
     * old one.
     */
    public void setData(ArrayList<SelectedDishInfo> list) {
        this.selectList = list;
        this.notifyDataSetChanged();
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
        final SelectedDishInfo selectInfo = selectList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.selected_item, null);
        }
        TextView dish_name = (TextView) convertView.findViewById(R.id.dishtv_name);
        TextView dish_taste = (TextView) convertView.findViewById(R.id.dish_taste);
        TextView dish_fenshu = (TextView) convertView.findViewById(R.id.dish_fenshu);
        TextView dish_price = (TextView) convertView.findViewById(R.id.dish_price);
        Button bn_delete = (Button) convertView.findViewById(R.id.button_delete);
        // A new listener is set on every bind so that it captures this row's position and dish; a
        // recycled button drops the listener from its previous row.
        bn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown only when Tools.isFastDoubleClick() returns false.
                if (!Tools.isFastDoubleClick()) {
                    CustomDialog.Builder ab = new CustomDialog.Builder(mcontext);
                    ab.setTitle(selectInfo.getName());
                    ab.setMessage("是否不要了？");
                    ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removal uses the position captured at bind time, and
                            // notifyDataSetChanged redraws before the broadcast is sent. The
                            // holder of this list loses the item too, because it is the same
                            // object.
                            selectList.remove(position);
                            notifyDataSetChanged();
                            Intent mIntent = new Intent("OrderDishRefreshAction");
                            mcontext.sendBroadcast(mIntent);
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
                    ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
                    ab.create().show();
                }
            }
        });
        dish_name.setText(selectInfo.getName());
        dish_taste.setText(selectInfo.getTaste());
        dish_taste.setTag(selectInfo.getKouwei());
        // Format 0.# shows 2.0 as 2 and 1.5 as 1.5; the unformatted count is kept as the view tag.
        DecimalFormat df = new DecimalFormat("0.#");
        dish_fenshu.setText(df.format(selectInfo.getCount()) + selectInfo.getUnitCodename());
        dish_fenshu.setTag(selectInfo.getCount());

        dish_price.setText(selectInfo.getPrice() + "/" + selectInfo.getUnitCodename());

        return convertView;
    }

}
