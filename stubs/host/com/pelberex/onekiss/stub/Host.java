/*
 * The host's clock under Robolectric: the app's network calls run on real threads against the
 * stand-ins, and their answers come back on the main looper, which Robolectric only runs when
 * asked. await runs the main looper until a condition holds (or fails after the time given).
 * Robolectric records the services that the app starts without running them; await runs them as
 * the phone would (created once, then started), and end stops them when the app's process ends.
 */
package com.pelberex.onekiss.stub;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

public class Host {

	private static final List<Service> running = new ArrayList<Service>();

	public static void await(String what, BooleanSupplier condition) {
		await(what, 10000, condition);
	}

	public static void await(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			runStartedServices();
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

	private static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent() == null || !app.getPackageName().equals(started.getComponent().getPackageName())) {
				continue; // another app's service
			}
			Service service = null;
			for (Service s : running) {
				if (s.getClass().getName().equals(started.getComponent().getClassName())) {
					service = s;
				}
			}
			try {
				if (service == null) {
					service = Robolectric.buildService(Class.forName(started.getComponent().getClassName())
							.asSubclass(Service.class), started).create().get();
					running.add(service);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			service.onStartCommand(started, 0, running.size());
		}
	}

	/** The app's process ends: its services are destroyed, and the timers they run stop with it. */
	static void end() {
		for (Service s : running) {
			s.onDestroy();
			try {
				Field timer = s.getClass().getDeclaredField("timer");
				timer.setAccessible(true);
				((Timer) timer.get(s)).cancel();
			} catch (ReflectiveOperationException e) {
				// a service without a timer has nothing more to stop
			}
		}
		running.clear();
	}
}
