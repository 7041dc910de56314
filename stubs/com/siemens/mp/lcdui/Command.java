/*
 * Stand-in for the Siemens phone API (com.siemens.mp.lcdui.Command), which only the phone
 * provides: a MIDP command that may carry an icon; the icon is not shown here.
 */
package com.siemens.mp.lcdui;

import javax.microedition.lcdui.Image;

public class Command extends javax.microedition.lcdui.Command {

	public Command(String label, int commandType, int priority) {
		super(label, commandType, priority);
	}

	public Command(String label, int commandType, int priority, Image icon) {
		super(label, commandType, priority);
	}
}
