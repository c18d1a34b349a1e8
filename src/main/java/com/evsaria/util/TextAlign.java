/*
 * Each constant's byte is sent by prt as its alignment value.
 */
package com.evsaria.util;

public enum TextAlign {
	LEFT((byte)0),CENTER((byte)1),RIGHT((byte)2);

	TextAlign(byte value){
		this.alignValue = value;
	}
	private byte alignValue;

	public byte getValue() {
		return alignValue;
	}
	
}
