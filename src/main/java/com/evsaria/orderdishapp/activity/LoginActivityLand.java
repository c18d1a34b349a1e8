/*
 * Runs the login screen: an on-screen keyboard fills the user and password fields, two checkboxes
 * persist remember-password and auto-login flags, and a hidden panel stores a server address and a
 * local/net mode, all in the private "sharecheak" preferences. onCreate calls init once, which
 * prefills saved credentials and then either warns that the device MAC is empty or, if auto-login
 * is set, calls Login at once. Login sends the request through Request; on code 1 it fills
 * Constants, clears cached dishes when the restaurant id changes, saves or removes credentials and
 * opens TableActivity.
 */
package com.evsaria.orderdishapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.api.ApiParam;
import com.evsaria.orderdishapp.api.RequestAction;
import com.evsaria.orderdishapp.bean.TaskInfo;
import com.evsaria.orderdishapp.db.DBHelper;
import com.evsaria.orderdishapp.internet.Constants;
import com.evsaria.orderdishapp.tools.GetMac;
import com.evsaria.orderdishapp.tools.NetworkProber;
import com.evsaria.orderdishapp.view.CustomDialog;
import com.evsaria.orderdishapp.view.MyKeyboard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivityLand extends BaseActivity implements View.OnClickListener {
    private EditText loginSettingIp;
    private LinearLayout linerIp;
    private RelativeLayout loginSettingMainrRl;
    private RadioButton settingLocal;
    private RadioButton settingNet;
    private Context context;
    /**
     * Holds the restaurantId from the last successful response; it is compared with the id saved
     * under MERIDSTR to decide whether cached dishes are stale.
     */
    private String merId = "";
    private String name, pwd;
    private TextView loginErr_text, device_text;
    private Button loginButton;
    private TextView mEditUser;
    private TextView mEditPwd;
    private ImageView login_icon;
    /**
     * Preference key for the last restaurant id; Login reads it with default "0", so the first
     * login on a device always counts as a change.
     */
    public final static String MERIDSTR = "merid_save";
    private DBHelper dbHelper;
    private ProgressDialog mdialog;
    private String get_name;
    private String get_pwd;
    private SharedPreferences sharedPreferences;
    private MyKeyboard myKeyboard;
    /**
     * Copy of the "ispassword" flag read once in init; the cb_pwd listener writes only the
     * preference, so the TextWatcher keeps using the start-up value.
     */
    public static boolean namePwd;
    public static boolean islogin;
    private CheckBox cb_pwd;
    private CheckBox cb_login;
    /**
     * Device number from GetMac, refreshed in init and onResume; an empty value blocks auto-login
     * and raises the WiFi dialog.
     */
    public static String mac;
    public static boolean user;
    public static boolean flag;
    /**
     * Saved credentials decoded in init; they stay "" when remember-password was off, so the
     * TextWatcher then compares typed names against "".
     */
    private String zd_name = "";
    private String zd_pwd = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = LoginActivityLand.this;
        dbHelper = new DBHelper(this);
        login_icon = (ImageView) findViewById(R.id.login_icon);

        init();
    }

    private void init() {
        findViewById(R.id.login_setting).setOnClickListener(this);
        findViewById(R.id.login_setting_cancel).setOnClickListener(this);
        findViewById(R.id.login_setting_ok).setOnClickListener(this);
        settingLocal = (RadioButton) findViewById(R.id.login_setting_local);
        settingNet = (RadioButton) findViewById(R.id.login_setting_net);
        loginSettingIp = (EditText) findViewById(R.id.login_setting_ip);
        linerIp = (LinearLayout) findViewById(R.id.liner_ip);
        loginSettingMainrRl = (RelativeLayout) findViewById(R.id.login_setting_main);
        loginErr_text = (TextView) findViewById(R.id.loginErr_text);
        // MyKeyboard is a custom view; the three-argument setEdit below gives it both fields and
        // the login button, and onClick later passes only the tapped field.
        myKeyboard = (MyKeyboard) findViewById(R.id.login_mykeybord);
        mEditUser = (TextView) findViewById(R.id.editUser);
        mEditPwd = (TextView) findViewById(R.id.editPwd);
        // The user field starts highlighted, using the same pressed/normal drawables that onClick
        // swaps between the two fields.
        mEditUser.setBackgroundResource(R.drawable.login_input_pre);
        loginButton = (Button) findViewById(R.id.login);

        mEditUser.setOnClickListener(LoginActivityLand.this);
        mEditPwd.setOnClickListener(LoginActivityLand.this);

        myKeyboard.setEdit(mEditUser, mEditPwd, loginButton);
        cb_pwd = (CheckBox) findViewById(R.id.cb_pwd);
        cb_login = (CheckBox) findViewById(R.id.cb_login);
        device_text = (TextView) findViewById(R.id.deviceId);

        // The watcher is attached before the prefill further down, so setText(zd_name) already
        // fires it, and because the names match it sets the password field to zd_pwd.
        mEditUser.addTextChangedListener(watch);

        // 获取设备号
        mac = GetMac.getMac(this);
        loginButton.setOnClickListener(LoginActivityLand.this);

        // All persisted login state lives in this one private preferences file, which both
        // checkbox listeners, the settings panel and Login share.
        sharedPreferences = context.getSharedPreferences("sharecheak", Context.MODE_PRIVATE);

        namePwd = sharedPreferences.getBoolean("ispassword", false);
        cb_pwd.setChecked(namePwd);
        cb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (isChecked) {
                    editor.putBoolean("ispassword", true);// 记住密码
                } else {
                    editor.putBoolean("ispassword", false);
                }
                editor.commit();
            }
        });

        islogin = sharedPreferences.getBoolean("islogin", false);
        cb_login.setChecked(islogin);
        // Checking auto-login also checks remember-password, because auto-login replays the saved
        // name and password; unchecking auto-login leaves remember-password as it is.
        cb_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (isChecked) {
                    // setChecked fires cb_pwd's own listener, which commits "ispassword" through a
                    // separate editor; the line below writes the same value again.
                    cb_pwd.setChecked(true);
                    editor.putBoolean("ispassword", true);// 记住密码
                    editor.putBoolean("islogin", true);// 自动登录
                } else {
                    editor.putBoolean("islogin", false);
                }
                editor.commit();
            }
        });

        if (namePwd) {
            zd_name = sharedPreferences.getString("NAME", "");
            String mi = sharedPreferences.getString("PWD", "");

            // PWD holds the Base64 of the password bytes written in Login; decoding reverses that,
            // and a missing key decodes "" to "".
            zd_pwd = new String(Base64.decode(mi.getBytes(), Base64.DEFAULT));
            if (!TextUtils.isEmpty(zd_name)) {
                mEditUser.setText(zd_name);
            }
            if (!TextUtils.isEmpty(zd_pwd)) {
                mEditPwd.setText(zd_pwd);
            }
        }

        // With an empty MAC the whole else branch is skipped: no auto-login, no restored server
        // address or mode, and no settingLocal listener for this instance.
        if (TextUtils.isEmpty(mac)) {
            device_text.setText("无");
            AlertDialog.Builder ab = new AlertDialog.Builder(this);

            ab.setMessage("检测到当前设备编号为空，请在设置页面把WiFI打开");
            ab.setCancelable(false);

            ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Devices above API level 10 open the general settings screen; older ones open
                    // the wireless settings screen.
                    if (Build.VERSION.SDK_INT > 10) {
                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }

            });

            ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                }
            });

            ab.create().show();
        } else {
            device_text.setText(mac);

            // Auto-login uses the decoded saved credentials rather than the field contents and,
            // unlike the login button, makes no network check first.
            if (cb_login.isChecked()) {
                if (zd_name.equals("") || zd_name.equals(null)) {
                    Toast.makeText(context, "对不起!用户名不能为空", Toast.LENGTH_SHORT).show();
                } else if (zd_pwd.equals("") || zd_pwd.equals(null)) {
                    Toast.makeText(context, "对不起!密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Login(zd_name, zd_pwd);
                }
            }

            if (!sharedPreferences.getString("login_ip", "").equals("")) {
                loginSettingIp.setText(sharedPreferences.getString("login_ip", ""));
            }
            // Mode 0 means local: the IP row is shown and editable; any other saved value selects
            // net and hides it. The value comes from the settings panel's OK button.
            if (sharedPreferences.getInt("login_system", 0) == 0) {
                settingLocal.setChecked(true);
                loginSettingIp.setEnabled(true);
                linerIp.setVisibility(View.VISIBLE);
            } else {
                settingNet.setChecked(true);
                loginSettingIp.setEnabled(false);
                linerIp.setVisibility(View.INVISIBLE);
            }
            // The IP row follows settingLocal's checked state alone; no listener is set on
            // settingNet.
            settingLocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        loginSettingIp.setEnabled(true);
                        linerIp.setVisibility(View.VISIBLE);
                    } else {
                        linerIp.setVisibility(View.INVISIBLE);
                        loginSettingIp.setEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_setting:
                // The settings panel stays visible until its cancel or OK button hides it.
                loginSettingMainrRl.setVisibility(View.VISIBLE);
                break;
            case R.id.editUser:
                mEditUser.setBackgroundResource(R.drawable.login_input_pre);
                mEditPwd.setBackgroundResource(R.drawable.login_input);
                myKeyboard.setEdit(mEditUser);
                break;
            case R.id.editPwd:
                mEditUser.setBackgroundResource(R.drawable.login_input);
                mEditPwd.setBackgroundResource(R.drawable.login_input_pre);
                myKeyboard.setEdit(mEditPwd);
                break;
            case R.id.login:

                // The network check runs before the fields are read, so an offline tap only shows
                // a toast and sends nothing.
                boolean isNet = NetworkProber.isNetActive(context);
                if (isNet) {
                    pwd = mEditPwd.getText().toString();
                    name = mEditUser.getText().toString();
                    if (name.equals("") || name.equals(null)) {
                        Toast.makeText(context, "对不起!用户名不能为空", Toast.LENGTH_SHORT).show();
                    } else if (pwd.equals("") || pwd.equals(null)) {
                        Toast.makeText(context, "对不起!密码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        Login(name, pwd);
                    }
                } else {
                    Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_setting_cancel:
                loginSettingMainrRl.setVisibility(View.GONE);
                break;
            case R.id.login_setting_ok:
                // OK saves the IP text even when empty, and stores 0 when local is checked,
                // otherwise 1, which init reads back as "login_system".
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String ipStr = loginSettingIp.getText().toString();
                editor.putString("login_ip", ipStr);
                editor.putInt("login_system", settingLocal.isChecked() ? 0 : 1);
                editor.commit();
                loginSettingMainrRl.setVisibility(View.GONE);
                break;
        }
    }

    public void Login(String name, String pwd) {
        // ApiParam builds the request description; Request runs it and reports back through
        // onStart, onClientError and Response.
        TaskInfo taskinfo = ApiParam.Login(name, pwd, context);
        // Final copies let the anonymous callback save exactly the credentials that were sent, not
        // whatever the fields hold when the response arrives.
        final String userName = name;
        final String userPwd = pwd;
        Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {

            @Override
            public void onStart() {
                // A new progress dialog is made for each attempt; both onClientError and Response
                // dismiss the dialog stored in mdialog.
                mdialog = new ProgressDialog(context);
                mdialog.setTitle("登陆提示");
                mdialog.setMessage("正在登录，请稍后...");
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
                    // 得到状态码
                    int code = jsonobj.getInt("code");
                    // Code 1 is success; any other code shows the server's "msg" text under the
                    // form and stays on this screen.
                    if (code == 1) {
                        // 把返回的商户Id与文件保存的Id进行对比,如果不一样清空菜品列表缓存
                        merId = jsonobj.getJSONObject("result").getString("restaurantId");
                        Constants.realName = jsonobj.getJSONObject("result").getString("realName");
                        Constants.managerId = jsonobj.getJSONObject("result").getString("managerId");
                        Constants.isManger = jsonobj.getJSONObject("result").getInt("managerRoot");
                        String merid_save = sharedPreferences.getString(MERIDSTR, "0");

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // manager_id is committed before the id comparison; later puts reuse this
                        // same editor and each branch commits again.
                        editor.putString("manager_id", jsonobj.getJSONObject("result").getString("managerId"));
                        editor.commit();

                        // Example: saved value "0" on first run and returned "12" differ, so both
                        // dish tables are cleared and "12" is stored; the next login returning
                        // "12" keeps the cache.
                        if (!merid_save.equals(merId)) {
                            System.out.println("-商户ID更改了-");
                            dbHelper.delAllDishType();
                            dbHelper.delAllDish();
                            editor.putString(MERIDSTR, merId);
                            editor.commit();
                        }
                        // Credentials are stored or removed only after a successful login,
                        // according to cb_pwd at response time.
                        if (cb_pwd.isChecked()) {
                            editor.putString("NAME", userName);
                            editor.putString("PWD", Base64.encodeToString(userPwd.getBytes(), Base64.DEFAULT));
                            editor.commit();
                        } else {
                            editor.remove("NAME");
                            editor.remove("PWD");
                            editor.commit();
                        }
                        Intent intent = new Intent(context, TableActivity.class);
                        startActivity(intent);
                        // Finishing here means Back from TableActivity does not return to login;
                        // the transition override comes after startActivity and finish.
                        LoginActivityLand.this.finish();
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    } else {
                        loginErr_text.setText(jsonobj.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Any missing key or wrong type in the response ends up here; Constants fields
                    // set before the failing read keep their new values.
                    loginErr_text.setText("登录失败");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check opens the dialog only for the first press, not for key repeats
        // while Back is held; returning true stops the default Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            LayoutInflater.from(context);
            // 设置自定义的Dialog为显示界面
            CustomDialog dialog = new CustomDialog
                    .Builder(this)
                    .setTitle("退出提示")
                    .setMessage("您确定要退出吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        // Only the confirm button finishes the activity; the other button just
                        // cancels the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            // 设置完成按钮监听
                            LoginActivityLand.this.finish();
                        }
                    }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // 设置取消按钮的监听
                        }
                    }).create();
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each change to the user field resets the password field: if the text equals the saved name
     * and remember-password was on at start-up, the saved password is restored, otherwise it is
     * cleared. Example: with saved name "admin", typing "admi" clears the password and completing
     * "admin" restores it.
     */
    TextWatcher watch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (zd_name.equals(s.toString()) && namePwd) {
                mEditPwd.setText(zd_pwd);
            } else {
                mEditPwd.setText("");
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onResume() {
        // 获取设备号
        mac = GetMac.getMac(this);
        // onResume runs again after returning from the settings screen the WiFi dialog opened, so
        // a now-available MAC replaces the label; auto-login is not retried here.
        if (!TextUtils.isEmpty(mac)) {
            device_text.setText(mac);
        }
        super.onResume();
    }
}
