/*
 * Checks Settings two ways: how it bounds cells and values, and a save followed by a fresh load.
 * The first test needs no host. The second starts the shared Host so that load and save reach the
 * emulator's record store. It writes the values it found back at the end, so later tests see
 * unchanged stored settings.
 */
package com.velrerix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.velrerix.stopwatch.Host;

public class SettingsTest {

	/**
	 * Passes only when setValue throws for the pair. The casts keep ints such as 3 or -1 as those
	 * byte values, so Settings itself must reject them.
	 */
	static void refused(Settings settings, int cell, int value) {
		try {
			settings.setValue((byte) cell, (byte) value);
			fail("cell " + cell + " value " + value);
		} catch (Exception e) {
		}
	}

	@Test
	public void onlyThreeCellsAndOnOffValuesAreAccepted() throws Exception {
		Settings settings = new Settings();
		refused(settings, 3, 1);
		refused(settings, -1, 0);
		refused(settings, 0, 2);
		refused(settings, 2, -1);
		try {
			settings.getValue((byte) 3);
			fail();
		} catch (Exception e) {
		}
		// Clearing the daylight cell leaves the wizard cell as a fresh Settings reports it, which
		// is on.
		settings.setValue(Settings.DAYLIGHT_CELL, (byte) 0);
		assertFalse(settings.isDaylight());
		assertTrue(settings.isWizard());
	}

	@Test
	public void loadThenSaveKeepsTheValues() throws Exception {
		Host.start();
		Settings settings = new Settings();
		assertEquals(0, settings.load());
		boolean[] before = {settings.isIllumination(), settings.isWizard(), settings.isDaylight()};
		settings.setValue(Settings.ILLUMINATION_CELL, (byte) 0);
		settings.setValue(Settings.WIZARD_CELL, (byte) 1);
		settings.setValue(Settings.DAYLIGHT_CELL, (byte) 0);
		assertEquals(0, settings.save());

		Settings loaded = new Settings();
		assertEquals(0, loaded.load());
		assertFalse(loaded.isIllumination());
		assertTrue(loaded.isWizard());
		assertFalse(loaded.isDaylight());
		// Restores the values read at the start by cell number 0 to 2. This relies on cells 0, 1
		// and 2 being illumination, wizard and daylight, the order of the before array.
		for (byte cell = 0; cell < 3; cell++) loaded.setValue(cell, (byte) (before[cell] ? 1 : 0));
		assertEquals(0, loaded.save());
	}
}
