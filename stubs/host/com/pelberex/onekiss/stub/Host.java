/*
 * The host's clock under Robolectric: the app's network calls run on real threads against the
 * stand-ins, and their answers come back on the main looper, which Robolectric only runs when
 * asked. await runs the main looper until a condition holds (or fails after the time given).
 */
package com.pelberex.onekiss.stub;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

public class Host {

	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
