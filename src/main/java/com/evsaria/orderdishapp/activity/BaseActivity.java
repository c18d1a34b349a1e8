/*
 * Base activity that, on creation, keeps the application object as an AppContext and builds a
 * RequestAction bound to this activity, through which subclasses send requests.
 */
package com.evsaria.orderdishapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evsaria.orderdishapp.AppContext;
import com.evsaria.orderdishapp.api.RequestAction;
import com.evsaria.orderdishapp.bean.TaskInfo;

/**
 * 类似于所有活动的基类，属性和方法都得以实现
 */
public class BaseActivity extends Activity {
	protected AppContext appContext;
	private RequestAction requestAction;
	private String objectId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestAction = new RequestAction(this);
		appContext = (AppContext) getApplication();
	}

	/**
	 * Usable only after onCreate has built requestAction.
	 */
	protected void Request(TaskInfo taskinfo, RequestAction.IJSONtoObjectUtil jou) {

		requestAction.Request(taskinfo, jou);
	}

}
