/*
 * Settings screen that saves an address and a frequency to the "setting_save" preferences, logs
 * out, opens the about and version-update screens, and refreshes the local menu from the server.
 * The menu refresh runs in two stages. getDishesTypeList asks for the types, and then getDishList
 * sends one request for each stored type. Each dish answer is written through dbHelper, and combo
 * dishes also pass their group JSON to saveSetMealToDatabase. The two stages share dishTypes and
 * indexNum, and indexNum counts the dish answers so that the progress dialog closes on the last
 * one.
 */
package com.evsaria.orderdishapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.api.ApiParam;
import com.evsaria.orderdishapp.api.RequestAction;
import com.evsaria.orderdishapp.bean.DishesInfo;
import com.evsaria.orderdishapp.bean.DishesTypeInfo;
import com.evsaria.orderdishapp.bean.GroupDishInfo;
import com.evsaria.orderdishapp.bean.GroupDishTypeInfo;
import com.evsaria.orderdishapp.bean.TaskInfo;
import com.evsaria.orderdishapp.common.OtherUtil;
import com.evsaria.orderdishapp.db.DBHelper;
import com.evsaria.orderdishapp.internet.Urls;
import com.evsaria.update.Check_Self;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSystemActivity extends BaseActivity implements View.OnClickListener {

    private Button                 return_btn, sure_Btn, about_btn, update_btn, updateDishBtn;
    private EditText               edit_adress, edit_pinlv; // 输入地址，频率
    /**
     * Both fields open the same "setting_save" file in onCreate; the logout branch later points
     * sharedPreferences at the "sharecheak" file instead.
     */
    private SharedPreferences      mySharedPreferences, sharedPreferences;
    private SharedPreferences.Editor editor;
    private String                   adress_text, pinlv_text; // 输入地址，频率
    private Context                  context;
    private Dialog                     dialog, dialog1;
    /**
     * Types from the latest code-1 type answer; getDishList compares indexNum with its size to
     * know when every per-type answer has come back.
     */
    private ArrayList<DishesTypeInfo> dishTypes = new ArrayList<DishesTypeInfo>();
    private DBHelper                 dbHelper;
    /**
     * Count of dish answers received in the current refresh, reset to 0 when the type answer
     * arrives.
     */
    private int indexNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sys);
        context = this;
        dbHelper = new DBHelper(this);
        sharedPreferences = getSharedPreferences("setting_save", Context.MODE_PRIVATE);
        edit_adress = (EditText) findViewById(R.id.edit_adress);
        edit_pinlv = (EditText) findViewById(R.id.edit_pinlv);
        findViewById(R.id.update_dish).setOnClickListener(this);
        findViewById(R.id.about_btn).setOnClickListener(this);
        findViewById(R.id.return_set_btn1).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
        sure_Btn = (Button) findViewById(R.id.setting_save);
        sure_Btn.setOnClickListener(this);
        update_btn = (Button) findViewById(R.id.update_btn);
        // Fallback shown on the update button when the package lookup throws.
        String versionName = "1.0";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        update_btn.setText("版本更新( v" + versionName + ")");
        update_btn.setOnClickListener(this);
        mySharedPreferences = this.getSharedPreferences("setting_save", Context.MODE_PRIVATE);
        adress_text = mySharedPreferences.getString("save_adress", "");
        // An empty saved address leaves the field as the layout set it.
        if (!"".equals(adress_text)) { // 如果不为空显示上次保存内容
            edit_adress.setText(adress_text);
        }

        // When no frequency was ever saved, the field shows 24.
        pinlv_text = mySharedPreferences.getString("save_pinlv", "24");
        edit_pinlv.setText(pinlv_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_set_btn1: // 返回上一个界面
                finish();
                break;
            case R.id.setting_save: // 保存催菜打印机地址与频率
                // Both values are trimmed and stored as text with no format check; commit writes
                // synchronously, so the toast appears only after the write has finished.
                editor = mySharedPreferences.edit();
                editor.putString("save_adress", edit_adress.getText().toString().trim());
                editor.putString("save_pinlv", edit_pinlv.getText().toString().trim());
                editor.commit();
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.update_dish: //菜品更新
                // The local dish, type, combo dish and combo group tables are emptied once the
                // server has answered with the types. Everything the fetch writes comes only from
                // this server response, and a failed request keeps the old data.
                getDishesTypeList();
                break;
            case R.id.update_btn: // 版本更新
                new Check_Self(this).update(false, true, TableActivity.class);
                break;
            case R.id.about_btn: // 关于
                Intent intent = new Intent(SettingSystemActivity.this, AboutActivity.class);
                startActivity(intent);
                SettingSystemActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.logout_btn: // 注销
                // Clears the login flag in the "sharecheak" file; CLEAR_TOP closes any activities
                // above an existing LoginActivity in the task, and finish closes this screen as
                // well.
                sharedPreferences = getSharedPreferences("sharecheak", Context.MODE_PRIVATE);
                editor = sharedPreferences.edit();
                editor.putBoolean("islogin", false);
                editor.commit();
                Intent intent1 = new Intent(context, LoginActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
                SettingSystemActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the dish types through ApiParam.getMenuType. On code 1 it empties all four local
     * menu tables, saves each new type, and then calls getDishList once for each type it
     * collected.
     */
    public void getDishesTypeList() {
        TaskInfo taskinfo = ApiParam.getMenuType(true, context);
        Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {
            @Override
            public void onStart() {
                OtherUtil.creatPD(context, "正在加载菜品");
            }

            @Override
            public void onClientError() {
                OtherUtil.stopPD();
            }

            @Override
            public void Response(JSONObject jsonObject) {
                OtherUtil.stopPD();
                // Each update starts over, so a second one neither repeats the earlier types nor
                // miscounts the answers.
                dishTypes.clear();
                indexNum = 0;
                try {
                    // Only code 1 deletes tables; any other code leaves the database untouched and
                    // dishTypes empty, so no dish requests follow.
                    if (1 == jsonObject.getInt("code")) {
                        JSONArray jasonArray = jsonObject.getJSONArray("result");
                        dbHelper.delAllDish();
                        dbHelper.delAllDishType();
                        dbHelper.delAllGroupDish();
                        dbHelper.delAllGroupDishType();
                        // For a result of [{cid:3,cname:"A"}], one DishesTypeInfo with id 3 and
                        // name "A" is saved to the table and added to dishTypes.
                        for (int i = 0; i < jasonArray.length(); i++) {
                            DishesTypeInfo d = new DishesTypeInfo();
                            JSONObject obj = jasonArray.getJSONObject(i);
                            d.setDishTypeId(obj.getInt("cid"));
                            d.setDishTypeName(obj.getString("cname"));
                            dishTypes.add(d);
                            dbHelper.saveDishType(d);
                        }
                    }
                } catch (JSONException e) {
                    OtherUtil.stopPD();
                    e.printStackTrace();
                }
                // Each type gets its own request, and the indexNum count, not the order in which
                // answers arrive, decides when the dialog closes.
                for (int i = 0; i < dishTypes.size(); i++) {
                    getDishList(dishTypes.get(i));
                }
            }

        });
    }

    /**
     * Fetches the dishes of one type and saves each one with dt's type id, which comes from the
     * type object and not from the dish JSON.
     */
    public void getDishList(final DishesTypeInfo dt) {
        TaskInfo taskinfo = ApiParam.getMenu(dt.getDishTypeId(), true, context);
        Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {
            @Override
            public void onStart() {
                OtherUtil.creatPD(context, "正在加载分类" + dt.getDishTypeName() + "的菜品");
            }

            @Override
            public void onClientError() {
                OtherUtil.stopPD();
            }

            @Override
            public void Response(JSONObject jsonObject) {
                // Counted before parsing, so an answer with another code or a parse error still
                // moves toward closing the dialog; with 3 types it closes on the third answer.
                indexNum++;
                if (indexNum == dishTypes.size()) {
                    OtherUtil.stopPD();
                }
                try {
                    if (1 == jsonObject.getInt("code")) {
                        // The result's text is compared with "[]" to skip an empty list before it
                        // is parsed as an array.
                        if (!jsonObject.getString("result").equals("[]")) {
                            JSONArray jasonArray = jsonObject.getJSONArray("result");
                            ArrayList<DishesInfo> dishList = new ArrayList<DishesInfo>();
                            for (int i = 0; i < jasonArray.length(); i++) {
                                DishesInfo d = new DishesInfo();
                                JSONObject obj = jasonArray.getJSONObject(i);
                                d.setDishId(obj.getInt("menuId"));
                                d.setName(obj.getString("menuName"));
                                d.setIcon(obj.getString("picurl"));
                                d.setDishType(obj.getInt("dishType"));
                                d.setT9key(obj.getString("t9key"));
                                String s = obj.getString("bigPicUrl").trim();
                                // A big-picture URL equal to the bare base from Urls.getUrl("")
                                // counts as no picture, so the default drawable's resource id,
                                // written as a string, is stored instead.
                                if (s.equals(new Urls(context).getUrl(""))) {
                                    s = "" + R.drawable.default_pic;
                                }
                                d.setTaste(obj.getString("tastes"));
                                d.setIcon_d(s);
                                d.setPrice(obj.getDouble("price"));
                                d.setDishTypeId(dt.getDishTypeId());
                                d.setUnitCodename(obj.getString("unitCodename"));
                                d.setUnitsNameByCode(obj.getString("unitsNameByCode"));
                                if (d.getDishType() == 1) {// 如果是套餐,把分组信息和分组的菜品信息放到数据库
                                    saveSetMealToDatabase(obj.getString("comboGroups"));
                                }
                                dishList.add(d);
                                dbHelper.saveDish(d);
                            }
                        }
                    }
                } catch (JSONException e) {
                    OtherUtil.stopPD();
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 把套餐详情信息放到数据库
     * @param meal 解析出来的套餐信息
     * @throws JSONException 抛出json解析错误
     */
    private void saveSetMealToDatabase(String meal) throws JSONException {
        // Null or empty text means the combo has no groups, and nothing is saved.
        if (meal == null || meal.equals("")) {
            return;
        }

        Log.v("comboGroups", meal.toString());

        // The text must be a JSON array of groups, and each group row is saved before its dishes.
        // A missing key throws into getDishList's catch, which stops the dialog and leaves the
        // current and all later dishes of that answer unsaved.
        JSONArray array = new JSONArray(meal);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            GroupDishTypeInfo mealInfo = new GroupDishTypeInfo();

            mealInfo.setDishId(object.getString("dishId"));
            mealInfo.setGroupId(object.getString("groupId"));
            mealInfo.setGroupName(object.getString("groupName"));
            mealInfo.setNeedChooseNum(object.getInt("needChooseNum"));
            mealInfo.setTotalNum(object.getInt("totalNum"));
            dbHelper.saveGroupDishType(mealInfo);
            JSONArray array1 = object.getJSONArray("groupDishes");
            if (array1 != null) {

                for (int j = 0; j < array1.length(); j++) {
                    JSONObject ob = array1.getJSONObject(j);
                    GroupDishInfo info = new GroupDishInfo();
                    info.setGroupId(ob.getString("groupId"));
                    info.setGroupDishId(ob.getString("groupDishId"));
                    info.setGroupDishUnitName(ob.getString("groupDishUnitName"));
                    info.setGroupDishName(ob.getString("groupDishName"));
                    info.setGroupDishNum(ob.getInt("groupDishNum"));
                    info.setGroupDishTastes(ob.getString("groupDishTastes"));
                    dbHelper.saveGroupDish(info);
                }
            }
        }
    }

}
