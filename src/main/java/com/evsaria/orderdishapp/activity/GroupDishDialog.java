/*
 * Lets the user pick the dishes, and a taste for each, that make up one set meal, then hands the
 * edited SelectedDishInfo back to the caller. The meal arrives as the SELECT_DISH extra. When its
 * count is zero, GetData reads the groups from DBHelper; otherwise the lists stored in it earlier
 * are reused. Both sources give one flat list in which each group's title entry, a GroupDishInfo
 * without a dish id, comes before that group's dishes, and DishGroupAdapter draws titles and
 * dishes as two view types. Choices live in the isChose flags of that shared list, which the
 * adapter, reset and the completeness check all read and write.
 */
package com.evsaria.orderdishapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.bean.GroupDishInfo;
import com.evsaria.orderdishapp.bean.GroupDishTypeInfo;
import com.evsaria.orderdishapp.bean.SelectedDishInfo;
import com.evsaria.orderdishapp.db.DBHelper;
import com.evsaria.orderdishapp.view.FlowRadioGroup;

import java.util.ArrayList;

/**
 * 套餐菜品对话框
 */
public class GroupDishDialog extends BaseActivity implements View.OnClickListener {
    private ListView lvDishList;
    private Button btnOk, btnReset, btnCancel, btnAdd, btnReduce;
    /**
     * Reassigned by GetData to the database result, so the adapter is built only after loading
     * ends.
     */
    private ArrayList<GroupDishTypeInfo> listGroupDishTypeInfos;
    /**
     * Shared with the adapter; holds title entries and dish entries interleaved, and its isChose
     * flags are the selections.
     */
    private ArrayList<GroupDishInfo> listGroupDishInfos;
    private DishGroupAdapter adapter;
    private Context context;
    /**
     * Passed in and handed back; its count is the number of sets ordered, kept as a double but
     * shown as an int, and it also carries the lists between openings.
     */
    private SelectedDishInfo info;
    private TextView tvDishGroupName, tvDishNumber;
    /**
     * Set only when groups are loaded from the database.
     */
    private String dishId;
    private DBHelper db;

    /**
     * Must run before initData, which writes to the list and the two text views found here.
     */
    private void initView() {
        lvDishList = (ListView) findViewById(R.id.lv_dish);
        btnOk = (Button) findViewById(R.id.ok);
        btnReset = (Button) findViewById(R.id.reset);
        btnCancel = (Button) findViewById(R.id.cancel);
        btnAdd = (Button) findViewById(R.id.plus);
        btnReduce = (Button) findViewById(R.id.reduce);
        tvDishGroupName = (TextView) findViewById(R.id.dish_group_name);
        tvDishNumber = (TextView) findViewById(R.id.dish_number);
        db = new DBHelper(this);
        btnOk.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnReduce.setOnClickListener(this);
    }

