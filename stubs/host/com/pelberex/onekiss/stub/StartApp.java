/*
 * The app's start under Robolectric (the host's part, no more): HostRunner starts the stand-ins and
 * points the server setting at them, Robolectric creates the application the manifest names, and
 * this starts the launcher activity from the launcher intent and prints the view tree of the
 * screen that shows. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.pelberex.onekiss.stub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HostRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = Device.setUp();
		System.out.println("application: " + app.getClass().getName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			System.out.println("no launcher activity is declared yet");
			return;
		}
		Activity activity = Device.screen(launch).setup().visible().get();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(200);
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
			if (next != null && activity.isFinishing()) {
				Shadows.shadowOf(activity).getNextStartedActivity();
				System.out.println("-> " + next.getComponent().getClassName());
				activity = Device.screen(next).setup().visible().get();
			}
		}
		System.out.println("screen: " + activity.getClass().getName());
		dump(activity.getWindow().getDecorView(), "");
	}

	public static void dump(View v, String indent) {
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() > 0) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception e) {
				line.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v.getVisibility() != View.VISIBLE) {
			line.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
