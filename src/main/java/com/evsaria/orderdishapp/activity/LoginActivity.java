/*
 * Runs the login screen for the ordering app. It restores saved credentials and checkbox states
 * from the "sharecheak" preferences and shows the device MAC address. If the MAC is empty it
 * prompts to open settings; otherwise it may log in automatically. The login request goes out
 * through the inherited Request with a callback. On success, that callback stores the manager
 * data, clears cached dishes when the restaurant changes, saves or removes the credentials and
 * opens TableActivity. A hidden panel stores the server address, and the keyboard size listener
 * toggles the logo.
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
import com.evsaria.orderdishapp.view.InputMethodRelativeLayout;
import com.evsaria.update.Check_Self;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, InputMethodRelativeLayout.OnSizeChangedListenner {
	private String pwd;
	private String name;
	private Button loginButton;
	private EditText loginSettingIp;
	private RelativeLayout loginSettingMainrRl;
	private TextView loginErr_text;
	private EditText mEditPwd, mEditUser;
	private CheckBox cb_pwd, cb_login;
	private TextView device_text;
	private SharedPreferences sharedPreferences;
	private DBHelper dbHelper;
	/**
	 * Credentials read from preferences during init; the text watcher compares the typed user name
	 * against zd_name to decide whether to restore zd_pwd.
	 */
	private String zd_name = "";// 用于保存ID
	private String zd_pwd = "";

	private String merId = "";

	private Context context;
	
	/**
	 * Preference key holding the restaurant id of the last successful login, compared on every new
	 * login.
	 */
	public static final String MERIDSTR = "merid_save";
	/**
	 * Static and refreshed both in init and onResume, so returning from the settings screen picks
	 * up a newly available address.
	 */
	public static  String mac;
	public static boolean namePwd;
	public static boolean islogin;
	
	private android.app.ProgressDialog mdialog;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = LoginActivity.this;
		dbHelper = new DBHelper(this);


		new Check_Self(this).update(false,true,LoginActivity.class);

		login_icon = (ImageView) findViewById(R.id.login_icon);
		((InputMethodRelativeLayout) findViewById(R.id.loginpage)).setOnSizeChangedListenner(this);
		init();
		
	}

	private void init() {
		findViewById(R.id.login_setting).setOnClickListener(this);
		findViewById(R.id.ip_setting_cancel).setOnClickListener(this);
		findViewById(R.id.ip_setting_ok).setOnClickListener(this);
		loginSettingIp = (EditText) findViewById(R.id.login_setting_ip);
		loginSettingMainrRl = (RelativeLayout) findViewById(R.id.login_setting_main);
		loginErr_text = (TextView) findViewById(R.id.loginErr_text);
		mEditPwd = (EditText) findViewById(R.id.editPwd);
		mEditUser = (EditText) findViewById(R.id.editUser);
		loginButton = (Button) findViewById(R.id.login);
		cb_pwd = (CheckBox) findViewById(R.id.cb_pwd);
		cb_login = (CheckBox) findViewById(R.id.cb_login);
		device_text = (TextView) findViewById(R.id.deviceId);
		mEditUser.addTextChangedListener(watch);
		mac = GetMac.getMac(this);
		loginButton.setOnClickListener(this);
		sharedPreferences = context.getSharedPreferences("sharecheak", Context.MODE_PRIVATE);
		namePwd = sharedPreferences.getBoolean("ispassword", false);
		cb_pwd.setChecked(namePwd);
		cb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("ispassword", isChecked);
				editor.commit();
			}
		});
		islogin = sharedPreferences.getBoolean("islogin", false);
		cb_login.setChecked(islogin);
		// Turning auto-login on also forces remember-password on, both in the checkbox and the
		// stored flag, because auto-login reads the saved credentials.
		cb_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("islogin", isChecked);
				if (isChecked) {
					cb_pwd.setChecked(true);
					editor.putBoolean("ispassword", true);
				}
				editor.commit();
			}
		});

		// The password is stored Base64-encoded under "PWD" by Login, so decoding reverses it; for
		// example "abc" is stored as "YWJj". Setting the user name fires the text watcher, which
		// already fills the password when the names match.
		if (namePwd) {// 用于查看是否保存密码
			zd_name = sharedPreferences.getString("NAME", "");
			zd_pwd = new String(Base64.decode(sharedPreferences.getString("PWD", "").getBytes(), Base64.DEFAULT));
			if (!TextUtils.isEmpty(zd_name)) {
				mEditUser.setText(zd_name);
			}
			if (!TextUtils.isEmpty(zd_pwd)) {
				mEditPwd.setText(zd_pwd);
			}
		}
		
		// With no MAC, auto-login and the saved server address prefill are both skipped, and the
		// dialog cannot be dismissed by tapping outside.
		if (TextUtils.isEmpty(mac)) {
			device_text.setText("无");
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage("检测到当前设备编号为空，请在设置页面把WiFI打开");
			ab.setCancelable(false);
			ab.setPositiveButton("设置", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// SDK_INT above 10 means API 11 or later; older devices get the wireless
					// settings page instead.
					if (Build.VERSION.SDK_INT > 10) {// 3.0以上打开设置界面
						startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					} else {
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			});
			ab.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			ab.create().show();
		} else {
			device_text.setText(mac);
			// Auto-login calls Login directly, without the NetworkProber check that the login
			// button performs.
			if (cb_login.isChecked()) {// 是否自动登录
				if (zd_name.equals("") || zd_name.equals(null)) {
					Toast.makeText(this, "对不起!用户名不能为空", Toast.LENGTH_SHORT).show();
				} else if (zd_pwd.equals("") || zd_pwd.equals(null)) {
					Toast.makeText(this, "对不起!密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Login(zd_name, zd_pwd);
				}
			}

			// The saved server address is shown only when one was stored.
			if (!sharedPreferences.getString("login_ip", "").equals("")) {
				loginSettingIp.setText(sharedPreferences.getString("login_ip", ""));
			}
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_setting:// 设置服务器地址
			loginSettingMainrRl.setVisibility(View.VISIBLE);
			break;
		case R.id.login:
			// When offline, the fields are not read and no request is sent.
			if (NetworkProber.isNetActive(context)) {
				pwd = mEditPwd.getText().toString();
				name = mEditUser.getText().toString();
				if (name.equals("") || name.equals(null)) {
					Toast.makeText(this, "对不起!用户名不能为空", Toast.LENGTH_SHORT).show();
					break;
				} else if (pwd.equals("") || pwd.equals(null)) {
					Toast.makeText(this, "对不起!密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				} else {
					Login(name, pwd);
				}
			} else {
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ip_setting_cancel:
			loginSettingMainrRl.setVisibility(View.GONE);
			break;
		case R.id.ip_setting_ok:
			// Stores the address exactly as typed, even when empty, and resets "login_system" to
			// 0.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String ipStr = loginSettingIp.getText().toString();
			editor.putString("login_ip", ipStr);
			editor.putInt("login_system", 0);
			editor.commit();
			loginSettingMainrRl.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 用户登录的http请求
	 * 
	 * @param userName
	 * @param pwd
	 */
	public void Login(final String userName, final String pwd) {
		// ApiParam builds the request description. onStart creates the progress dialog that
		// onClientError and Response later dismiss, so those callbacks assume onStart ran first.
		TaskInfo taskinfo = ApiParam.Login(userName, pwd, context);
		Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {
			 @Override
             public void onStart() {
                 mdialog = new ProgressDialog(LoginActivity.this); 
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
			public void Response(final JSONObject jsonobj) {
				mdialog.dismiss();
				try {
					// A code of 1 means success; any other code shows the server's "msg". A
					// missing key throws JSONException, which shows the generic failure text
					// instead.
					if (jsonobj.getInt("code") == 1) {
						JSONObject job = jsonobj.getJSONObject("result");
						merId = job.getString("restaurantId");
						Constants.realName = job.getString("realName");
						Constants.managerId = job.getString("managerId");
						Constants.isManger = job.getInt("managerRoot");
						// The default "0" makes the first login on a device count as a change, so
						// the dish tables are cleared then.
						String merid_save = sharedPreferences.getString(MERIDSTR, "0");
						
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("manager_id", jsonobj.getJSONObject("result").getString("managerId"));
						editor.commit();
						
						// Cached dish types and dishes belong to one restaurant. They are deleted
						// before the new id is saved, so the next login with the same id keeps
						// them.
						if (!merid_save.equals(merId)) {// 商户变了，删除菜品信息
							System.out.println("-商户ID更改了-");
							dbHelper.delAllDishType();
							dbHelper.delAllDish();
							editor.putString(MERIDSTR, merId);
							editor.commit();
						}

						// The checkbox state at the moment the response arrives decides whether
						// credentials are saved or removed.
						if (cb_pwd.isChecked()) {
							editor.putString("NAME", userName);
							editor.putString("PWD", Base64.encodeToString(pwd.getBytes(), Base64.DEFAULT));
							editor.commit();
						} else {
							editor.remove("NAME");
							editor.remove("PWD");
							editor.commit();
						}
						Intent intent = new Intent(context, TableActivity.class);
						startActivity(intent);
						// Finishing here keeps the back key in TableActivity from returning to the
						// login screen.
						finish();
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					} else {
						loginErr_text.setText(jsonobj.getString("msg"));
					}
				} catch (JSONException e) {
					loginErr_text.setText("登录失败");
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring a repeat count of 0 means a held back key opens only one exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			LayoutInflater.from(context);
			final CustomDialog dl = new CustomDialog.Builder(this).setTitle("退出提示").setMessage("您确定要退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 退出进程
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
			dl.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private ImageView login_icon;
	TextWatcher watch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The password is restored only when the typed name equals the saved one and namePwd
			// was true. namePwd is read once in init, so toggling the checkbox later does not
			// change this. Any other edit clears the password field.
			if (zd_name.equals(s.toString())) {// 对比是否存在ID
				if (namePwd) {// 用于查看是否保存密码
					mEditPwd.setText(zd_pwd);
				} else {
					mEditPwd.setText("");
				}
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
	public void onSizeChange(boolean shown, int w, int h) {
		// shown is true when the keyboard appears: the old error text is cleared and the logo is
		// hidden to leave room for the fields.
		if (shown) {
			loginErr_text.setText("");
			login_icon.setVisibility(View.GONE);
		} else {
			login_icon.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onResume() {
		// Runs after onCreate, so device_text exists. The label updates only when a MAC is now
		// available, and the WiFi prompt is not shown again.
		mac = GetMac.getMac(LoginActivity.this);
		if(!TextUtils.isEmpty(mac)){
			device_text.setText(mac);
		}
		super.onResume();
	}
	
	
}