    /**
     * A positive count means the meal was edited before and carries its lists, so they are shown
     * again with the selections intact. Otherwise the count starts at 1 and the groups load
     * asynchronously, leaving the list empty until GetData finishes. A count brought back to 0 by
     * reduce or reset therefore drops earlier choices the next time the dialog opens.
     */
    private void initData() {
        if (info.getCount() > 0) {
            listGroupDishInfos = info.getListGroupDishInfos();
            listGroupDishTypeInfos = info.getListGroupDishTypeInfos();
            adapter = new DishGroupAdapter(context, listGroupDishInfos, listGroupDishTypeInfos);
            lvDishList.setAdapter(adapter);
        } else {
            listGroupDishTypeInfos = new ArrayList<>();
            listGroupDishInfos = new ArrayList<>();
            dishId = String.valueOf(info.getId());
            info.setCount(1);
            new GetData().execute();
        }

        tvDishGroupName.setText(info.getName());
        tvDishNumber.setText(String.valueOf((int) info.getCount()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_group);
        context = this;
        // Without a SelectedDishInfo under this key, initData fails on a null info.
        info = (SelectedDishInfo) getIntent().getSerializableExtra("SELECT_DISH");
        initView();
        initData();
    }


    /**
     * Compares the total number of dishes all groups require with the number of chosen dish
     * entries, title entries excluded. The check covers the whole meal rather than each group;
     * clickView enforces the per-group limits. For example, groups needing 1 and 2 dishes require
     * exactly 3 chosen dishes.
     */
    public boolean isDishEnough() {
        int numberDish = 0;
        for (int m = 0; m < listGroupDishTypeInfos.size(); m++) {
            numberDish += listGroupDishTypeInfos.get(m).getNeedChooseNum();
        }
        int choiceDishNumber = 0;
        for (int n = 0; n < listGroupDishInfos.size(); n++) {
            if (listGroupDishInfos.get(n).getGroupDishId() != null
                    && !listGroupDishInfos.get(n).getGroupDishId().equals("")
                    && listGroupDishInfos.get(n).isChose()) {
                choiceDishNumber++;
            }
        }
        return numberDish == choiceDishNumber;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reduce:
                // Stops at 0, so the quantity never goes negative.
                double dishNumber = info.getCount();
                if (dishNumber > 0) {
                    info.setCount(--dishNumber);
                    tvDishNumber.setText(String.valueOf((int) dishNumber));
                }
                break;
            case R.id.plus:
                dishNumber = info.getCount();
                // After initData the count is never negative, so this always increments.
                if (dishNumber > -1) {
                    info.setCount(++dishNumber);
                    tvDishNumber.setText(String.valueOf((int) dishNumber));
                }
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.reset:
                // Clears every selection, including groups marked automatically, and sets the
                // quantity to 0; automatically marked groups are chosen again when their title
                // rows are next drawn.
                for (int i = 0; i < listGroupDishInfos.size(); i++) {
                    listGroupDishInfos.get(i).setChose(false);
                }
                info.setCount(0);
                tvDishNumber.setText(String.valueOf(0));
                // The adapter exists only once the groups have loaded.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.ok:
                // Stays open with a toast until the totals match. On success it writes the current
                // lists into info and returns it under the same extra key with result code 101.
                if (!isDishEnough()) {
                    Toast.makeText(GroupDishDialog.this, "套餐菜品没有选够，请继续添加菜品", Toast.LENGTH_LONG).show();
                    break;
                }
                info.setListGroupDishInfos(listGroupDishInfos);
                info.setListGroupDishTypeInfos(listGroupDishTypeInfos);
                Intent intent = new Intent();
                intent.putExtra("SELECT_DISH", info);
                setResult(101, intent);
                finish();
                break;
        }
    }

    /**
     * One row per list entry: entries with a null or empty dish id are group titles, and the rest
     * are selectable dishes.
     */
    class DishGroupAdapter extends BaseAdapter {

        /**
         * View type ids must stay below the 2 returned by getViewTypeCount so ListView recycles
         * each kind of row separately.
         */
        private final static int DISHS = 1;
        private final static int GROUP_TITLE = 0;
        private Context mContext;
        private ArrayList<GroupDishInfo> groupDishInfos;
        ArrayList<GroupDishTypeInfo> groupDishTypeInfos;

        public DishGroupAdapter(Context mContext, ArrayList<GroupDishInfo> groupDishInfos, ArrayList<GroupDishTypeInfo> groupDishTypeInfos) {
            this.mContext = mContext;
            this.groupDishInfos = groupDishInfos;
            this.groupDishTypeInfos = groupDishTypeInfos;
        }

