/*
 * Runs the app for a manual look. It launches the manifest's launcher activity, then walks the
 * steps in the steps system property, printing the screen's texts and saving a screenshot at the
 * start and after each step. step does one action, lets background work settle and follows any
 * screen that action started. pager finds the ViewPager a swipe moves.
 */
package com.solnotec.dorraria;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the server stand-in, then the manifest's launcher activity. Prints the texts on
 * screen and saves a screenshot under target/start/. -Dsteps="..." walks on, steps split by ";":
 * click:TEXT-OR-ID, type:ID=TEXT, menu:ID (an options menu item), swipe, back, wait. Each step that opens a screen follows it.
 */
public class Start extends AppHost {
	@Test
	public void run() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = launch(type, launcher);
		show(activity, 0, "start");
		// With the property unset the only step is empty and is skipped.
		String steps = System.getProperty("steps", "");
		int n = 0;
		for (String step : steps.split(";")) {
			if (step.trim().isEmpty()) continue;
			activity = step(activity, step.trim());
			// Screenshots are numbered 0 for the start and 1, 2 and on for each non-empty step.
			show(activity, ++n, step.trim());
		}
	}

	private Activity step(Activity activity, String step) {
		// The argument is everything after the first colon; steps without a colon get an empty
		// argument.
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		if (step.startsWith("click:")) {
			click(activity, arg);
		} else if (step.startsWith("type:")) {
			((EditText) find(activity, arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
		} else if (step.startsWith("menu:")) {
			// The menu item is named by its id resource name and resolved through getIdentifier.
			shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(arg, "id", activity.getPackageName()));
		} else if (step.equals("swipe")) {
			ViewPager pager = pager(activity.getWindow().getDecorView());
			// swipe moves the first shown ViewPager one page on without animation.
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		} else if (step.equals("back")) {
			// Back is sent as a down and an up event, as a real key press would be.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		// Waits 1500 ms for the action's work; if a screen was started, waits another 1500 ms and
		// follows it. An unknown step only settles.
		settle(1500);
		Activity started = next(activity);
		if (started != null) {
			settle(1500);
			return started;
		}
		return activity;
	}

	private static ViewPager pager(View view) {
		// Only a shown pager counts, so the pagers of hidden tabs are skipped; the search runs
		// depth first in child order.
		if (view instanceof ViewPager && view.isShown()) return (ViewPager) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewPager found = pager(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void show(Activity activity, int n, String step) throws Exception {
		File file = new File("target/start/" + n + ".png");
		screenshot(activity, file);
		System.out.println("== " + step + " -> " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		for (String text : texts(activity)) System.out.println("   " + text);
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("   screenshot: " + file);
	}
}
