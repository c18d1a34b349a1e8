/*
 * Holds one group of a set meal, tied to the set-meal dish by its String dishId. It records the
 * group's id and name, how many portions must be chosen, and the group's total portions. DataTest
 * shows that a second save with the same groupName and dishId updates the row, including its
 * groupId. No row for a dishId makes the lookup return null.
 */
package com.evsaria.orderdishapp.bean;

import java.io.Serializable;

/**
 * 套餐分组，DBHelper 按 groupName 与 dishId 存取
 */
public class GroupDishTypeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	// 套餐菜品id
	private String dishId;
	/**
	 * Stored as a String, unlike DishesInfo's int ids; DataTest saves values such as "12" and
	 * "13".
	 */
	private String groupId;
	private String groupName;
	// 须选份数
	private int needChooseNum;
	// 分组菜品总份数
	private int totalNum;

	public String getDishId() {
		return dishId;
	}

	public void setDishId(String dishId) {
		this.dishId = dishId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getNeedChooseNum() {
		return needChooseNum;
	}

	public void setNeedChooseNum(int needChooseNum) {
		this.needChooseNum = needChooseNum;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
}
