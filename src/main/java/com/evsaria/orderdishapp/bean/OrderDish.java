/*
 * Serializable marker type with no fields, so an instance carries no data.
 */
package com.evsaria.orderdishapp.bean;

import java.io.Serializable;

/**
 * 已点的菜，随 "dishList" 传给 TableActivity
 */
public class OrderDish implements Serializable {
	private static final long serialVersionUID = 1L;
}
