/*
 * Shows the desks in a grid, lets the user select one or more, and starts ordering for them,
 * either continuing a desk's open order or starting a new one. Selections live in the static
 * deskid map, keyed by desk id with the desk name as value. The grid's click listener keeps that
 * map and each DeskInfo's selected flag in step, and the confirm and urge buttons read the map.
 * Desk lists come from the server through two AsyncTasks: one runs on every resume and the other
 * on refresh. Worker threads finish reservations, print urge slips and sync dishes into the local
 * database, then post numbered results to two handlers that dismiss the matching progress dialog
 * and show a toast. A popup menu in portrait, or fixed buttons in landscape, share one MyOnclick
 * listener for settings, logout, dish sync and desk refresh.
 */
package com.evsaria.orderdishapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.adapter.SetTablesAdapter;
import com.evsaria.orderdishapp.db.DBHelper;
import com.evsaria.orderdishapp.entitys.DeskInfo;
import com.evsaria.orderdishapp.bean.DesksInfo;
import com.evsaria.orderdishapp.bean.DishesInfo;
import com.evsaria.orderdishapp.bean.DishesTypeInfo;
import com.evsaria.orderdishapp.internet.GetData;
import com.evsaria.orderdishapp.internet.Urls;
import com.evsaria.orderdishapp.view.CustomDialog;
import com.evsaria.orderdishapp.tools.DaYinJi;
import com.evsaria.orderdishapp.tools.Tools;
import com.evsaria.update.Check_Self;
import com.evsaria.util.NetworkPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:SetTableActivity </p>
 * <p>Description: 选择桌号</p>
 *
 */

public class SetTableActivity extends Activity implements OnClickListener {

    private GridView mGridview = null;
    private SetTablesAdapter adapter = null;
    /**
     * Desks shown in the grid. Both AsyncTasks replace it as a whole rather than refilling it.
     * Item clicks index into it by grid position, so it must always be the list the grid is
     * showing.
     */
    private ArrayList<DeskInfo> list = new ArrayList<DeskInfo>();
    /**
     * Both task fields are set while a load runs and set back to null in their onPostExecute.
     */
    private AsyncDesk async;
    private AsyncDeskRefresh asyncRefresh;
    private Context context;
    private Button moreBtn, refreshBtn;
    private PopupWindow popupWindow;
    /**
     * Set to true only when confirm continues an existing order, and reset to false on every
     * resume.
     */
    public static Boolean isHave = false;
    private MyOnclick menuOnclickListener;

    private DBHelper dbHelper;
    private String dishClassifySync;
    /**
     * dialog is the refresh spinner, dialog1 the initial-load spinner and dialog2 the
     * reservation-finishing spinner. Each is nulled once dismissed, so later null checks skip a
     * second dismiss.
     */
    private Dialog dialog, dialog1;
    private ProgressDialog dialog2;
    private Button portRefreshBtn;
    private Runnable runnable;
    private Handler handler1;
    private SharedPreferences sharedPreferences;
    /**
     * Time in milliseconds of the last app update check, read from the setting_save preferences.
     */
    private long update_time;
    private SharedPreferences.Editor editor;
    /**
     * Time of the last accepted urge. It starts at 0, so the first press always passes the
     * 60-second limit.
     */
    private long urgeTime = 0;
    private Button urgeBtn;
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> deskid = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Order id that confirm continues. It is 0 when no order is being continued, and onResume sets
     * it back to 0.
     */
    public static int relorderId = 0;

