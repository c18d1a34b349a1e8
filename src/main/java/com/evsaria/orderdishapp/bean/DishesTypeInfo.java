/*
 * Holds one dish category: the id that dishes refer to through dishTypeId, and its display name.
 */
package com.evsaria.orderdishapp.bean;

/**
 * 菜品分类，DBHelper 按 dishTypeId 存取
 */
public class DishesTypeInfo {
	private int id;
	private int dishTypeId;
	private String dishTypeName;

	public int getDishTypeId() {
		return dishTypeId;
	}

	public void setDishTypeId(int dishTypeId) {
		this.dishTypeId = dishTypeId;
	}

	public String getDishTypeName() {
		return dishTypeName;
	}

	public void setDishTypeName(String dishTypeName) {
		this.dishTypeName = dishTypeName;
	}
}
