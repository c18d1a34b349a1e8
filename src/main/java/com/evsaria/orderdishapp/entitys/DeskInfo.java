/*
 * Plain holder for one dining table as shown in table lists. It keeps its seat count, use state
 * and the order linked to it. Besides the getters and setters it carries a selection flag for the
 * UI. Nothing here checks values, so each field holds whatever the caller or the parsing code
 * sets.
 */
package com.evsaria.orderdishapp.entitys;

public class DeskInfo {
	private int id;
	private String name;
	private int seatnum;
	private int useState;
	private int relOrderId;
	private int relOrderType;
	private String relUseTime;
	/**
	 * Starts false for every new instance, so a table is unselected until setSelsect(true) is
	 * called.
	 */
	private boolean selsect=false;
	
	
	
	public boolean isSelsect() {
		return selsect;
	}
	public void setSelsect(boolean selsect) {
		this.selsect = selsect;
	}
	/**
	 * Prints only id, name and seatnum; the use state and the linked order fields do not appear in
	 * log output.
	 */
	@Override
	public String toString() {
		return "DeskInfo [id=" + id + ", name=" + name + ", seatnum="
				+ seatnum + "]";
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSeatnum() {
		return seatnum;
	}
	public void setSeatnum(int seatnum) {
		this.seatnum = seatnum;
	}
	public int getUseState() {
		return useState;
	}
	public void setUseState(int useState) {
		this.useState = useState;
	}
	public int getRelOrderId() {
		return relOrderId;
	}
	public void setRelOrderId(int relOrderId) {
		this.relOrderId = relOrderId;
	}
	public int getRelOrderType() {
		return relOrderType;
	}
	public void setRelOrderType(int relOrderType) {
		this.relOrderType = relOrderType;
	}
	public String getRelUseTime() {
		return relUseTime;
	}
	public void setRelUseTime(String relUseTime) {
		this.relUseTime = relUseTime;
	}
	
	
}
