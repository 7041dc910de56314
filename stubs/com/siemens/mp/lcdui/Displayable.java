/*
 * Stand-in for the Siemens phone API (com.siemens.mp.lcdui.Displayable), which only the phone
 * provides. The headline icon sits in the phone's status bar, which this host does not have.
 */
package com.siemens.mp.lcdui;

import javax.microedition.lcdui.Image;

public class Displayable {

	public static void setHeadlineIcon(javax.microedition.lcdui.Displayable displayable, Image icon) {
	}
}