    /**
     * Receives results from the worker threads by msg.what: 1 to 3 for finishing a reservation, 4
     * and 7 for refresh failures, 5 and 6 for urging.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Any result ends whichever spinner is waiting, no matter which worker sent it.
            if (dialog2 != null) {
                dialog2.cancel();
                dialog2.dismiss();
                dialog2 = null;
            }
            if (dialog != null) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            switch (msg.what) {
                // The reservation is finished, so the desks' states have changed. The old
                // selection is cleared and the desks are reloaded; msg.obj holds the server's
                // message.
                case 1:
                    Toast.makeText(SetTableActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    deskid.clear();
                    new AsyncDeskRefresh().execute();
                    break;
                case 2:
                    Toast.makeText(SetTableActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(SetTableActivity.this, "完成预订失败，返回的数据解析出错", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(SetTableActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                    break;
                case 5: // 催菜成功
                    Toast.makeText(SetTableActivity.this, "催菜成功", Toast.LENGTH_SHORT).show();
                    urgeBtn.setEnabled(true);
                    break;
                case 6: // 打印机不可用
                    Toast.makeText(SetTableActivity.this, "打印机不可用", Toast.LENGTH_SHORT).show();
                    urgeBtn.setEnabled(true);
                    break;
                case 7: // 刷新桌号失败
                    Toast.makeText(SetTableActivity.this, "刷新桌号失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablesxml);
        dbHelper = new DBHelper(this);
        context = this;
        // The selection map is static, so clearing it drops desks picked in an earlier instance of
        // this screen.
        deskid.clear();
        isHave = false;
        // Must run before the landscape branch below. That branch attaches menuOnclickListener,
        // which is only created inside initPopupWindow and would otherwise be null.
        initPopupWindow();

        long d = System.currentTimeMillis();
        sharedPreferences = getSharedPreferences("setting_save", Context.MODE_PRIVATE);
        update_time = sharedPreferences.getLong("save_time", 0);
        handler1 = new Handler();

        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. A fresh install reads 0, so the first
        // launch always checks. The new time is stored before the check is scheduled, so even a
        // failed check waits a full day before the next one.
        if ((d - update_time) > 24 * 60 * 60 * 1000) {
            editor = sharedPreferences.edit();
            editor.putLong("save_time", d);
            editor.commit();
            runnable = new Runnable() {
                @Override
                public void run() {
                    Check_Self update = new Check_Self(context);
                    update.update(false, false, SetTableActivity.class);

                }
            };
            // The update check starts 3 seconds after the screen is created.
            handler1.postDelayed(runnable, 3000);
        }

        moreBtn = (Button) findViewById(R.id.tab_more);
        // The landscape layout shows the menu entries as fixed views, so the more button is
        // hidden. In portrait, the same entries open in the popup.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            moreBtn.setVisibility(View.GONE);
            findViewById(R.id.setting).setOnClickListener(menuOnclickListener);
            findViewById(R.id.refurbish_desk).setOnClickListener(
                    menuOnclickListener);
            findViewById(R.id.refurbish_dish).setOnClickListener(
                    menuOnclickListener);
            findViewById(R.id.user_exit).setOnClickListener(menuOnclickListener);
        } else {
            moreBtn.setOnClickListener(this);
        }
        Button bt_ok = (Button) findViewById(R.id.confirm_11);
        bt_ok.setOnClickListener(this);

        // The urge button stays hidden until a desk is selected; the item click listener below
        // toggles its visibility.
        urgeBtn = (Button) findViewById(R.id.cuicai);
        urgeBtn.setOnClickListener(this);

        mGridview = (GridView) findViewById(R.id.table_gridview);
        adapter = new SetTablesAdapter(this, list);
        mGridview.setAdapter(adapter);
        mGridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                                    long arg3) {
                final DeskInfo deskInfo = list.get(position);
                final Boolean selected = deskInfo.isSelsect();
                // An unselected desk with relOrderType 1 is reserved, so a tap first asks whether
                // to finish the reservation, select the desk anyway, or back out. Any other
                // unselected desk is selected at once, and a selected desk is deselected.
                if (!selected) {
                    if (deskInfo.getRelOrderType() == 1) {
                        AlertDialog.Builder ab = new AlertDialog.Builder(SetTableActivity.this);
                        ab.setMessage(deskInfo.getRelUseTime() + " 起已被预订");
                        ab.setCancelable(true);
                        ab.setPositiveButton("完成预订", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog2 = new ProgressDialog(SetTableActivity.this);
                                dialog2.setMessage("更新中…");
                                dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                dialog2.setCancelable(false);
                                dialog2.show();
                                // The network call runs off the UI thread. Its result goes back
                                // through handler codes 1 (finished, reload), 2 (server refused,
                                // with its message) or 3 (unparsable reply).
                                new Thread() {
                                    public void run() {
                                        String json = new GetData(context).bookfinish(deskInfo.getRelOrderId());
                                        System.out.println("bookfinish:" + json);
                                        try {
                                            Message msg = handler.obtainMessage();
                                            JSONObject jobj = new JSONObject(json);
                                            if (1 == jobj.getInt("code")) {
                                                msg.what = 1;
                                                msg.obj = jobj.getString("msg");
                                                handler.sendMessage(msg);
                                            } else {
                                                msg.what = 2;
                                                msg.obj = jobj.getString("msg");
                                                handler.sendMessage(msg);
                                            }
                                        } catch (JSONException e) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 3;
                                            handler.sendMessage(msg);
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                                // dialog here is the alert passed to this click, not the refresh
                                // spinner field.
                                dialog.cancel();
                            }
                        });
                        ab.setNeutralButton("选中该桌", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This choice runs after the alert closes and after the code below
                                // it has already run. It therefore repeats the list update and
                                // adapter refresh itself.
                                deskid.put(deskInfo.getId(), deskInfo.getName());
                                deskInfo.setSelsect(!selected);
                                dialog.cancel();
                                list.set(position, deskInfo);
                                adapter.refresh();
                            }
                        });
                        ab.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        });
                        ab.create().show();
                    } else {
                        deskid.put(deskInfo.getId(), deskInfo.getName());
                        deskInfo.setSelsect(!selected);
                    }
                } else {
                    deskid.remove(deskInfo.getId());
                    deskInfo.setSelsect(!selected);
                }
                // This also runs right after the alert is shown, before the user picks anything.
                // For a reserved desk nothing has changed yet, so this step only redraws the grid.
                list.set(position, deskInfo);
                adapter.refresh();
                StringBuffer sb = new StringBuffer();

                String deskids;
                // Builds the selected ids as a comma list in the map's iteration order: ids 3 and
                // 7 give "3,7," trimmed to "3,7". Only whether the map is empty affects the urge
                // button.
                if (deskid.size() != 0) {
                    for (Iterator<Entry<Integer, String>> iterator = deskid.entrySet()
                            .iterator(); iterator.hasNext(); ) {
                        Entry<Integer, String> entry = iterator.next();
                        Object key = entry.getKey();
                        sb.append(key + ",");
                    }
                    deskids = sb.toString().substring(0, sb.toString().length() - 1);
                    urgeBtn.setVisibility(View.VISIBLE);
                } else {
                    // With nothing selected there is no desk to urge, so the urge button is
                    // hidden until a desk is selected again.
                    urgeBtn.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_more:
                // A second tap on the more button closes the open popup instead of stacking
                // another one.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    break;
                }
                // A fresh popup is built each time, because the touch handler sets popupWindow to
                // null after dismissing it.
                initPopupWindow();
                popupWindow.showAsDropDown(v);
                break;
            case R.id.confirm_11:
                StringBuffer sb = new StringBuffer();
                String deskids;
                // relOrderId and relOrderType come from the last selected desk, in map iteration
                // order, that has a non-zero order id. For example, desks 3 (order 0) and 7 (order
                // 15, type 0) give 15 and type 0.
                int relOrderId = 0;
                int relOrderType = 0;
                ArrayList<DesksInfo> desks = new ArrayList<DesksInfo>();
                if (deskid.size() != 0) {
                    for (Iterator<Entry<Integer, String>> iterator = deskid.entrySet()
                            .iterator(); iterator.hasNext(); ) {
                        Entry<Integer, String> entry = iterator.next();
                        Object key = entry.getKey();
                        sb.append(key + ",");
                        // Each DesksInfo carries one selected desk's id and name to the next
                        // screen.
                        DesksInfo selected = new DesksInfo();
                        selected.setDeskId(entry.getKey());
                        selected.setName(entry.getValue());
                        desks.add(selected);
                        // A selected desk's open order is the one that ordering goes on with.
                        for (DeskInfo desk : list) {
                            if (desk.getId() == entry.getKey() && desk.getRelOrderId() != 0) {
                                relOrderId = desk.getRelOrderId();
                                relOrderType = desk.getRelOrderType();
                            }
                        }
                    }
                    deskids = sb.toString().substring(0, sb.toString().length() - 1);
                    // Type 1 marks a reservation, so a reserved desk starts a new order in
                    // DishActivity, while any other open order continues in OrderActivity. Only
                    // the OrderActivity path finishes this screen. In the DishActivity path this
                    // screen stays on the back stack, and onResume reloads the desks when it is
                    // shown again.
                    if (relOrderId != 0 && relOrderType != 1) {
                        // Both statics are public and are reset in onResume.
                        isHave = true;
                        relorderId = relOrderId;
                        Intent intent = new Intent(this, OrderActivity.class);
                        intent.putExtra("relOrderId", relOrderId);
                        intent.putExtra("deskList", desks);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    } else {
                        isHave = false;
                        Intent intent = new Intent(this, DishActivity.class);
                        intent.putExtra("deskList", desks);
                        this.startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                } else {
                    Toast.makeText(SetTableActivity.this, "请选中桌号", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.cuicai: // 催菜
                // Disabled at once so repeated taps cannot start overlapping print jobs. Every
                // exit path below turns it back on, either directly or through handler codes 5 and
                // 6.
                urgeBtn.setEnabled(false);
                SharedPreferences preferences = getSharedPreferences("setting_save", MODE_PRIVATE);
                final String adress = preferences.getString("save_adress", "");
                // An empty saved address means no urge printer has been configured.
                if ("".equals(adress)) {
                    Toast.makeText(context, "没有配置催菜打印机地址", Toast.LENGTH_SHORT).show();
                    urgeBtn.setEnabled(true);
                    return;
                }
                // Allows at most one urge per 60,000 ms. urgeTime is stamped before printing
                // starts, so a tap 30 s after the last accepted one is refused with a toast, even
                // if that earlier print failed.
                if (System.currentTimeMillis() - urgeTime > 60 * 1000) {
                    urgeTime = System.currentTimeMillis();
                    new Thread() {
                        public void run() {
                            NetworkPrinter checkPrinter = new NetworkPrinter(adress);
                            // The printer is checked once up front. If it is unreachable, nothing
                            // prints and code 6 turns the button back on.
                            Boolean isValid = checkPrinter.isValid();
                            if (!isValid) {
                                Message mes = handler.obtainMessage();
                                mes.what = 6;
                                handler.sendMessage(mes);
                                return;
                            }
                            if (deskid.size() > 0) {
                                // A copy taken under the map's lock, as desks may be tapped while
                                // slips print.
                                Set<Map.Entry<Integer, String>> SetTemp;
                                synchronized (deskid) {
                                    SetTemp = new HashMap<Integer, String>(deskid).entrySet();
                                }
                                Iterator<Map.Entry<Integer, String>> iter = SetTemp.iterator();
                                while (iter.hasNext()) {
                                    Map.Entry<Integer, String> entry = iter
                                            .next();
                                    Object val = entry.getValue();
                                    // Opens a new printer connection for each desk and prints one
                                    // slip per selected desk name.
                                    NetworkPrinter printer = new NetworkPrinter(adress);
                                    // 按桌名打印催菜单
                                    DaYinJi.dayin(String.valueOf(val), printer);

                                }
                            }
                            // Code 5 is sent whenever the printer check passed. That includes the
                            // case where no desk was selected, and it ignores the outcome of the
                            // print calls.
                            Message mes = handler.obtainMessage();
                            mes.what = 5;
                            handler.sendMessage(mes);
                        }
                    }.start();
                } else {
                    Toast.makeText(context, "请歇一会儿，过会再催", Toast.LENGTH_SHORT).show();
                    urgeBtn.setEnabled(true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the more-menu popup. It is focusable so it receives key events, it is dismissed on
     * any touch, and every entry is wired to a new MyOnclick instance.
     */
    protected void initPopupWindow() {
        View popupWindow_view = getLayoutInflater().inflate(R.layout.pop, null,
                false);
        popupWindow = new PopupWindow(popupWindow_view,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow_view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the popup content dismisses it and clears the field. Returning false
                // leaves the touch event unconsumed.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }

        });
        // Focus in touch mode lets the key listener below receive back and menu keys while the
        // popup shows.
        popupWindow_view.setFocusableInTouchMode(true);
        popupWindow_view.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of back or menu is consumed, which closes the popup. The
                // matching up event and all other keys pass through.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && popupWindow.isShowing()
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    popupWindow.dismiss();
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_MENU)
                        && popupWindow.isShowing()
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // A new listener is created on every call; in landscape the fixed views keep the one from
        // onCreate's call. MyOnclick keeps no state of its own, so any instance behaves the same.
        menuOnclickListener = new MyOnclick();
        popupWindow_view.findViewById(R.id.tab_set).setOnClickListener(
                menuOnclickListener);
        popupWindow_view.findViewById(R.id.tab_zhuxiao).setOnClickListener(
                menuOnclickListener);
        popupWindow_view.findViewById(R.id.tab_update).setOnClickListener(
                menuOnclickListener);
        popupWindow_view.findViewById(R.id.tab_change_table).setOnClickListener(
                menuOnclickListener);
        popupWindow_view.findViewById(R.id.tab_merge_order).setOnClickListener(
                menuOnclickListener);
        popupWindow_view.findViewById(R.id.tab_merge_table).setOnClickListener(
                menuOnclickListener);

        refreshBtn = (Button) popupWindow_view.findViewById(R.id.shuaxin);
        refreshBtn.setOnClickListener(menuOnclickListener);
    }

    /**
     * Spinner for the dish sync, dismissed by mhandler.
     */
    private Dialog mypDialog;

    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            mypDialog.cancel();
            mypDialog.dismiss();
            switch (msg.arg1) {
                case 200:
                    Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(context, "更新完成", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    String s = (String) msg.obj;
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, "数据解析错误", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    String st = (String) msg.obj;
                    Toast.makeText(context, st, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * One click handler serves both the popup entries and the landscape buttons. The portrait id
     * and the landscape id for the same action fall through to one case.
     */
    class MyOnclick implements OnClickListener {
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.tab_set:
                case R.id.setting:
                    intent = new Intent(context, SettingSystemActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    break;
                case R.id.tab_zhuxiao:
                    // Logout clears the islogin flag in a separate preferences file, sharecheak,
                    // before returning to login. The portrait path opens LoginActivity, and the
                    // landscape user_exit below opens LoginActivityLand.
                    sharedPreferences = getSharedPreferences("sharecheak",
                            Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putBoolean("islogin", false);
                    editor.commit();
                    intent = new Intent(context, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    break;
                case R.id.tab_update:
                case R.id.refurbish_dish:
                    // The sync spinner cannot be cancelled, so it stays until mhandler dismisses
                    // it.
                    mypDialog = Tools.createLoadingDialog(context, "菜品更新中...",
                            false);
                    mypDialog.show();
                    new Thread() {
                        public void run() {
                            // Fetches the category catalogue. A failed HTTP status comes back as
                            // the literal string "!=200" instead of JSON.
                            dishClassifySync = new GetData(context)
                                    .getmenucatalog(context);
                            if ("!=200".equals(dishClassifySync)) {
                                Message msg = mhandler.obtainMessage();
                                msg.arg1 = 200;
                                mhandler.sendMessage(msg);
                                return;
                            }
                            try {
                                JSONObject jobj = new JSONObject(dishClassifySync);
                                // For each category, the type is saved first, then its dishes are
                                // fetched in a separate request and saved. Saves go straight to
                                // the database, so a JSONException in the catalogue partway
                                // through stops the loop but keeps the categories already saved,
                                // and reports code 2.
                                if (jobj.getInt("code") == 1) {
                                    ArrayList<DishesTypeInfo> typeList = new ArrayList<DishesTypeInfo>();
                                    JSONArray typeArray = jobj.getJSONArray("result");
                                    for (int i = 0; i < typeArray.length(); i++) {
                                        JSONObject typeObj = typeArray.getJSONObject(i);
                                        DishesTypeInfo dt = new DishesTypeInfo();
                                        dt.setDishTypeName(typeObj.getString("cname"));
                                        dt.setDishTypeId(typeObj.getInt("cid"));
                                        typeList.add(dt);
                                        dbHelper.saveDishType(dt);

                                        String json = new GetData(context).getmenu(typeObj.getInt("cid"), context);
                                        // getMenu reports its own failures to mhandler and returns
                                        // whatever it parsed, so one bad category does not stop
                                        // the loop.
                                        for (DishesInfo dish : getMenu(json, typeObj.getInt("cid"))) {
                                            dbHelper.saveDish(dish);
                                        }
                                    }
                                } else {
                                    Message msg = mhandler.obtainMessage();
                                    msg.arg1 = 0;
                                    msg.obj = jobj.getString("msg");
                                    mhandler.sendMessage(msg);
                                    return;
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Message msg = mhandler.obtainMessage();
                                msg.arg1 = 2;
                                mhandler.sendMessage(msg);
                                return;
                            }
                            // Reached only once every category has been processed.
                            Message msg = mhandler.obtainMessage();
                            msg.arg1 = 1;
                            mhandler.sendMessage(msg);
                        }
                    }.start();
                    break;
                case R.id.shuaxin:
                case R.id.refurbish_desk:
                    // isFastDoubleClick filters out a rapid second tap. The early return in that
                    // case also skips dismissing the popup.
                    if (!Tools.isFastDoubleClick()) {
                        // The reloaded desks all start unselected, so the selection is cleared to
                        // match and the urge button is hidden.
                        urgeBtn.setVisibility(View.GONE);
                        deskid.clear();
                        asyncRefresh = new AsyncDeskRefresh();
                        asyncRefresh.execute();
                    } else {
                        return;
                    }
                    break;
                case R.id.user_exit:
                    sharedPreferences = getSharedPreferences("sharecheak",
                            Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putBoolean("islogin", false);
                    editor.commit();
                    intent = new Intent(context, LoginActivityLand.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    break;
                default:
                    break;
            }
            // The popup closes after every action except a filtered double tap on refresh.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }


    /**
     * Initial desk load, started from every onResume. Its spinner can be cancelled by the user.
     */
    private class AsyncDesk extends AsyncTask<Void, Void, ArrayList<DeskInfo>> {

        @Override
        protected void onPreExecute() {
            dialog1 = Tools.createLoadingDialog(context, "加载中...", true);
            dialog1.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<DeskInfo> doInBackground(Void... params) {
            String json = new GetData(context).getdesks();
            // The list field is replaced only in onPostExecute, together with the adapter's, so
            // a tap meanwhile still reads the desks that the grid shows.
            return getdesks(json);
        }

        private ArrayList<DeskInfo> getdesks(String json) {
            // Returns an empty list for a non-1 code or an unreadable reply, and the desks read so
            // far if parsing fails partway. No error is reported, so the grid then shows fewer
            // desks or none.
            ArrayList<DeskInfo> deskInfos = new ArrayList<DeskInfo>();
            try {
                JSONObject jobj = new JSONObject(json);
                if (1 == jobj.getInt("code")) {
                    JSONArray arra = jobj.getJSONArray("result");
                    for (int i = 0; i < arra.length(); i++) {
                        DeskInfo d = new DeskInfo();
                        JSONObject obj = arra.getJSONObject(i);
                        d.setId(obj.getInt("deskId"));
                        d.setName(obj.getString("deskName"));
                        d.setSeatnum(obj.getInt("seatNum"));
                        d.setUseState(obj.getInt("useState"));
                        d.setRelOrderId(obj.getInt("relOrderId"));
                        d.setRelOrderType(obj.getInt("relOrderType"));
                        d.setRelUseTime(obj.getString("relUseTime"));
                        // Every loaded desk starts unselected.
                        d.setSelsect(false);
                        deskInfos.add(d);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return deskInfos;
        }

        @Override
        protected void onPostExecute(ArrayList<DeskInfo> result) {
            super.onPostExecute(result);
            if (dialog1 != null) {
                dialog1.cancel();
                dialog1.dismiss();
                dialog1 = null;
            }
            // getdesks never returns null, so the grid always takes the new result.
            if (result != null) {
                // The list field and the adapter switch to the same new list, so grid positions
                // keep matching list indexes.
                list = result;
                adapter.refresh(result);
            }

            async = null;
        }

    }

    /**
     * Refresh started from the menu or after finishing a reservation. Unlike AsyncDesk it reports
     * failures, through handler codes 7 (non-1 code) and 4 (unparsable reply), and then keeps the
     * current desks.
     */
    private class AsyncDeskRefresh extends AsyncTask<Void, Void, ArrayList<DeskInfo>> {

        @Override
        protected void onPreExecute() {
            dialog = Tools.createLoadingDialog(context, "刷新中...", false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<DeskInfo> doInBackground(Void... params) {
            String json = new GetData(context).getdesks();
            // Starts as the current list, so a failed refresh returns it unchanged and the grid
            // keeps its desks.
            ArrayList<DeskInfo> desks = list;
            try {
                JSONObject jobj = new JSONObject(json);
                if (1 == jobj.getInt("code")) {
                    // A new list is filled here and shown in onPostExecute, so the grid never
                    // reads a list that is being refilled. If parsing fails partway, it holds only
                    // the desks read so far.
                    desks = new ArrayList<DeskInfo>();
                    JSONArray arra = jobj.getJSONArray("result");
                    for (int i = 0; i < arra.length(); i++) {
                        DeskInfo d = new DeskInfo();
                        JSONObject obj = arra.getJSONObject(i);
                        d.setId(obj.getInt("deskId"));
                        d.setName(obj.getString("deskName"));
                        d.setSeatnum(obj.getInt("seatNum"));
                        d.setUseState(obj.getInt("useState"));
                        d.setRelOrderId(obj.getInt("relOrderId"));
                        d.setRelOrderType(obj.getInt("relOrderType"));
                        d.setRelUseTime(obj.getString("relUseTime"));
                        d.setSelsect(false);
                        desks.add(d);
                    }
                } else {
                    Message m = handler.obtainMessage();
                    m.what = 7;
                    handler.sendMessage(m);
                }
            } catch (JSONException e) {
                // The handler dismisses the spinner for code 4 or 7 and nulls the field, so
                // onPostExecute's null check then skips the dismiss.
                Message m = handler.obtainMessage();
                m.what = 4;
                handler.sendMessage(m);
                e.printStackTrace();
            }
            return desks;
        }

        @Override
        protected void onPostExecute(ArrayList<DeskInfo> result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            if (result != null) {
                list = result;
                // A new adapter is set instead of refreshing the old one, so the grid draws the
                // fresh list from scratch.
                adapter = new SetTablesAdapter(SetTableActivity.this, list);
                mGridview.setAdapter(adapter);
            }

            asyncRefresh = null;
        }

    }

    /**
     * Parses one category's menu into dishes tagged with dtid. A non-1 code posts arg1 3 with the
     * server's message and returns an empty list. A parse error returns the dishes read before it
     * failed.
     */
    private ArrayList<DishesInfo> getMenu(String json, int dtid) {
        ArrayList<DishesInfo> dishes = new ArrayList<DishesInfo>();
        try {
            JSONObject jobj = new JSONObject(json);
            if (1 == jobj.getInt("code")) {
                JSONArray jsonArray = jobj.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    DishesInfo d = new DishesInfo();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    d.setDishId(obj.getInt("menuId"));
                    d.setName(obj.getString("menuName"));
                    d.setIcon(obj.getString("picurl"));
                    // A bigPicUrl equal to the bare base URL from Urls means the dish has no large
                    // picture. The value is then replaced by the default_pic resource id as a
                    // string, so icon_d holds either a URL or a resource id.
                    String s = obj.getString("bigPicUrl").trim();
                    if (s.equals(new Urls(context).getUrl(""))) {
                        s = String.valueOf(R.drawable.default_pic);
                    }
                    d.setTaste(obj.getString("tastes"));
                    d.setIcon_d(s);
                    d.setPrice(obj.getDouble("price"));
                    d.setDishTypeId(dtid);
                    d.setUnitCodename(obj.getString("unitCodename"));
                    d.setUnitsNameByCode(obj.getString("unitsNameByCode"));
                    dishes.add(d);
                }
            } else {
                Message msg = mhandler.obtainMessage();
                msg.arg1 = 3;
                msg.obj = jobj.getString("msg");
                mhandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dishes;
    }

    @Override
    protected void onResume() {
        if (OrderActivity.newSelectList != null)
            OrderActivity.newSelectList.clear();
        if (OrderActivity.oldSelectList != null)
            OrderActivity.oldSelectList.clear();
        isHave = false;
        relorderId = 0;
        async = new AsyncDesk();
        async.execute();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Dialog dialog;
        // Only the first back event opens the dialog, so holding the key does not stack
        // confirmations. Repeated events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                    this);
            // Confirming finishes this screen; choosing return only closes the dialog.
            dialog = customBuilder
                    .setTitle("退出提示")
                    .setMessage("您确定要退出吗？")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            })
                    .setNegativeButton("返回",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
            // the dialog decides whether to leave; don't let the default back handling finish now
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