        @Override
        public int getCount() {
            return groupDishInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (groupDishInfos.get(position).getGroupDishId() != null && !groupDishInfos.get(position).getGroupDishId().equals("")) {
                return DISHS;
            } else {
                return GROUP_TITLE;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case GROUP_TITLE:
                    // Title rows are inflated anew on every call instead of reusing convertView.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_dish_group_title, null);
                    TextView viewGroupName = (TextView) convertView.findViewById(R.id.dish_group_title);
                    TextView viewGroupNumber = (TextView) convertView.findViewById(R.id.dish_group_total_number);
                    TextView viewGroupChooseNumber = (TextView) convertView.findViewById(R.id.dish_group_choose);
                    GroupDishInfo info = groupDishInfos.get(position);
                    // For title entries, GetData stored the group's total dish count in
                    // groupDishNum and the number to choose, as text, in groupDishTastes. When
                    // they are equal, e.g. 2 of 2, every dish in the group is required, so all are
                    // marked chosen here and the title says the choice is fixed. This marking
                    // happens only when the title row is bound.
                    if (info.getGroupDishNum() == Integer.parseInt(info.getGroupDishTastes())) {
                        for (int i = 0; i < groupDishInfos.size(); i++) {
                            if (info.getGroupId().equals(groupDishInfos.get(i).getGroupId())
                                    && groupDishInfos.get(i).getGroupDishId() != null
                                    && !groupDishInfos.get(i).getGroupDishId().equals("")) {
                                groupDishInfos.get(i).setChose(true);
                            }
                        }
                        viewGroupNumber.setText("(已选且不可更改)");
                        viewGroupChooseNumber.setText("已选" + info.getGroupDishNum() + "份");
                    } else {
                        // Otherwise counts the chosen dishes of this group for the "chosen" label,
                        // next to the number that may be chosen.
                        int number = 0;
                        for (int i = 0; i < listGroupDishInfos.size(); i++) {
                            if (info.getGroupId() != null && info.getGroupId().equals(listGroupDishInfos.get(i).getGroupId()) && listGroupDishInfos.get(i).isChose()) {
                                number++;
                            }
                        }
                        viewGroupNumber.setText("(可选" + info.getGroupDishTastes() + "份)");
                        viewGroupChooseNumber.setText("已选" + number + "份");
                    }
                    viewGroupName.setText(info.getGroupDishName());
                    break;
                case DISHS:
                    final ViewHolder vh;
                    // The recycled row may have shown another dish, so clickView must reset
                    // everything it binds.
                    if (convertView == null) {
                        vh = new ViewHolder();
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_dish_group, null);
                        vh.dishName = (TextView) convertView.findViewById(R.id.dish_name);
                        vh.dishCheckBox = (CheckBox) convertView.findViewById(R.id.dish_check_box);
                        vh.dishTastes = (FlowRadioGroup) convertView.findViewById(R.id.radio_group);
                        convertView.setTag(vh);
                    } else {
                        vh = (ViewHolder) convertView.getTag();
                    }
                    GroupDishInfo info1 = groupDishInfos.get(position);
                    vh.dishName.setText(info1.getGroupDishName() + "X" + info1.getGroupDishNum());
                    clickView(convertView, position, vh.dishCheckBox, vh.dishTastes);
                    break;
            }
            // Padding is applied to both row types.
            convertView.setPadding((int) getResources().getDimension(R.dimen.dimen_10), 0, (int) getResources().getDimension(R.dimen.dimen_15), 0);
            return convertView;
        }

