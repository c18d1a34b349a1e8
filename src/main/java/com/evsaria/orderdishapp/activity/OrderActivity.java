/*
 * Lets staff review and submit dishes for one or more tables. Newly picked dishes arrive as intent
 * extras and are appended to the static newSelectList. For an existing order (relOrderId not 0),
 * its lines are fetched into the static oldSelectList, where each can be marked for retreat,
 * urging or a table move. Sending either places a new order through orderDish or fires up to three
 * reviseDish requests, and pendingRevises counts them so the button returns only after the last
 * reply. Retreat needs a permission that Login can borrow from another account, which then submits
 * the retreat.
 */
package com.evsaria.orderdishapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.adapter.OldListViewAdapter;
import com.evsaria.orderdishapp.adapter.SelectListViewAdapter;
import com.evsaria.orderdishapp.api.ApiParam;
import com.evsaria.orderdishapp.api.RequestAction;
import com.evsaria.orderdishapp.bean.DesksInfo;
import com.evsaria.orderdishapp.bean.GroupDishInfo;
import com.evsaria.orderdishapp.bean.GroupDishTypeInfo;
import com.evsaria.orderdishapp.bean.OldSelectedDishInfo;
import com.evsaria.orderdishapp.bean.SelectedDishInfo;
import com.evsaria.orderdishapp.bean.TableDishInfo;
import com.evsaria.orderdishapp.bean.TaskInfo;
import com.evsaria.orderdishapp.common.OtherUtil;
import com.evsaria.orderdishapp.internet.Constants;
import com.evsaria.orderdishapp.view.CustomDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单界面
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Send button. It is disabled while a submit is in flight, and every early return of the send
     * path and the request callbacks turn it back on.
     */
    private Button commit;
    /**
     * Latest batch of picked dishes read from an intent; it is static and is only read to copy its
     * items into newSelectList.
     */
    private static ArrayList<SelectedDishInfo> selectList;
    private OldListViewAdapter oldAdapter;
    /**
     * Static, like addListView and the two header labels, so the static
     * setListViewHeightBasedOnChildren, refreshNew and refreshOld can reach them without an
     * instance; every onCreate overwrites them.
     */
    private static ListView oldListView;
    private static ListView addListView;
    private SelectListViewAdapter adapter;
    /**
     * Count labels inside the retreat and table-move dialogs; the shared click listener writes
     * removeQ and changeQ into them.
     */
    private TextView removeCount, changeCount;
    /**
     * Old order line last clicked; dialogOnclick, both quantity dialogs, the click listener and
     * Login's reply all act on it.
     */
    private OldSelectedDishInfo oldSelectedinfo;
    // 选中的退菜理由
    private int selectedIndex;
    private static TextView oldDishTv, newDishTv;
    // 所有参与的菜单
    public static ArrayList<SelectedDishInfo> newSelectList = new ArrayList<>();
    /**
     * Lines already on the existing order as last fetched by getOldList. Each carries an
     * operateType of 0 (none), 1 (retreat), 2 (urge) or 3 (table move), plus a removeCount.
     */
    public static ArrayList<OldSelectedDishInfo> oldSelectList = new ArrayList<>();
    /**
     * Id of the existing order, or 0 for a new one. It picks the revise path over the new-order
     * path, and a -1 reply in orderDish replaces it.
     */
    private int relOrderId;
    /**
     * Quantities chosen in the retreat and table-move dialogs; the click listener keeps each
     * between 1 and the line's count.
     */
    private int removeQ, changeQ;
    private TableDishInfo tableDishInfo;
    private Context context;
    // 退菜的理由
    private final String[] arrayReason = {"上菜过慢", "菜品重复", "点错菜品", "其他原因"};
    /**
     * Shows the total written by countTotalAndSetView.
     */
    private TextView tvAllPrice;
    //所有价格
    private double allMoney = 0;
    //所有桌号，拼接
    private String deskNames = "";
    //所有桌号的id
    private String deskIds = "";
    /**
     * Reason button currently highlighted; each reason tap greys it before highlighting the new
     * one. retreatDishDialog presets it to the tui_other button.
     */
    private Button oldButton;
    /**
     * Progress dialog that is shown only while Login's request runs.
     */
    private ProgressDialog mdialog;
    // 订单号
    private String orderCode;
    /**
     * Operation chosen for the old lines: -1 when none, 0 or 1 for retreat (0 when the chooser was
     * confirmed without a tap), 2 for urge and 3 for table move.
     */
    private int firstOperateType = -1;
    /**
     * Choice in orderDish's existing-order dialog: -1 until tapped, 0 for merge and 1 for add.
     */
    private int addOrMerge = -1;
    /**
     * Merge flag passed to the order request; it is read from the intent and set to 1 when the
     * user picks merge.
     */
    private int isMerge = 0;
    /**
     * Tables of this order. onCreate joins their ids and names, so ids 3 and 7 become 3,7. The
     * list must be in the intent, since the loop reads its size.
     */
    private List<DesksInfo> desksInfos;
    /**
     * Lines marked for a table move, refilled on each send. A non-empty list diverts the send to
     * TableActivity instead of submitting anything.
     */
    private ArrayList<OldSelectedDishInfo> changeInfos = new ArrayList<OldSelectedDishInfo>();
    /**
     * Reset to Constants.isManger on every send, so a permission borrowed through Login lasts only
     * until the next submit.
     */
    private int retreatPower = Constants.isManger;//是否为超级管理员 如果是超级管理跳过输入密码进行退菜流程
    private String haveRetreatPowerUserId;//拥有退菜权限的用户id
    private String haveRetreatPowerUserName;//拥有退菜权限的用户名称
    /**
     * In reviseDish, decides whose name and id submit a retreat: true uses the logged-in user,
     * false uses the account entered in Login.
     */
    private boolean retreatPowerForLoginUser = false;//退菜权限是当前用户
    private int pendingRevises = 0;//尚未应答的reviseDish请求数
    /**
     * Holds the saved login. onCreate copies its manager_id into Constants.managerId, and the send
     * path requires that value to be non-empty.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order);

        // Registered before any view exists, and onDestroy unregisters it. The receiver recomputes
        // the total and resizes the new-dish list.
        registerBroadCastReceiver();
        context = this;
        // Extras read here are selectList (may be null), deskList, relOrderId (0 means a new
        // order), orderCodeStr, isMerge and tableDishInfo.
        selectList = (ArrayList<SelectedDishInfo>) getIntent()
                .getSerializableExtra("selectList");
        desksInfos = (ArrayList<DesksInfo>) getIntent()
                .getSerializableExtra("deskList");
        relOrderId = getIntent().getIntExtra("relOrderId", 0);
        Log.v("relOrderId:", relOrderId + "");
        orderCode = getIntent().getStringExtra("orderCodeStr");
        isMerge = getIntent().getIntExtra("isMerge", 0);
        // Passed unchanged to the new-order request.
        tableDishInfo = (TableDishInfo) getIntent().getSerializableExtra(
                "tableDishInfo");
        sharedPreferences = context.getSharedPreferences("sharecheak",
                MODE_PRIVATE);
        // Reloads the logged-in id from storage; an empty value later blocks sending with an
        // expired-login toast.
        Constants.managerId = sharedPreferences.getString("manager_id", "");
        // A separator goes before every entry but the first, so there is no trailing comma; a
        // single table yields just its id and name.
        for (int i = 0; i < desksInfos.size(); i++) {
            if (i != 0) {
                deskIds += ",";
                deskNames += ",";
            }
            deskIds += desksInfos.get(i).getDeskId();
            deskNames += desksInfos.get(i).getName();
        }

        newDishTv = (TextView) findViewById(R.id.new_dish_tv);
        oldDishTv = (TextView) findViewById(R.id.old_dish_tv);
        commit = (Button) findViewById(R.id.send_order_btn);
        commit.setOnClickListener(this);
        findViewById(R.id.add_dish_btn).setOnClickListener(this);
        findViewById(R.id.order_back).setOnClickListener(this);
        TextView zuohao = (TextView) findViewById(R.id.order_zuohao);
        zuohao.setText(deskNames);
        tvAllPrice = (TextView) findViewById(R.id.textView1);
        addListView = (ListView) findViewById(R.id.listView1);
        oldListView = (ListView) findViewById(R.id.listView2);

        // Items are appended, not replaced, so dishes already in the static list stay. The adapter
        // is then rebuilt over the whole list.
        if (selectList != null) {
            newDishTv.setVisibility(View.VISIBLE);
            addListView.setVisibility(View.VISIBLE);
            for (SelectedDishInfo d : selectList) {
                newSelectList.add(d);
            }
            adapter = new SelectListViewAdapter(this, newSelectList);
            addListView.setAdapter(adapter);
            // Sizes the list to show all its rows, or hides the list and its header when it is
            // empty.
            setListViewHeightBasedOnChildren(addListView, 0);
        } else {
            newDishTv.setVisibility(View.GONE);
            addListView.setVisibility(View.GONE);
        }
        // Only an existing order has old lines. When oldSelectList is still empty here, sizing
        // hides the header until getOldList's reply calls refreshOld with data.
        if (relOrderId != 0) {
            oldAdapter = new OldListViewAdapter(this, oldSelectList);
            oldListView.setAdapter(oldAdapter);
            oldListView.setOnItemClickListener(this);
            setListViewHeightBasedOnChildren(oldListView, 1);
            getOldList();
        } else {
            oldDishTv.setVisibility(View.GONE);
        }
        // The total covers the new dishes at once; old lines join it when their fetch returns.
        countTotalAndSetView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Repeats onCreate's list setup for a reused instance. The new batch is appended,
        // relOrderId keeps its value, and the old lines are refetched. The refetch clears every
        // mark, because parseDish builds each line with operateType 0.
        selectList = (ArrayList<SelectedDishInfo>) intent
                .getSerializableExtra("selectList");
        if (selectList != null) {
            newDishTv.setVisibility(View.VISIBLE);
            addListView.setVisibility(View.VISIBLE);
            for (SelectedDishInfo d : selectList) {
                newSelectList.add(d);
            }
            adapter = new SelectListViewAdapter(this, newSelectList);
            addListView.setAdapter(adapter);
            setListViewHeightBasedOnChildren(addListView, 0);
        } else {
            newDishTv.setVisibility(View.GONE);
            addListView.setVisibility(View.GONE);
        }
        if (relOrderId != 0) {
            oldAdapter = new OldListViewAdapter(this, oldSelectList);
            oldListView.setAdapter(oldAdapter);
            oldListView.setOnItemClickListener(this);
            setListViewHeightBasedOnChildren(oldListView, 1);
            getOldList();
        } else {
            oldDishTv.setVisibility(View.GONE);
        }
        countTotalAndSetView();
        super.onNewIntent(intent);
    }

    /**
     * 旧菜的列表项被点击后，根据opertateType弹出不同的布局
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Scans all old lines. The last line with an operation wins, so firstOperateType ends as
        // that line's type, or -1 when no line is marked.
        firstOperateType = -1;
        for (int i = 0; i < oldSelectList.size(); i++) {
            if (oldSelectList.get(i).getOperateType() != 0) {
                firstOperateType = oldSelectList.get(i).getOperateType();
            }
        }
        oldSelectedinfo = oldSelectList.get(position);
        // 如果不是未操作，直接改变顶上的操作图标，并重新计算金额，刷新adapter
        if (oldSelectedinfo.getOperateType() != 0) {
            // Unmarking restores the blank reason and zero removeCount that parseDish gives, so
            // the total again counts the line's full quantity.
            oldSelectedinfo.setOperateType(0);
            oldSelectedinfo.setReason("");
            oldSelectedinfo.setRemoveCount(0);
            oldAdapter.notifyDataSetChanged();
            refreshOld();
            countTotalAndSetView();
            // Rescanned after the unmark, so once the last marked line is cleared, the next click
            // opens the chooser again.
            firstOperateType = -1;
            for (int i = 0; i < oldSelectList.size(); i++) {
                if (oldSelectList.get(i).getOperateType() != 0) {
                    firstOperateType = oldSelectList.get(i).getOperateType();
                }
            }
        } else {
            // The chooser appears only while no line is marked. After that, each click applies the
            // existing operation directly, so all marked lines share one kind of operation.
            if (firstOperateType < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(oldSelectList.get(position).getName());
                // Index 0 is preselected, but firstOperateType stays -1 until a tap; which + 1
                // maps retreat to 1 and urge to 2.
                final String[] items = {"退菜", "催菜"};
                builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        firstOperateType = which + 1;
                    }
                });
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An untouched chooser leaves -1, which becomes 0 here and so
                                // counts as retreat, the preselected item.
                                firstOperateType = firstOperateType < 0 ? 0 : firstOperateType;
                                if (firstOperateType == 0 || firstOperateType == 1) {
                                    // 0 means the retreat may go ahead: the logged-in user's own
                                    // right, or one granted by another account's login, whose id
                                    // then stays the submitter. Any other value requires that
                                    // login first.
                                    if (retreatPower == 0) {
                                        retreatPowerForLoginUser = Constants.isManger == 0;
                                        dialogOnclick(firstOperateType);
                                    } else {
                                        retreatPowerForLoginUser = false;
                                        // The permission is fetched first; if it is granted,
                                        // Login's reply opens the retreat dialog itself.
                                        getRetreatPower();
                                    }
                                } else {
                                    dialogOnclick(firstOperateType);
                                }
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                firstOperateType = -1;
                            }
                        });
                builder.create().show();
            } else {
                dialogOnclick(firstOperateType);
            }
        }
    }

    /**
     * Applies an operation to oldSelectedinfo. Types 0 and 1 open the retreat dialog, which sets
     * the mark on confirm, and 2 marks urge at once. Type 3 asks for a quantity when the line
     * holds more than 1 portion, otherwise it marks a move of 1 straight away. Other values do
     * nothing.
     */
    public void dialogOnclick(int i) {
        switch (i) {
            case 0:
            case 1:
                retreatDishDialog();
                break;
            case 2:
                oldSelectedinfo.setOperateType(2);
                oldAdapter.notifyDataSetChanged();
                break;
            case 3:
                if (oldSelectedinfo.getCount() > 1) {
                    changeTableDialog();
                } else {
                    oldSelectedinfo.setRemoveCount(1);
                    oldSelectedinfo.setOperateType(3);
                    oldAdapter.notifyDataSetChanged();
                    countTotalAndSetView();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For result code 102 this only logs the returned deskId and the clicked line's name; no
        // request is sent from here.
        if (resultCode == 102) {
            Log.i("12345", "888" + data.getIntExtra("deskId", 0));
            Log.i("12345", "888=" + oldSelectedinfo.getName());
        }
    }

    /**
     * Quantity picker for a table move. On confirm, changeQ is stored as removeCount with
     * operateType 3, so the total drops that many portions: moving 2 of 4 at 10.00 leaves 20.00
     * for the line.
     */
    public void changeTableDialog() {
        changeQ = 1;
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.change_dialog_view, null);

        contentView.findViewById(R.id.change_minus).setOnClickListener(click);
        contentView.findViewById(R.id.change_plus).setOnClickListener(click);
        // Kept in a field because the shared listener writes changeQ into it.
        changeCount = (TextView) contentView.findViewById(R.id.change_count);

        CustomDialog alertDialog = new CustomDialog.Builder(context)
                .setTitle("转台  " + oldSelectedinfo.getName())
                .setContentView(contentView)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oldSelectedinfo.setOperateType(3);
                        oldSelectedinfo.setRemoveCount(changeQ);
                        oldAdapter.notifyDataSetChanged();
                        countTotalAndSetView();
                        refreshOld();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 退菜的dialog
     */
    public void retreatDishDialog() {
        // Reset on every open so a previous dialog's count does not carry over.
        removeQ = 1;
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.tui_dialog_view, null);

        contentView.findViewById(R.id.tui_cuo).setOnClickListener(click);
        contentView.findViewById(R.id.tui_chong).setOnClickListener(click);
        contentView.findViewById(R.id.tui_man).setOnClickListener(click);
        contentView.findViewById(R.id.tui_other).setOnClickListener(click);
        Button tuiJia = (Button) contentView.findViewById(R.id.tui_jia);
        tuiJia.setOnClickListener(click);
        Button tuiJian = (Button) contentView.findViewById(R.id.tui_jian);
        tuiJian.setOnClickListener(click);
        oldButton = (Button) contentView.findViewById(R.id.tui_other);
        removeCount = (TextView) contentView.findViewById(R.id.tui_count);
        // A fractional quantity such as 1.5 cannot be stepped in whole portions. The buttons are
        // disabled and the full quantity is preset, so the whole line is retreated.
        if (oldSelectedinfo.getDishCountNum() != (int) oldSelectedinfo.getDishCountNum()) {
            tuiJia.setEnabled(false);
            tuiJian.setEnabled(false);
            removeCount.setText(oldSelectedinfo.getDishCountNum() + "");
        } else {
            tuiJia.setEnabled(true);
            tuiJian.setEnabled(true);
        }
        // Defaults to the last reason unless a reason button is tapped.
        selectedIndex = 3;

        CustomDialog alertDialog = new CustomDialog.Builder(context)
                .setTitle("退菜  " + oldSelectedinfo.getName())
                .setContentView(contentView)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm marks the line as a retreat and parses the count label as the
                        // quantity. The label's text, not removeQ itself, is what gets stored and
                        // later sent.
                        oldSelectedinfo.setOperateType(1);
                        oldSelectedinfo.setReason(arrayReason[selectedIndex]);
                        oldSelectedinfo.setRemoveCount(Double.parseDouble(
                                removeCount.getText().toString()));
                        oldAdapter.notifyDataSetChanged();
                        countTotalAndSetView();
                        refreshOld();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 获取退菜权限dialog
     */
    private void getRetreatPower() {
        // Asks for another account's name and password. An empty field stops with a toast before
        // any request; otherwise Login runs, the dialog closes, and Login's reply decides the
        // outcome.
        View retreatPowerView = LayoutInflater.from(context).inflate(
                R.layout.dialog_retreat_power, null);
        final EditText account = (EditText) retreatPowerView.findViewById(R.id.ed_account);
        final EditText pwd = (EditText) retreatPowerView.findViewById(R.id.ed_pwd);
        CustomDialog alertDialog = new CustomDialog
                .Builder(context)
                .setTitle("你没有退菜的权限，请登录有权限的账户暂时获取权限")
                .setContentView(retreatPowerView)
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = account.getText().toString();
                                String password = pwd.getText().toString();
                                if (name.equals("") || name == null) {
                                    Toast.makeText(OrderActivity.this, "对不起!用户名不能为空", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (password.equals("") || password == null) {
                                    Toast.makeText(OrderActivity.this, "对不起!密码不能为空", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Login(name, password);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Shared by the retreat and table-move dialogs. A reason tap greys the previous highlight,
     * reddens the tapped button and sets selectedIndex. Plus and minus step removeQ or changeQ
     * within 1 to the line's count and rewrite the label, so with a count of 3, removeQ goes 1, 2,
     * 3 and stops.
     */
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tui_cuo:
                    if (oldButton != null)
                        oldButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
                    oldButton = (Button) v;
                    v.setBackgroundColor(context.getResources().getColor(R.color.main_color_red));
                    selectedIndex = 2;
                    break;
                case R.id.tui_man:
                    if (oldButton != null)
                        oldButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
                    oldButton = (Button) v;
                    v.setBackgroundColor(context.getResources().getColor(R.color.main_color_red));
                    selectedIndex = 0;
                    break;
                case R.id.tui_chong:
                    if (oldButton != null)
                        oldButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
                    oldButton = (Button) v;
                    v.setBackgroundColor(context.getResources().getColor(R.color.main_color_red));
                    selectedIndex = 1;
                    break;
                case R.id.tui_other:
                    if (oldButton != null)
                        oldButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
                    oldButton = (Button) v;
                    v.setBackgroundColor(context.getResources().getColor(R.color.main_color_red));
                    selectedIndex = 3;
                    break;
                case R.id.tui_jia:
                    if (removeQ < oldSelectedinfo.getCount()) {
                        removeQ++;
                    }
                    removeCount.setText(removeQ + "");
                    break;
                case R.id.tui_jian:
                    if (removeQ > 1) {
                        removeQ--;
                    }
                    removeCount.setText(removeQ + "");
                    break;
                case R.id.change_plus:
                    if (changeQ < oldSelectedinfo.getCount()) {
                        changeQ++;
                    }
                    changeCount.setText(changeQ + "");
                    break;
                case R.id.change_minus:
                    if (changeQ > 1) {
                        changeQ--;
                    }
                    changeCount.setText(changeQ + "");
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Logs in the entered account only to read its rights. A code 1 reply stores managerRoot in
     * retreatPower and keeps the account's id and name for reviseDish. With managerRoot 0, it
     * continues through dialogOnclick with the pending choice, which opens the retreat dialog. Any
     * other code, or a denied account, only shows a toast.
     */
    public void Login(String userName, String pwd) {
        TaskInfo taskinfo = ApiParam.Login(userName, pwd, context);
        Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {
            @Override
            public void onStart() {
                // mdialog is created only here, so the other two callbacks rely on onStart having
                // run first.
                mdialog = new ProgressDialog(OrderActivity.this);
                mdialog.setMessage("正在获取权限，请稍后...");
                mdialog.setMax(100);
                mdialog.show();
            }

            @Override
            public void onClientError() {
                mdialog.dismiss();
            }

            @Override
            public void Response(JSONObject jsonobj) {
                mdialog.dismiss();
                try {
                    if (jsonobj.getInt("code") == 1) {
                        JSONObject job = jsonobj.getJSONObject("result");
                        retreatPower = job.getInt("managerRoot");
                        haveRetreatPowerUserId = job.getString("managerId");
                        haveRetreatPowerUserName = job.getString("realName");
                        if (retreatPower == 0) {
                            dialogOnclick(firstOperateType);
                        } else {
                            Toast.makeText(OrderActivity.this, "该账户没有退菜权限，", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(OrderActivity.this, "获取权限失败，请重新尝试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更改listview的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView,
                                                        int oldOrNew) {
        // Sizes a list to show every row at once; oldOrNew 0 is the new-dish list and 1 the
        // old-order list. An empty or adapterless list hides its header (and the new list itself)
        // and keeps its height. Otherwise, each row is built and measured unconstrained. Three 60
        // px rows with 2 px dividers give 3 × 60 + 2 × 2 = 184.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() == 0) {
            if (oldOrNew == 0) {
                listView.setVisibility(View.GONE);
                newDishTv.setVisibility(View.GONE);
            }
            if (oldOrNew == 1) {
                oldDishTv.setVisibility(View.GONE);
            }
            return;
        } else {
            // Only the header is shown here; onCreate and onNewIntent make the new list itself
            // visible.
            if (oldOrNew == 0) {
                newDishTv.setVisibility(View.VISIBLE);
            }
            if (oldOrNew == 1) {
                oldDishTv.setVisibility(View.VISIBLE);
            }
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Two-decimal format for the add price, so 25 is sent as 25.00.
        DecimalFormat df = new DecimalFormat("0.00");
        switch (v.getId()) {
            case R.id.order_back:
                cancelDialog();
                break;
            case R.id.add_dish_btn:
                // 添加菜品
                Intent dishIntent = new Intent(this, DishActivity.class);
                // Passes the tables and the current order id. Picked dishes are read from a
                // selectList extra when an intent reaches onCreate or onNewIntent.
                dishIntent.putExtra("deskList", (Serializable) desksInfos);
                dishIntent.putExtra("relOrderId", relOrderId);
                startActivity(dishIntent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            // Sending needs the stored login id; when it is empty, a toast shows and nothing is
            // sent.
            case R.id.send_order_btn:
                // 提交菜品
                if (Constants.managerId.equals("")) {
                    Toast.makeText(this, "账户信息已过期，请重新登录...",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                retreatPower = Constants.isManger;//提交前先还原权限
                // The button is disabled to block double submits. Every early return and the
                // last pending request's callback re-enable it.
                commit.setEnabled(false);
                // For an existing order, old lines are split by their mark into retreat, urge and
                // move lists. The marks are 1 for retreat, 2 for urge and 3 for move, but
                // reviseDish takes -1 for retreat, 3 for urge and 1 for add.
                if (relOrderId != 0) {
                    ArrayList<OldSelectedDishInfo> moveInfos = new ArrayList<>();
                    ArrayList<OldSelectedDishInfo> urgeInfos = new ArrayList<>();
                    changeInfos.clear();
                    for (int i = 0; i < oldSelectList.size(); i++) {
                        if (oldSelectList.get(i).getOperateType() == 1) {
                            moveInfos.add(oldSelectList.get(i));
                        }
                        if (oldSelectList.get(i).getOperateType() == 2) {
                            urgeInfos.add(oldSelectList.get(i));
                        }
                        if (oldSelectList.get(i).getOperateType() == 3) {
                            changeInfos.add(oldSelectList.get(i));
                        }
                    }
                    if (changeInfos.size() > 0) {//转台
                        // Any move mark diverts the whole send. TableActivity opens with request
                        // code 101, the button comes back, and retreat, urge and add stay unsent
                        // this time.
                        Intent intent = new Intent(context, TableActivity.class);
                        intent.putExtra("isDishChange", true);
                        startActivityForResult(intent, 101);
                        commit.setEnabled(true);
                        break;
                    } else {
                        if ((newSelectList.size() == 0 && moveInfos.size() == 0 && urgeInfos
                                .size() == 0)) {
                            // Reached only when there is no new dish, no retreat and no urge,
                            // since move marks were handled above.
                            Toast.makeText(this, "菜单没有变化!", Toast.LENGTH_SHORT).show();
                            commit.setEnabled(true);
                            return;
                        }
                    }
                    // 退菜列表
                    if (moveInfos.size() != 0) {
                        // Each retreat entry carries the menu dish id, the order line id (newId)
                        // and the quantity as text, so a removeCount of 2 is sent as 2.0.
                        JSONArray jsonArray = new JSONArray();
                        for (OldSelectedDishInfo d : moveInfos) {
                            JSONObject jsonObject = new JSONObject();
                            // The array put is the try's last step, so a dish whose fields fail to
                            // serialize is left out while the rest are still sent.
                            try {
                                jsonObject.put("dishId", d.getId());
                                jsonObject.put("tastes", d.getTaste());
                                jsonObject.put("reason", d.getReason());
                                jsonObject.put("id", d.getNewId());
                                jsonObject.put("nums", d.getRemoveCount() + "");
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // -1 marks a retreat, so reviseDish picks the submitter from the retreat
                        // permission.
                        reviseDish(jsonArray, "", -1);
                    }
                    // 催菜列表
                    if (urgeInfos.size() != 0) {
                        JSONArray jsonArray = new JSONArray();
                        for (OldSelectedDishInfo d : urgeInfos) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("dishId", d.getId());
                                // Urge entries use the key taste, where the other lists use
                                // tastes.
                                jsonObject.put("taste", d.getTaste());
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // 3 is the request code for urge, unlike the list mark 2.
                        reviseDish(jsonArray, "", 3);
                    }

                    // 加菜列表
                    if (newSelectList.size() > 0) {
                        // countAll sums only this batch's price times count, so the add request
                        // carries the new dishes' price rather than allMoney.
                        double countAll = 0;
                        JSONArray jsonArray = new JSONArray();
                        for (SelectedDishInfo d : newSelectList) {
                            double count = d.getCount();
                            countAll += (d.getPrice() * count);
                            String num_str = count + "";
                            // For a finite count, the double's text always holds a dot, so the
                            // unit list alone decides. A single unit sends a whole number (2.0
                            // becomes 2), while several comma-separated units keep the decimal,
                            // such as 1.5.
                            String[] arr = d.getUnitsNameByCode().split("[,]");
                            if (num_str.contains(".") && arr.length > 1) {
                            } else if (num_str.contains(".") && arr.length == 1) {
                                num_str = ((int) count) + "";
                            }
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("dishId", d.getId());
                                jsonObject.put("tastes", d.getTaste());
                                jsonObject.put("nums", num_str);
                                Log.v("DishType----", d.getDishType() + "");
                                // For a set meal (dishType 1), each group type becomes one
                                // comboGroups entry holding that group's chosen dishes with a
                                // non-empty groupDishId. A group with nothing chosen still appears
                                // with an empty groupDishes list, and tastes get two trailing
                                // spaces.
                                if (d.getDishType() == 1) {// 是套餐
                                    ArrayList<GroupDishInfo> listGroupDishInfos = d
                                            .getListGroupDishInfos();
                                    ArrayList<GroupDishTypeInfo> listDishTypeInfos = d
                                            .getListGroupDishTypeInfos();
                                    JSONArray comboGroups = new JSONArray();
                                    for (int i = 0; i < listDishTypeInfos.size(); i++) {
                                        JSONObject objects = new JSONObject();
                                        String groupId = listDishTypeInfos.get(i)
                                                .getGroupId();
                                        objects.put("groupId", groupId);
                                        JSONArray arrs = new JSONArray();
                                        for (int j = 0; j < listGroupDishInfos
                                                .size(); j++) {
                                            if (listGroupDishInfos.get(j)
                                                            .getGroupDishId() != null
                                                    && !listGroupDishInfos.get(j)
                                                    .getGroupDishId().equals("")) {
                                                if (listGroupDishInfos.get(j)
                                                                .getGroupId()
                                                                .equals(groupId)
                                                        && listGroupDishInfos.get(j)
                                                        .isChose()) {
                                                    JSONObject object4 = new JSONObject();
                                                    object4.put(
                                                            "groupDishId",
                                                            listGroupDishInfos.get(j)
                                                                    .getGroupDishId());
                                                    object4.put(
                                                            "groupDishName",
                                                            listGroupDishInfos.get(j)
                                                                    .getGroupDishName());
                                                    object4.put("groupDishNum",
                                                            listGroupDishInfos
                                                                    .get(j)
                                                                    .getGroupDishNum());
                                                    object4.put(
                                                            "groupDishUnitName",
                                                            listGroupDishInfos
                                                                    .get(j)
                                                                    .getGroupDishUnitName());
                                                    object4.put(
                                                            "groupDishTastes",
                                                            listGroupDishInfos
                                                                    .get(j)
                                                                    .getTastes()
                                                                    + "  ");
                                                    arrs.put(object4);
                                                }
                                            }
                                        }
                                        objects.put("groupDishes", arrs);
                                        comboGroups.put(objects);
                                    }
                                    jsonObject.put("comboGroups", comboGroups);
                                    Log.v("comboGroups", comboGroups.toString());
                                }
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // 1 is the add code; a success reply empties newSelectList.
                        reviseDish(jsonArray, df.format(countAll), 1);
                    }
                } else {
                    // 下单
                    if (newSelectList.size() == 0) {
                        Toast.makeText(this, "请选择菜单...", Toast.LENGTH_SHORT).show();
                        commit.setEnabled(true);
                    } else {
                        // A new order sends more fields per dish than an add: the quantity twice
                        // (dish_number and nums), the unit code and names, the current time in
                        // milliseconds, and the unit price as text.
                        JSONArray jsonArray = new JSONArray();
                        for (SelectedDishInfo d : newSelectList) {
                            double count = d.getCount();
                            String num_str = count + "";
                            String[] arr = d.getUnitsNameByCode().split(",");
                            if (num_str.contains(".") && arr.length > 1) {
                            } else if (num_str.contains(".") && arr.length == 1) {
                                num_str = ((int) count) + "";
                            }

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("dishId", d.getId());
                                jsonObject.put("tastes", d.getTaste());
                                jsonObject.put("dish_number", num_str);
                                jsonObject.put("nums", num_str);
                                jsonObject.put("unitCodeName", d.getUnitCodename());
                                jsonObject.put("foodUnits", d.getUnitsNameByCode());
                                jsonObject.put("timeMillis", System.currentTimeMillis());
                                jsonObject.put("price", d.getPrice() + "");

                                Log.v("DishType----", d.getDishType() + "");
                                // Builds the same set-meal grouping as the add branch.
                                if (d.getDishType() == 1) {// 是套餐
                                    ArrayList<GroupDishInfo> listGroupDishInfos = d
                                            .getListGroupDishInfos();
                                    ArrayList<GroupDishTypeInfo> listDishTypeInfos = d
                                            .getListGroupDishTypeInfos();
                                    JSONArray comboGroups = new JSONArray();
                                    for (int i = 0; i < listDishTypeInfos.size(); i++) {
                                        JSONObject objects = new JSONObject();
                                        String groupId = listDishTypeInfos.get(i)
                                                .getGroupId();
                                        objects.put("groupId", groupId);
                                        JSONArray arrs = new JSONArray();
                                        for (int j = 0; j < listGroupDishInfos
                                                .size(); j++) {
                                            if (listGroupDishInfos.get(j)
                                                            .getGroupDishId() != null
                                                    && !listGroupDishInfos.get(j)
                                                    .getGroupDishId().equals("")) {
                                                if (listGroupDishInfos.get(j)
                                                                .getGroupId()
                                                                .equals(groupId)
                                                        && listGroupDishInfos.get(j)
                                                        .isChose()) {
                                                    JSONObject object4 = new JSONObject();
                                                    object4.put(
                                                            "groupDishId",
                                                            listGroupDishInfos.get(j)
                                                                    .getGroupDishId());
                                                    object4.put(
                                                            "groupDishName",
                                                            listGroupDishInfos.get(j)
                                                                    .getGroupDishName());
                                                    object4.put("groupDishNum",
                                                            listGroupDishInfos
                                                                    .get(j)
                                                                    .getGroupDishNum());
                                                    object4.put(
                                                            "groupDishUnitName",
                                                            listGroupDishInfos
                                                                    .get(j)
                                                                    .getGroupDishUnitName());
                                                    object4.put(
                                                            "groupDishTastes",
                                                            listGroupDishInfos
                                                                    .get(j)
                                                                    .getTastes()
                                                                    + "  ");
                                                    arrs.put(object4);
                                                }
                                            }
                                        }
                                        objects.put("groupDishes", arrs);
                                        comboGroups.put(objects);
                                    }
                                    jsonObject.put("comboGroups", comboGroups);
                                    Log.v("comboGroups", comboGroups.toString());
                                }

                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The price is allMoney as last computed by countTotalAndSetView; it is
                        // not recomputed from this array.
                        orderDish(jsonArray, df.format(allMoney));
                    }
                }
                break;
        }
    }

    /**
     * operateType:
     * <p>
     * -1 退菜（按退菜权限选择提交人），1 加菜，3 催菜
     */
    public void reviseDish(JSONArray jsonArray, String price, int operateType) {
        // The branches differ only in the submitter's name and id. Adds, urges, and retreats by an
        // entitled logged-in user go under the logged-in user. A borrowed retreat goes under the
        // account entered in Login.
        TaskInfo taskInfo = null;
        if (operateType != -1) {//非退菜操作，以当前登录用户提交
            taskInfo = ApiParam.reviseDish(context, relOrderId, orderCode,
                    jsonArray, price, operateType, deskNames, Constants.realName, Constants.managerId);
        } else if (operateType == -1 && retreatPowerForLoginUser) {//登录用户有退菜权限调此方法
            taskInfo = ApiParam.reviseDish(context, relOrderId, orderCode,
                    jsonArray, price, operateType, deskNames, Constants.realName, Constants.managerId);
        } else if (operateType == -1 && !retreatPowerForLoginUser) {//前台登录用户没有退菜权限，后台输入用户有退菜权限调此方法
            taskInfo = ApiParam.reviseDish(context, relOrderId, orderCode,
                    jsonArray, price, operateType, deskNames, haveRetreatPowerUserName, haveRetreatPowerUserId);
        }
        // Counted before the request is issued; whichever callback ends that request decrements it
        // once.
        pendingRevises++;
        Request(taskInfo, new RequestAction.IJSONtoObjectUtil() {
            @Override
            public void onStart() {
                OtherUtil.creatPD(context, "正在提交");
            }

            @Override
            public void onClientError() {
                if (--pendingRevises == 0) {
                    commit.setEnabled(true);
                }
                OtherUtil.stopPD();
            }

            @Override
            public void Response(JSONObject jsonObject) {
                OtherUtil.stopPD();
                try {
                    int state = jsonObject.getInt("code");
                    if (state == 1) {
                        Toast.makeText(context, "成功", Toast.LENGTH_LONG).show();
                        // Only an add empties the new dishes. Every success refetches the old
                        // lines, which drops all marks because parseDish starts each line
                        // unmarked.
                        if (operateType == 1) {
                            newSelectList.clear();
                            adapter.notifyDataSetChanged();
                            setListViewHeightBasedOnChildren(addListView, 0);
                        }
                        getOldList();
                    } else {
                        Toast.makeText(context, "失败", Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    OtherUtil.stopPD();
                    e.printStackTrace();
                }
                // Up to three reviseDish requests can be in flight. The last response to arrive
                // re-enables the button, whatever its result.
                if (--pendingRevises == 0) {
                    commit.setEnabled(true);
                }

            }
        });
    }

    /**
     * 提交下单
     */
    public void orderDish(final JSONArray jsonArray, final String price) {
        // Places a new order for all tables with the merge flag. Codes 1 and 0 show a toast and
        // close the screen. Code -1 means a table already has an order; its id replaces relOrderId
        // before the user picks merge or add. Other codes only bring the button back.
        TaskInfo taskInfo = ApiParam.orderDish(context, deskIds, deskNames,
                jsonArray, price, tableDishInfo, isMerge);
        Request(taskInfo, new RequestAction.IJSONtoObjectUtil() {
            @Override
            public void onStart() {
                OtherUtil.creatPD(context, "正在提交");
            }

            @Override
            public void onClientError() {
                commit.setEnabled(true);
                OtherUtil.stopPD();
            }

            @Override
            public void Response(JSONObject jsonObject) {
                // Turned back on before the reply is inspected, since only one order request is in
                // flight here.
                commit.setEnabled(true);
                OtherUtil.stopPD();
                try {
                    int state = jsonObject.getInt("code");
                    // 1 开单成功 0开单失败 -1该桌已有订单，选择拼桌/加菜
                    if (state == 1) {
                        Toast.makeText(context, "成功", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    if (state == 0) {
                        Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    if (state == -1) {
                        addOrMerge = -1;
                        // Kept even if the dialog is cancelled, so the next send takes the
                        // existing-order path.
                        relOrderId = jsonObject.getInt("orderId");
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("该桌已有订单请选择以下操作");
                        final String[] items = {"拼桌", "加菜"};
                        builder.setSingleChoiceItems(items, 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        addOrMerge = which;
                                    }
                                });
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // addOrMerge stays -1 without a tap, so the preselected
                                        // merge is also the default. Merge resends the same dishes
                                        // and price with isMerge 1; add sends them to the existing
                                        // order through reviseDish with code 1.
                                        if (addOrMerge < 1) {
                                            isMerge = 1;
                                            orderDish(jsonArray, price);
                                        } else {
                                            reviseDish(jsonArray, price, 1);
                                        }
                                    }
                                });
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        builder.create().show();
                    }
                } catch (JSONException e) {
                    OtherUtil.stopPD();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static entry points that resize a list and its header without an instance; they use the list
     * views of the most recently created activity.
     */
    public static void refreshNew() {
        setListViewHeightBasedOnChildren(addListView, 0);
    }

    public static void refreshOld() {
        setListViewHeightBasedOnChildren(oldListView, 1);
    }

    //获取旧菜
    public void getOldList() {

        // On code 1, the parsed lines replace oldSelectList's contents in place, keeping the list
        // object the adapter was built with; the adapter is created here if missing. A parse error
        // empties the list and shows it empty, and any other code leaves the current lines.
        TaskInfo taskinfo = ApiParam.getOrderDetail(context, relOrderId,
                orderCode);

        Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {
            @Override
            public void onStart() {
                OtherUtil.creatPD(context, "正在加载");
            }

            @Override
            public void onClientError() {
                OtherUtil.stopPD();
            }

            @Override
            public void Response(JSONObject jsonobj) {
                OtherUtil.stopPD();
                try {
                    int state = jsonobj.getInt("code");
                    if (state == 1) {
                        // parseDish reparses the reply's text and checks the code again.
                        ArrayList<OldSelectedDishInfo> infos = parseDish(jsonobj
                                .toString());
                        oldSelectList.clear();
                        oldSelectList.addAll(infos);
                        if (oldAdapter == null) {
                            oldAdapter = new OldListViewAdapter(context,
                                    oldSelectList);
                            oldListView.setAdapter(oldAdapter);
                            oldListView.setOnItemClickListener(OrderActivity.this);
                        } else {
                            oldAdapter.notifyDataSetChanged();
                        }
                        refreshOld();
                        countTotalAndSetView();
                    } else {
                        Toast.makeText(context, "请求失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    OtherUtil.stopPD();
                    oldSelectList.clear();
                    if (oldAdapter == null) {
                        oldAdapter = new OldListViewAdapter(context,
                                oldSelectList);
                        oldListView.setAdapter(oldAdapter);
                        oldListView.setOnItemClickListener(OrderActivity.this);
                    } else {
                        oldAdapter.notifyDataSetChanged();
                    }
                    refreshOld();
                    countTotalAndSetView();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds one unmarked line for each entry of result.menu. Count and dishCountNum both come
     * from dishCountNum, id is the menu dish id and newId is the order line id. When the code is
     * not 1, an empty list is returned.
     */
    private ArrayList<OldSelectedDishInfo> parseDish(String json)
            throws JSONException {
        ArrayList<OldSelectedDishInfo> dishes = new ArrayList<OldSelectedDishInfo>();
        JSONObject jsonObject = new JSONObject(json);
        if (1 == (jsonObject.getInt("code"))) {
            JSONArray jsonArray = jsonObject.getJSONObject("result")
                    .getJSONArray("menu");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                OldSelectedDishInfo d = new OldSelectedDishInfo();
                d.setDishCountNum(obj.getDouble("dishCountNum"));
                d.setId(obj.getInt("menuId"));
                d.setName(obj.getString("menuName"));
                d.setTaste(obj.getString("remark"));
                d.setPrice(obj.getDouble("price"));
                d.setCount(obj.getDouble("dishCountNum"));
                d.setKouwei("");
                d.setOperateType(0);
                d.setButtonName("退菜");
                d.setReason("");
                d.setNewId(obj.getInt("id"));

                d.setUnitCodename(obj.getString("unitCodename"));
                d.setFoodUnits(obj.getString("foodUnits"));

                // The actual price is used only when the count reads as 1. getInt truncates, so
                // 1.5 also reads as 1, while 2 falls back to the plain price.
                d.setActualPrice(obj.getInt("dishCountNum") == 1 ? obj.getDouble("actualPrice") : obj.getDouble("price"));
                dishes.add(d);
            }
        }
        return dishes;
    }

    /**
     * Listens for the OrderDishRefreshAction broadcast while the activity lives; onDestroy removes
     * the receiver.
     */
    public void registerBroadCastReceiver() {
        // 动态注册广播接收器
        IntentFilter myIntentFilter = new IntentFilter();
        // 添加接收广播的类型
        myIntentFilter.addAction("OrderDishRefreshAction");
        // 注册广播接收器
        registerReceiver(mBroadcastReceiver, myIntentFilter);

    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the refresh broadcast, the total is recomputed and the new-dish list resized.
            if (intent.getAction().equals("OrderDishRefreshAction")) {
                countTotalAndSetView();
                OrderActivity.refreshNew();

            }
        }
    };

    /**
     * The total is the new dishes at price times count, plus the old lines at price times count
     * minus removeCount, so retreat and move marks both leave the total. A new dish at 12.50 × 2
     * and an old line at 30 × 3 with 1 retreated give 25 + 60, shown as 85.00.
     */
    public void countTotalAndSetView() {
        DecimalFormat df = new DecimalFormat("0.00");
        allMoney = 0;
        double c = 0;
        for (SelectedDishInfo newItem : newSelectList) {
            double co = newItem.getCount();
            allMoney += (newItem.getPrice() * co);
            if (newItem.getUnitsNameByCode().indexOf(",") != -1) {
                c++;
            } else {
                c += co;
            }
        }
        for (OldSelectedDishInfo item : oldSelectList) {
            double co = item.getCount() - item.getRemoveCount();
            allMoney += (item.getPrice() * (co));
            c += (item.getCount() - item.getRemoveCount());
        }
        tvAllPrice.setText("合计" + df.format(allMoney) + "元");
    }

    @Override
    protected void onDestroy() {
        // The lists are static, so they are emptied here; otherwise the next instance would start
        // with this one's dishes.
        oldSelectList.clear();
        newSelectList.clear();

        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Only the first back press of a hold is handled. It goes to the same confirmation as
            // the back button and is consumed.
            cancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回确认dialog
     */
    public void cancelDialog() {
        // Asks for confirmation only when unsent new dishes exist; marks on old lines alone leave
        // without asking. Leaving reopens TableActivity with CLEAR_TOP and finishes this screen,
        // whose onDestroy empties the shared lists.
        if (newSelectList.size() > 0) {
            CustomDialog.Builder ab = new CustomDialog.Builder(this);
            ab.setTitle("返回确认");
            ab.setMessage("是否要放弃本次点菜？");
            ab.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            dialog.dismiss();

                            Intent intent = new Intent(OrderActivity.this,
                                    TableActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.zoomin,
                                    R.anim.zoomout);
                        }
                    });
            ab.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });

            ab.create().show();
        } else {
            Intent intent = new Intent(OrderActivity.this,
                    TableActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.zoomin,
                    R.anim.zoomout);
        }
    }
}
