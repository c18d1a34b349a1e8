/*
 * Serializable record of one dish already on an order, with its count, taste notes, prices and
 * unit. It also holds an operation marker that says whether the line was kept, added or removed.
 * Because it implements Serializable, whole instances can be put in an Intent or Bundle or written
 * out with Java serialization and read back. The class is only fields and plain accessors, with no
 * checks or derived values.
 */
package com.evsaria.orderdishapp.entitys;

import java.io.Serializable;

public class OldSelectedDishInfo implements Serializable {
	/**
	 * A fixed serialVersionUID lets Java deserialize older saved copies after compatible field
	 * changes; a change to this number makes those copies fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String buttonName;
	private int count;
	private int id;
	private String taste;
	private String name;
	private String reason;
	private double price;
	/**
	 * Accessors do not limit the value, so any int outside 0, 1 and -1 is stored unchanged.
	 */
	private int operateType;//菜品操作（0-无改变，1-新增，-1-删除）
	private String kouwei;
	private String foodUnits;
	private String unitCodename;
	private int dishCountNum;
	
	//菜品新id字段
	private int newId;
	/**
	 * Kept apart from price, so a line can carry both a listed price and the amount actually
	 * charged.
	 */
	private double actualPrice;
	/**
	 * Stored apart from count, so a caller can hold how many of this dish are being removed while
	 * count keeps the ordered quantity.
	 */
	private int removeCount;
	
	
	
	public int getRemoveCount() {
		return removeCount;
	}

	public void setRemoveCount(int removeCount) {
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

	public int getDishCountNum() {
		return dishCountNum;
	}

	public void setDishCountNum(int dishCountNum) {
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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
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
