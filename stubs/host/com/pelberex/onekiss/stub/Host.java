/*
 * The host's clock under Robolectric: the app's network calls run on real threads against the
 * stand-ins, and their answers come back on the main looper, which Robolectric only runs when
 * asked. await runs the main looper until a condition holds (or fails after the time given).
 * Robolectric records the services that the app starts without running them; await runs them as
 * the phone would (created once, then started). After each test, finish lets the app's work in
 * progress come to its end, then ends its screens and services, as when its process ends, so that
 * nothing of one test runs on into the next.
 */
package com.pelberex.onekiss.stub;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.pelberex.onekiss.ApplicationController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

	/** The test is over: the app's requests and tasks come to their end, then its screens and services end. */
	public static void finish() throws ReflectiveOperationException, InterruptedException {
		settle();
		Field records = Class.forName("android.app.ActivityThread").getDeclaredField("mActivities");
		records.setAccessible(true);
		for (Object record : ((Map<?, ?>) records.get(RuntimeEnvironment.getActivityThread())).values().toArray()) {
			Field field = record.getClass().getDeclaredField("activity");
			field.setAccessible(true);
			Activity activity = (Activity) field.get(record);
			if (!activity.isDestroyed()) {
				InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
				if (activity.getWindow().getDecorView().getParent() != null) {
					activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
				}
			}
		}
		end();
		settle();
	}

	/**
	 * Runs the main looper until the app's request queue is empty and no other thread runs the app's
	 * code, for a few turns in a row. The clock moves on meanwhile: a thread that sleeps in the app's
	 * code is woken.
	 */
	private static void settle() throws ReflectiveOperationException, InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		Field queue = ApplicationController.class.getDeclaredField("mRequestQueue");
		Field requests = RequestQueue.class.getDeclaredField("mCurrentRequests");
		queue.setAccessible(true);
		requests.setAccessible(true);
		for (int quiet = 0; quiet < 3; Thread.sleep(10)) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Object appQueue = queue.get(ApplicationController.getInstance());
			Thread busy = threadInTheApp();
			boolean done = busy == null && (appQueue == null || ((Set<?>) requests.get(appQueue)).isEmpty());
			quiet = done ? quiet + 1 : 0;
			if (!done && System.currentTimeMillis() > end) {
				throw new AssertionError("the app's requests or its thread " + busy + " still run after the test");
			}
		}
	}

	private static Thread threadInTheApp() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] frames = thread.getValue();
			for (int i = 0; i < frames.length && thread.getKey() != Thread.currentThread(); i++) {
				if (frames[i].getClassName().matches("(com\\.(pelberex|zalletia|common|renlelio|cmcc|android\\.volley\\.toolbox)|cn\\.sysavex)\\..*")
						&& !frames[i].getClassName().startsWith("com.pelberex.onekiss.stub.server.")) {
					if (i > 0 && frames[i - 1].getClassName().equals("java.lang.Thread")
							&& frames[i - 1].getMethodName().equals("sleep")) {
						thread.getKey().interrupt();
					}
					return thread.getKey();
				}
			}
		}
		return null;
	}

	/** The app's process ends: its services are destroyed, and the timers they run stop with it. */
	private static void end() {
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
