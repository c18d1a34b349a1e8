/*
 * Holds a dish that is already on an order as a plain serializable bean: name, tastes, unit codes,
 * quantities, prices, an operation type and a reason text. Every member is a bare field or
 * accessor. Any rule linking the values, such as how removeCount relates to count, therefore lives
 * in the callers.
 */
package com.evsaria.orderdishapp.bean;

import java.io.Serializable;

public class OldSelectedDishInfo implements Serializable {

	/**
	 * Fixed version id, so instances written by Java serialization still read back after
	 * compatible field changes; changing it makes older serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private int id;
	/**
	 * kouwei and taste are two independent fields; setting one leaves the other unchanged.
	 */
	private String kouwei;
	private String taste;
	/**
	 * count, dishCountNum and removeCount are doubles, so fractional quantities such as 0.5 can be
	 * held; nothing here keeps them consistent with one another.
	 */
	private double count;
	private double price;
	private int operateType;
	private String buttonName;
	private int newId;
	private String reason;
	private String foodUnits;
	private double dishCountNum;
	private String unitCodename;
	private double actualPrice;
	private double removeCount;
	
	
	

	public double getRemoveCount() {
		return removeCount;
	}

	public void setRemoveCount(double removeCount) {
		this.removeCount = removeCount;
	}

	public double getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(double actualPrice) {
		this.actualPrice = actualPrice;
	}

	public String getUnitCodename() {
		return unitCodename;
	}

	public void setUnitCodename(String unitCodename) {
		this.unitCodename = unitCodename;
	}

	public double getDishCountNum() {
		return dishCountNum;
	}

	public void setDishCountNum(double dishCountNum) {
		this.dishCountNum = dishCountNum;
	}

	public String getFoodUnits() {
		return foodUnits;
	}

	public void setFoodUnits(String foodUnits) {
		this.foodUnits = foodUnits;
	}

	public int getNewId() {
		return newId;
	}

	public void setNewId(int newId) {
		this.newId = newId;
	}

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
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

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