        /**
         * Binds a dish row: rebuilds the taste buttons, shows the selection, toggles it on click,
         * and enables or disables the row according to the group's limit.
         */
        private void clickView(View view, final int position, CheckBox checkBox, FlowRadioGroup radioGroupTastes) {
            // Radio buttons are rebuilt on every bind because recycled rows still hold the
            // previous row's tastes, even for a dish without tastes. The tastes are a
            // comma-separated list.
            radioGroupTastes.removeAllViews();
            if (groupDishInfos.get(position).getGroupDishTastes() != null && !groupDishInfos.get(position).getGroupDishTastes().equals("")) {
                String[] tasteArray = groupDishInfos.get(position).getGroupDishTastes().split(",");
                for (int i = 0; i < tasteArray.length; i++) {

                    final RadioButton radioButton = new RadioButton(context);
                    radioButton.setText(tasteArray[i]);
                    radioButton.setTextColor(Color.BLACK);
                    radioButton.setTextSize(14);
                    Drawable drawable = getResources().getDrawable(R.drawable.checkbox_selector3);
                    radioButton.setButtonDrawable(drawable);
                    radioGroupTastes.addView(radioButton);
                    // The saved taste is checked before the listener is attached, so restoring it
                    // does not go through the listener.
                    if (groupDishInfos.get(position).getTastes() != null && radioButton.getText().equals(groupDishInfos.get(position).getTastes())) {
                        radioButton.setChecked(true);
                    }
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Only checking a button stores a taste; unchecking never clears it,
                            // so a dish keeps its earlier or null taste until another is picked.
                            if (isChecked) {
                                groupDishInfos.get(position).setTastes(radioButton.getText().toString());
                            }
                        }
                    });
                }
            }
            // The background colour and the check box both mirror isChose; the whole row, not the
            // check box, handles the toggle.
            if (groupDishInfos.get(position).isChose()) {
                view.setBackgroundResource(R.color.lightgoldenrodyellow);
                checkBox.setChecked(true);
            } else {
                view.setBackgroundResource(R.color.white);
                checkBox.setChecked(false);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only flips the flag; notifyDataSetChanged redraws every row, so the title
                    // counts and the other rows' enabled state follow.
                    if (!groupDishInfos.get(position).isChose()) {
                        groupDishInfos.get(position).setChose(true);
                    } else {
                        groupDishInfos.get(position).setChose(false);
                    }
                    notifyDataSetChanged();
                }
            });

            // max is the group's required number, taken from the first type with the same group
            // id, or 0 if none matches; number counts the chosen dishes of the group, this one
            // included.
            int max = 0, number = 0;
            for (int i = 0; i < groupDishTypeInfos.size(); i++) {
                if (groupDishInfos.get(position).getGroupId().equals(groupDishTypeInfos.get(i).getGroupId())) {
                    max = groupDishTypeInfos.get(i).getNeedChooseNum();
                    break;
                }
            }
            for (int m = 0; m < groupDishInfos.size(); m++) {
                if (groupDishInfos.get(position).getGroupId().equals(groupDishInfos.get(m).getGroupId()) && groupDishInfos.get(m).isChose()) {
                    number++;
                }
            }
            // When the group is full, e.g. max 2 and number 2 so 2 < 3, unchosen dishes are
            // disabled while chosen ones stay enabled so they can be deselected.
            if (max < number + 1) {
                if (!groupDishInfos.get(position).isChose()) {
                    view.setEnabled(false);
                } else {
                    view.setEnabled(true);
                }
            } else {
                view.setEnabled(true);
            }
        }

        class ViewHolder {
            TextView dishName;
            CheckBox dishCheckBox;
            FlowRadioGroup dishTastes;
        }
    }

    /**
     * Loads the meal's groups off the main thread and passes each group to the main thread through
     * publishProgress.
     */
    class GetData extends AsyncTask<Void, ArrayList<GroupDishInfo>, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // The old lists are emptied and the type list is replaced by the query result.
            listGroupDishTypeInfos.clear();
            listGroupDishInfos.clear();
            listGroupDishTypeInfos = (ArrayList<GroupDishTypeInfo>) db.getGroupDishType(dishId);
            if (listGroupDishTypeInfos != null && listGroupDishTypeInfos.size() > 0) {
                for (int i = 0; i < listGroupDishTypeInfos.size(); i++) {
                    ArrayList<GroupDishInfo> dishInfos = (ArrayList<GroupDishInfo>) db.getGroupDish(listGroupDishTypeInfos.get(i).getGroupId());
                    // A title entry without a dish id goes in front of each group's dishes; it
                    // reuses groupDishNum for the group's total and groupDishTastes for the number
                    // needed as text, which getView parses back.
                    GroupDishInfo info = new GroupDishInfo();
                    info.setGroupDishName(listGroupDishTypeInfos.get(i).getGroupName());
                    info.setGroupId(listGroupDishTypeInfos.get(i).getGroupId());
                    info.setGroupDishNum(listGroupDishTypeInfos.get(i).getTotalNum());
                    info.setGroupDishTastes(String.valueOf(listGroupDishTypeInfos.get(i).getNeedChooseNum()));
                    dishInfos.add(0, info);
                    publishProgress(dishInfos);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ArrayList<GroupDishInfo>... dishInfos) {
            super.onProgressUpdate(dishInfos);
            // Appending here keeps changes to the shared list on the main thread and keeps each
            // title directly before its dishes.
            listGroupDishInfos.addAll(dishInfos[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is created only after loading ends and receives the reassigned type
            // list.
            adapter = new DishGroupAdapter(context, listGroupDishInfos, listGroupDishTypeInfos);
            lvDishList.setAdapter(adapter);
        }
    }
}
