/*
 * Resolves the launch activity through the package manager, so it follows the manifest instead of
 * naming a class, and dumps the resulting view tree to standard output.
 */
package com.main.hotspot;

import static com.main.hotspot.TestSupport.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.HotspotServer;

// The README's start example, left out of the test run: with the server stand-in up, it launches the app
// as the launcher would, under Robolectric, and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HotspotServer server = TestSupport.startServer();
		try {
			Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
			// Class.forName loads the launcher's activity by name; asSubclass throws
			// ClassCastException if the class is not an Activity.
			Activity screen = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			System.out.println(screen.getClass().getSimpleName() + " shows:");
			print(screen.findViewById(android.R.id.content), "  ");
		} finally {
			server.stop();
		}
	}

	/**
	 * Depth-first: each level adds two spaces, and every TextView, buttons and edit fields
	 * included, shows its text in quotes.
	 */
	static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
