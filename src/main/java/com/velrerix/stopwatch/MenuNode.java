/*
 * Holds a node's type byte, short code, name and a Vector of children; getChildren returns the
 * live Vector, the same one exposed as the public field.
 */
package com.velrerix.stopwatch;

import java.util.Vector;

public class MenuNode {
	private byte type;
	private short code;
	public Vector children;
	private String name;

	public MenuNode(byte type, String name, short code) {
		this.type = type;
		this.name = name;
		this.code = code;
		children = new Vector();
	}

	/**
	 * Leaves type and code at 0 and name null.
	 */
	public MenuNode() {
		children = new Vector();
	}

	public byte getType() {
		return this.type;
	}

	public short getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}

	public Vector getChildren() {
		return this.children;
	}

	/**
	 * Casts to LapRecord, so a child of any other class makes this throw ClassCastException.
	 */
	public LapRecord getChild(int index) {
		return (LapRecord) children.elementAt(index);
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setCode(short code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
