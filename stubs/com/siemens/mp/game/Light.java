/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.Light), which only the phone provides.
 * It has no backlight to switch, so it prints which state was asked for.
 */
package com.siemens.mp.game;

public class Light {

	public static void setLightOn() {
		System.out.println("Light: backlight on");
	}

	public static void setLightOff() {
		System.out.println("Light: backlight off");
	}
}
