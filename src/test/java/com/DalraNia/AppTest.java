/*
 * A base for the screen tests: each runs under Robolectric with MainActivity launched through Host
 * beforehand and Host.finish called afterwards, and subclasses reach it through main.
 */
package com.DalraNia;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app's screens: the app started before it, its background work done after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected MainActivity main;

	@Before
	public void launch() throws Exception {
		main = Host.launch();
	}

	/** Background work still running, or a window left open, would reach the next test's host. */
	@After
	public void finish() throws Exception {
		Host.finish();
	}
}
