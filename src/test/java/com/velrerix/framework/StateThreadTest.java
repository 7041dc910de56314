/*
 * Exercises the bookkeeping of a StateThread whose run body is empty, so nothing but the state
 * checks runs. prepare claims an idle worker and fails while it is busy. changeState accepts only
 * certain moves from the current state. collectResult reports -1 until a final state is reached,
 * then returns that state, after which prepare succeeds again.
 */
package com.velrerix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StateThreadTest {

	private final StateThread worker = new StateThread() {
		public void run() {
		}
	};

	@Test
	public void jobIsSubmittedOnlyWhenIdle() {
		assertTrue(worker.isIdle());
		assertEquals(-1, worker.collectResult());
		assertTrue(worker.prepare());
		assertFalse(worker.isIdle());
		assertFalse(worker.prepare());
	}

	@Test
	public void onlyTheAllowedMovesAreMade() {
		assertFalse(worker.changeState((byte) 1));
		worker.prepare();
		assertFalse(worker.changeState((byte) 4));
		assertFalse(worker.changeState(StateThread.STOPPED));
		assertTrue(worker.changeState((byte) 1));
		assertFalse(worker.changeState((byte) 3));
		assertFalse(worker.changeState((byte) 1));
		assertEquals(-1, worker.collectResult());
		assertTrue(worker.changeState((byte) 4));
		assertEquals(4, worker.collectResult());
		assertTrue(worker.isIdle());

		worker.prepare();
		worker.changeState((byte) 1);
		assertTrue(worker.changeState(StateThread.STOPPED));
		assertEquals(StateThread.STOPPED, worker.collectResult());

		// Writing the field directly puts the worker in state 2 without a move. From there 4 is
		// refused but 3 is taken and collected.
		worker.state = 2;
		assertFalse(worker.changeState((byte) 4));
		assertTrue(worker.changeState((byte) 3));
		assertEquals(3, worker.collectResult());
		assertTrue(worker.prepare());
	}
}
