/*
 * Stand-in for the Siemens phone API (com.siemens.mp.lcdui.TextField), which only the phone
 * provides: a MIDP text field.
 */
package com.siemens.mp.lcdui;

public class TextField extends javax.microedition.lcdui.TextField {

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label, text, maxSize, constraints);
	}
}
