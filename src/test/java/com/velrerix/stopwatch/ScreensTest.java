/*
 * Builds sessions through Host.race and checks what each statistics screen computes in init and on
 * keys, reading its private arrays through Host.field. A later Host.race call rebuilds the current
 * session, and calling init again shows the screen recomputing from the new laps instead of
 * keeping old counts or maxima.
 */
package com.velrerix.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.velrerix.framework.utils.LocalizedStrings;

/** The arithmetic of the statistics views, on sessions built as recording them does. */
public class ScreensTest {

	@BeforeClass
	public static void start() throws Exception {
		Host.start();
	}

	@Test
	public void totalsMarkTheBestOfTheTracksWithMostLaps() throws Exception {
		LapScreen totals = new LapScreen(Host.app(), Host.app().canvas,
				Host.race(new long[][] {{40000, 41000}, {30000}, {45000, 36000}, {}}));
		totals.init();
		byte[] states = (byte[]) Host.field(totals, "states");
		// Tracks 0 and 2 both have the most laps, two, and tie at 81000 ms, so both get state 1.
		// Track 1, with fewer laps, gets 3, and the empty track gets 0.
		assertEquals(1, states[0]);
		assertEquals(3, states[1]);
		assertEquals(1, states[2]);
		assertEquals(0, states[3]);
		// 40000 + 41000 = 81000 ms, written as hours:minutes:seconds:milliseconds.
		assertEquals("0:01:21:000", new String(((char[][]) Host.field(totals, "timeTexts"))[0]));
		// Track 1 has one lap against the two of tracks 0 and 2, so its label carries the
		// shortfall -1 and string 11.
		assertEquals("-1 " + LocalizedStrings.get(11), ((String[]) Host.field(totals, "deltaLabels"))[1]);
		// An empty track shows a placeholder of four spaces and seven dots, the same 11 characters
		// as a time.
		assertEquals("    .......", new String(((char[][]) Host.field(totals, "timeTexts"))[3]));

		// rebuilt on fewer laps, the most laps are counted again; with none no track is best
		Host.race(new long[][] {{30000}, {}, {}, {}});
		totals.init();
		assertEquals(1, ((byte[]) Host.field(totals, "states"))[0]);
		Host.race(new long[][] {{}, {}, {}, {}});
		totals.init();
		assertEquals(0, ((byte[]) Host.field(totals, "states"))[0]);
	}

	@Test
	public void comparisonStaysWithinTheRecordedLaps() throws Exception {
		CompareScreen compare = new CompareScreen(Host.app(), Host.app().canvas,
				Host.race(new long[][] {{3723042, 1000}, {3600000}, {}, {}}));
		compare.init();
		char[][] gaps = (char[][]) Host.field(compare, "diffTexts");
		// Track 0's first lap, 3723042 ms, minus the quicker 3600000 of track 1 is 123042 ms,
		// shown as 0:02:03:042.
		assertEquals("0:02:03:042", new String(gaps[0]));
		// Key -59 at the first lap leaves the selection at 0. Two presses of -60 stop at index 1,
		// because the longest track has two laps.
		compare.onKey(-59, 0);
		assertEquals(0, ((Integer) Host.field(compare, "selectedLap")).intValue());
		compare.onKey(-60, 0);
		compare.onKey(-60, 0);
		assertEquals(1, ((Integer) Host.field(compare, "selectedLap")).intValue());
		// On the second lap only track 0 has a time, so it is the quickest and its gap is blank.
		assertEquals("           ", new String(gaps[0]));
		// The header buffer holds string 11 and the one-based lap number, valid up to
		// bufferLength.
		assertEquals(LocalizedStrings.get(11) + " 2",
				new String((char[]) Host.field(compare, "lapBuffer"), 0, ((Byte) Host.field(compare, "bufferLength")).intValue()));

		Host.race(new long[][] {{1000}, {}, {}, {}});
		compare.init();
		// Rebuilt on a single lap, lapCount is counted afresh instead of staying at 2.
		assertEquals(1, compare.lapCount);
	}

	/**
	 * Presses a key on the chart and checks which pair of laps is then on show.
	 */
	static void page(BarChartScreen chart, int key, int first, boolean second) {
		chart.onKey(key, 0);
		assertEquals(first, chart.firstLap);
		assertEquals(second, chart.showSecond);
	}

	@Test
	public void chartPagesTwoLapsAtATime() throws Exception {
		BarChartScreen chart = new BarChartScreen(Host.app(), Host.app().canvas,
				Host.race(new long[][] {{1000, 2000, 3000, 4000, 5000}, {5000}, {}, {}}));
		chart.init();
		byte[][] bars = (byte[][]) Host.field(chart, "barHeights");
		// Heights scale so the longest lap, 5000 ms, reaches 60. Track 0's 1000 ms first lap gives
		// 1000 × 60 / 5000 = 12.
		assertEquals(12, bars[0][0]);
		assertEquals(60, bars[1][0]);
		page(chart, -61, 1, true);
		// Key -62 pages to laps 3 and 4. Track 1 has no third lap, so its bar is 0.
		page(chart, -62, 3, true);
		assertEquals(0, bars[1][0]);
		// With five laps the last page holds lap 5 alone, so showSecond turns false. Track 0's
		// 5000 ms fifth lap fills 60, and a further press stays on that page.
		page(chart, -62, 5, false);
		assertEquals(60, bars[0][0]);
		page(chart, -62, 5, false);
		page(chart, -61, 3, true);
		page(chart, -61, 1, true);
		page(chart, -61, 1, true);

		// The only lap is on track 2, so the chart starts at lap 1 with no second lap. That lap is
		// itself the longest and reaches the full 60.
		BarChartScreen single = new BarChartScreen(Host.app(), Host.app().canvas, Host.race(new long[][] {{}, {}, {8000}, {}}));
		single.init();
		assertEquals(1, single.firstLap);
		assertFalse(single.showSecond);
		page(single, -62, 1, false);
		assertTrue(((byte[][]) Host.field(single, "barHeights"))[2][0] == 60);

		// rebuilt on shorter laps, the longest lap and the lap count are found again
		Host.race(new long[][] {{1000}, {}, {}, {}});
		chart.init();
		assertFalse(chart.showSecond);
		// 1000 ms is now the longest lap, so it rises to 60 instead of the 12 it had before.
		assertEquals(60, ((byte[][]) Host.field(chart, "barHeights"))[0][0]);
	}
}
