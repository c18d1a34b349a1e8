/*
 * Carries one dish inside a set meal, stored by afinal in the GroupDishInfo table: the set's id,
 * the dish's id, name, unit, count and taste text, plus selection fields. It has no logic of its
 * own. DBHelper saves or overwrites rows matched on groupId and groupDishName, and reads them back
 * by groupId, so those two fields form the working key.
 */
package com.evsaria.orderdishapp.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 组合菜品明细
 */
@Table(name = "GroupDishInfo")
public class GroupDishInfo implements Serializable {
	/**
	 * Row id for the table; DBHelper never sets or queries it and matches rows by groupId and
	 * groupDishName instead.
	 */
	private int id;
	// 套餐id
	private String groupId;
	// 组合菜品id
	private String groupDishId;
	// 组合菜品数量
	private int groupDishNum;
	// 组合菜品名
	private String groupDishName;
	// 组合菜品单位名
	private String groupDishUnitName;
	// 组合菜品口味
	private String groupDishTastes;
	/**
	 * chose, tastes and selectDish follow no rule in the shown code; tastes is a separate field
	 * from groupDishTastes, and neither is copied into the other.
	 */
	private boolean chose;
	private String tastes;
	private int selectDish;

	public int getSelectDish() {
		return selectDish;
	}

	public void setSelectDish(int selectDish) {
		this.selectDish = selectDish;
	}

	public String getTastes() {
		return tastes;
	}

	public void setTastes(String tastes) {
		this.tastes = tastes;
	}

	public boolean isChose() {
		return chose;
	}

	public void setChose(boolean chose) {
		this.chose = chose;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupDishId() {
		return groupDishId;
	}

	public void setGroupDishId(String groupDishId) {
		this.groupDishId = groupDishId;
	}

	public int getGroupDishNum() {
		return groupDishNum;
	}

	public void setGroupDishNum(int groupDishNum) {
		this.groupDishNum = groupDishNum;
	}

	public String getGroupDishName() {
		return groupDishName;
	}

	public void setGroupDishName(String groupDishName) {
		this.groupDishName = groupDishName;
	}

	public String getGroupDishUnitName() {
		return groupDishUnitName;
	}

	public void setGroupDishUnitName(String groupDishUnitName) {
		this.groupDishUnitName = groupDishUnitName;
	}

	public String getGroupDishTastes() {
		return groupDishTastes;
	}

	public void setGroupDishTastes(String groupDishTastes) {
		this.groupDishTastes = groupDishTastes;
	}

}
