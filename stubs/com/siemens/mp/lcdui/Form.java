/*
 * Stand-in for the Siemens phone API (com.siemens.mp.lcdui.Form), which only the phone provides:
 * a MIDP form whose static items are appended like any other item.
 */
package com.siemens.mp.lcdui;

import javax.microedition.lcdui.Item;

public class Form extends javax.microedition.lcdui.Form {

	public Form(String title) {
		super(title);
	}

	public void appendStaticItem(Item item) {
		append(item);
	}
}
