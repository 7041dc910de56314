/*
 * Checks the name validation that runs before a stored session is renamed, against two stored
 * sessions. validateName returns 0 for a usable name and -5 for a blank name or one holding any
 * listed character. It returns -6 for a name another session already has, ignoring case and
 * spaces.
 */
package com.velrerix.stopwatch;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Test;

public class NameFormTest {

	static byte check(String original, String typed) throws Exception {
		NameForm form = NameForm.getCurrent();
		form.showNameEdit(original);
		((TextField) Host.field(NameForm.class, "nameField")).setString(typed);
		return form.validateName();
	}

	@Test
	public void namesAreCheckedBeforeRenaming() throws Exception {
		Host.start();
		Host.clearStore();
		Host.store("Heat 1", new long[][] {{1000}});
		Host.store("Heat 2", new long[][] {{1000}});

		// Renaming a session to its own name, padded and in another case, is not a clash.
		assertEquals(0, check("Heat 2", " heat 2 "));
		assertEquals(0, check("Heat 2", "Final"));
		assertEquals(-5, check("Heat 2", "   "));
		String forbidden = ",\"/\\?*:><|\r";
		for (int i = 0; i < forbidden.length(); i++) {
			assertEquals(-5, check("Heat 2", "A" + forbidden.charAt(i) + "B"));
		}
		assertEquals(-6, check("Heat 2", "HEAT 1"));
	}

	/** Puts the main menu back on show. */
	@AfterClass
	public static void menu() throws Exception {
		if (Host.app().changeState((short) 6, (short) 7)) Host.waitFor(7);
	}
}
