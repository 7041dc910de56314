/*
 * Checks the string table that LocalizedStrings loads from class-path resources. With an unknown
 * locale, loadStrings must return 87, and the strings must match, in order, the 87 UTF entries of
 * the English resource with nothing after them. The main-menu and statistics-menu labels must each
 * be non-empty and distinct within their menu.
 */
package com.velrerix.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Hashtable;

import org.junit.Test;

public class LocalizedStringsTest {

	@Test
	public void allStringsLoadAndAMissingLocaleFallsBackToEnglish() throws Exception {
		// The property is cleared in finally so later tests load the default locale even if the
		// assert fails.
		System.setProperty("microedition.locale", "xx-XX");
		try {
			assertEquals(87, LocalizedStrings.getInstance().loadStrings());
		} finally {
			System.clearProperty("microedition.locale");
		}
		for (int i = 0; i < 87; i++) assertNotNull(LocalizedStrings.get(i));
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/lang/en.lng"));
		for (int i = 0; i < 87; i++) assertEquals(LocalizedStrings.get(i), in.readUTF());
		assertEquals(-1, in.read());
	}

	@Test
	public void menuLabelsDifferAndTheLapLabelFits() {
		LocalizedStrings.getInstance();
		int[][] menus = {{1, 2, 3, 4, 5, 78}, {17, 18, 19}};
		for (int m = 0; m < menus.length; m++) {
			Hashtable labels = new Hashtable();
			for (int i = 0; i < menus[m].length; i++) {
				String label = LocalizedStrings.get(menus[m][i]);
				assertFalse(label, label.length() == 0 || labels.containsKey(label));
				labels.put(label, label);
			}
		}
		// String 11 followed by a space and a two-digit number must fit in eight characters.
		assertTrue((LocalizedStrings.get(11) + " 99").length() <= 8);
	}
}
