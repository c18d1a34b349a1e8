/*
 * Holds one dish row, matching the DBHelper table that DataTest fills: ids, name, icon paths, a
 * set-meal flag, search key, tastes, price, discount, category id and unit fields. DataTest shows
 * that saving the same dishId and dishTypeId twice updates the row, while a new dishTypeId adds a
 * second one. Several fields are write-only or read-only here.
 */
package com.evsaria.orderdishapp.bean;

/**
 * 菜品，DBHelper 按 dishId 与 dishTypeId 存取
 */
public class DishesInfo {
	/**
	 * Has neither getter nor setter, so nothing outside reads or writes it through this class.
	 */
	private int id;
	private int dishId;
	private String name;
	private String icon;
	private String icon_d;
	// 1 套餐
	private int dishType;
	private String t9key;
	// 口味，逗号分隔
	private String taste;
	/**
	 * Price and discount are doubles. There is no discount setter here, so discount keeps 0.0
	 * unless it is set some other way.
	 */
	private double price;
	private double discount;
	/**
	 * Category key: DBHelper.getDishListByDishType filters on it, and it pairs with
	 * DishesTypeInfo.dishTypeId.
	 */
	private int dishTypeId;
	private String unitCodename;
	// 单位，逗号分隔
	private String unitsNameByCode;

	public int getDishId() {
		return dishId;
	}

	public void setDishId(int dishId) {
		this.dishId = dishId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIcon_d(String icon_d) {
		this.icon_d = icon_d;
	}

	public int getDishType() {
		return dishType;
	}

	public void setDishType(int dishType) {
		this.dishType = dishType;
	}

	public void setT9key(String t9key) {
		this.t9key = t9key;
	}

	public String getTaste() {
		return taste;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getDiscount() {
		return discount;
	}

	public int getDishTypeId() {
		return dishTypeId;
	}

	public void setDishTypeId(int dishTypeId) {
		this.dishTypeId = dishTypeId;
	}

	public String getUnitCodename() {
		return unitCodename;
	}

	public void setUnitCodename(String unitCodename) {
		this.unitCodename = unitCodename;
	}

	public String getUnitsNameByCode() {
		return unitsNameByCode;
	}

	public void setUnitsNameByCode(String unitsNameByCode) {
		this.unitsNameByCode = unitsNameByCode;
	}
}
