/*
 * Collects one request's endpoint and its ordered form pairs for RequestAction, which passes both
 * to GetData.post. The cache fields are public and never read in this class.
 */
package com.evsaria.orderdishapp.bean;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 一次网络请求：接口地址与按顺序排列的表单参数
 */
public class TaskInfo {
	public boolean cacheOpened;
	public String cacheKey;
	private String requestAction;
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	public void addParam(String name, Object value) {
		// String.valueOf turns any value into text: 5 becomes "5" and null becomes "null".
		// Repeated names are kept in call order, not merged.
		params.add(new BasicNameValuePair(name, String.valueOf(value)));
	}

	/**
	 * Returns the live list, so changes through it alter what is sent.
	 */
	public ArrayList<NameValuePair> getParams() {
		return params;
	}

	public String getRequestAction() {
		return requestAction;
	}

	public void setRequestAction(String requestAction) {
		this.requestAction = requestAction;
	}
}
