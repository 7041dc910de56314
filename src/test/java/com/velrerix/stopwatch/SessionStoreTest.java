/*
 * Exercises SessionStore directly against the emulator's record store, each test starting from an
 * empty store through Host.clearStore. Calls return status codes. 0 is success, -4 comes where the
 * store or a session's record is absent, and -3 comes when the list already holds 80 sessions.
 * loadSessionList returns how many entries it read.
 */
package com.velrerix.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SessionStoreTest {

	@Before
	public void emptyStore() throws Exception {
		Host.start();
		Host.clearStore();
	}

	@Test
	public void sessionsRoundTripThroughTheStoreNewestFirst() throws Exception {
		assertEquals(0, SessionStore.loadSessionList());
		Host.store("Heat 1", new long[][] {{61000, 59500}, {}, {70250}, {}});
		Host.store("Heat 2", new long[][] {{1000}});
		// After init, loadSessionList reads both saved sessions back, with the one saved last at
		// index 0.
		SessionStore.init();
		assertEquals(2, SessionStore.loadSessionList());
		assertEquals("Heat 2", SessionStore.getNames()[0]);
		assertEquals("Heat 1", SessionStore.getNames()[1]);

		assertEquals(0, SessionStore.loadSession(SessionStore.getId(1)));
		RaceData race = SessionStore.getCurrent();
		assertEquals("Heat 1", race.getName());
		assertEquals(4, race.getType());
		// Heat 1 was stored with laps on tracks 0 and 2 only. getCode reads back each track's lap
		// count, and lap numbers are one-based, so track 0's second lap is number 2 at 59500 ms.
		assertEquals(2, race.getTrack(0).getCode());
		assertEquals(2, race.getTrack(0).getChild(1).getLapNumber());
		assertEquals(59500, race.getTrack(0).getChild(1).getTime());
		assertEquals(0, race.getTrack(1).getCode());
		assertEquals(70250, race.getTrack(2).getChild(0).getTime());

		SessionStore.select(0);
		assertEquals(0, SessionStore.deleteSession());
		assertEquals(0, SessionStore.saveSessionList());
		SessionStore.init();
		assertEquals(1, SessionStore.loadSessionList());
		assertEquals("Heat 1", SessionStore.getNames()[0]);
		assertEquals(-4, SessionStore.deleteSession());
	}

	@Test
	public void missingStoreAndRecordsAreErrors() throws Exception {
		assertEquals(-4, SessionStore.deleteAll());
		assertEquals(-4, SessionStore.loadSession(2));
		// The entry points at record id 7, which the empty store does not hold, so renaming or
		// deleting it returns -4.
		SessionStore.add(7, "Ghost");
		SessionStore.select(0);
		assertEquals(-4, SessionStore.renameSession("New"));
		assertEquals(-4, SessionStore.deleteSession());
	}

	@Test
	public void aFullListRefusesANewSessionAndKeepsTheStore() throws Exception {
		// 80 stored sessions fill the list. A further save is refused with -3 and the store still
		// lists 80.
		for (int i = 0; i < 80; i++) Host.store("S" + i, new long[][] {{1000}});
		Host.race(new long[][] {{2000}});
		assertEquals(-3, SessionStore.saveSession(false));
		SessionStore.init();
		assertEquals(80, SessionStore.loadSessionList());
	}

	@Test
	public void containsNameTrimsStoredNamesAndIgnoresCase() throws Exception {
		// The name is stored padded with spaces. containsName matches it trimmed and
		// case-insensitively, but does not trim the name it is given and needs a whole-name match.
		Host.store(" Heat 1 ", new long[][] {{1000}});
		assertTrue(SessionStore.containsName("heat 1"));
		assertFalse(SessionStore.containsName(" heat 1"));
		assertFalse(SessionStore.containsName("Heat"));
	}
}
