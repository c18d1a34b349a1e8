/*
 * Describes one dish picked for an order as a serializable bean. For a set meal it also holds the
 * chosen component dishes as GroupDishInfo items and the choice groups as GroupDishTypeInfo items.
 * All members are fields and accessors with no checks, so the two lists stay null until a caller
 * sets them.
 */
package com.evsaria.orderdishapp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectedDishInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private int id;
	private String kouwei;
	private String taste;
	private double count;
	private double price;
	/**
	 * The getters hand back the stored list itself, so adding to the returned list changes this
	 * object; every element must also be Serializable for the whole object to serialize.
	 */
	private ArrayList<GroupDishInfo> listGroupDishInfos;
	private ArrayList<GroupDishTypeInfo> listGroupDishTypeInfos;
	private String unitsNameByCode;
	private String unitCodename;
	private int dishType;

	public int getDishType() {
		return dishType;
	}

	public void setDishType(int dishType) {
		this.dishType = dishType;
	}

	public ArrayList<GroupDishTypeInfo> getListGroupDishTypeInfos() {
		return listGroupDishTypeInfos;
	}

	public void setListGroupDishTypeInfos(
			ArrayList<GroupDishTypeInfo> listGroupDishTypeInfos) {
		this.listGroupDishTypeInfos = listGroupDishTypeInfos;
	}

	/**
	 * Static, so it reads the class constant and needs no instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public ArrayList<GroupDishInfo> getListGroupDishInfos() {
		return listGroupDishInfos;
	}

	public void setListGroupDishInfos(
			ArrayList<GroupDishInfo> listGroupDishInfos) {
		this.listGroupDishInfos = listGroupDishInfos;
	}

	public String getUnitsNameByCode() {
		return unitsNameByCode;
	}

	public void setUnitsNameByCode(String unitsNameByCode) {
		this.unitsNameByCode = unitsNameByCode;
	}

	public String getUnitCodename() {
		return unitCodename;
	}

	public void setUnitCodename(String unitCodename) {
		this.unitCodename = unitCodename;
	}

	public double getCount() {
		return count;
	}

	public void setCount(double count) {
		this.count = count;
	}

	public String getTaste() {
		return taste;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getKouwei() {
		return kouwei;
	}

	public void setKouwei(String kouwei) {
		this.kouwei = kouwei;
	}

}
