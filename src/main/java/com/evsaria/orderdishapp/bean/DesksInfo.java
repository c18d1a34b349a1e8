/*
 * Holds one dining table's state as a Serializable bean: its id and name, whether it is occupied,
 * and the current order. That order has an id, a code, and a type flag that marks reservations. It
 * also has free-text detail fields and the order code chosen when several orders share the table.
 * Some fields (count, useTime, selected) have setters but no getters here, so this class never
 * reads them back.
 */
package com.evsaria.orderdishapp.bean;

import java.io.Serializable;

/**
 * 餐桌信息
 */
public class DesksInfo implements Serializable {
	/**
	 * Fixed serial version, so serialized copies stay readable as long as the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int deskId;
	private String name;
	private int count;
	// 1 占用
	private int state;
	/**
	 * The order id and code describe the order currently attached to this table, alongside deskId,
	 * which identifies the table itself.
	 */
	private int orderId;
	private String orderCode;
	// 1 预订
	private int orderType;
	private String useTime;
	// 桌上订单明细
	private String data1;
	// "1" 选中的是预订单
	private String data2;
	/**
	 * Has a setter but no getter in this class.
	 */
	private boolean selected;
	// 多订单时选中的订单号
	private String facingOrderCode;

	public int getDeskId() {
		return deskId;
	}

	public void setDeskId(int deskId) {
		this.deskId = deskId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getFacingOrderCode() {
		return facingOrderCode;
	}

	public void setFacingOrderCode(String facingOrderCode) {
		this.facingOrderCode = facingOrderCode;
	}
}
