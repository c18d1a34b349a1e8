/*
 * Holds the details entered when a table is opened: a merge flag, the member's id, name and phone,
 * the party size and a remark. The bean is Serializable so it can be put in an Intent. isMerger
 * has only a setter here.
 */
package com.evsaria.orderdishapp.bean;

import java.io.Serializable;

/**
 * 开台信息：人数、备注与会员
 */
public class TableDishInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int isMerger;
	// 会员id
	private int mid;
	/**
	 * Accessors use getmName/setmName and getpCount/setpCount, the lower-case forms of these field
	 * names.
	 */
	private String mName;
	private String tel;
	private int pCount;
	private String remark;

	public void setIsMerger(int isMerger) {
		this.isMerger = isMerger;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getpCount() {
		return pCount;
	}

	public void setpCount(int pCount) {
		this.pCount = pCount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
