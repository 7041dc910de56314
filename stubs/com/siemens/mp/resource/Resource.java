/*
 * Stand-in for the Siemens phone API (com.siemens.mp.resource.Resource), which only the phone
 * provides. The phone's own centre-key icon is not available here, so there is none.
 */
package com.siemens.mp.resource;

import javax.microedition.lcdui.Image;

public class Resource {

	public static Image getCenterKeyIcon(int type) {
		return null;
	}
}
