/*
 * Helpers shared by the Robolectric tests. The Wi-Fi and preference helpers set the device state
 * the app reads, and advance and await drive the main looper. started and hits drain what the app
 * launched or logged, so each assertion sees only the latest events. The sign-up helpers chain
 * verify, verified, complete and signedUp, each building on the one before.
 */
package com.main.hotspot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import server.HotspotServer;

// What the tests share: the server stand-in, the Wi-Fi network, time, and what the app started or sent.
class TestSupport {
	/**
	 * The SSID the tests treat as the hotspot: CheckWifiStatusService reports Connected, and
	 * AdService shows ads, only on this network.
	 */
	static final String HOTSPOT = "Free WiFi for everyone - Hotspot";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Properties config() throws IOException {
		// A new Properties from the app's hotspot.properties asset on each call, so a test may
		// change it, as PopActivityTest removes adUrl, without touching others.
		Properties properties = new Properties();
		properties.load(app().getAssets().open("hotspot.properties"));
		return properties;
	}

	static HotspotServer startServer() throws IOException {
		return HotspotServer.start(config());
	}

	static SharedPreferences prefs() {
		// The same preference file FBloginActivity writes the session to.
		return app().getSharedPreferences("First_share_memory", Context.MODE_PRIVATE);
	}

	// connects the device to the Wi-Fi network ssid; null takes it off Wi-Fi, the last network still known
	static void onWifi(String ssid) {
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo.State state = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
		// The detailed state is picked by name, so CONNECTED and DISCONNECTED map to the detailed
		// states of the same name.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
		if (ssid != null) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
			shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
		}
	}

	static void advance(int seconds) {
		// idleFor moves the looper's clock and runs every task that falls due, so AdService's
		// delayed posts fire here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// runs the main looper until done holds, while background requests go on
	static void await(BooleanSupplier done) throws InterruptedException {
		// The deadline is 10 s of wall time. Each 20 ms sleep lets background requests progress,
		// and idle then runs what they posted, such as onPostExecute.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// the services and activities started since the last call, as "Class ACTION"
	static List<String> started() {
		List<String> names = new ArrayList<String>();
		Intent intent;
		// Each pass tries services before activities, so all queued services are listed first; a
		// popup therefore reads AdWindow CLOSE_ALL, PopActivity.
		while ((intent = shadowOf(app()).getNextStartedService()) != null
				|| (intent = shadowOf(app()).getNextStartedActivity()) != null) {
			// Only the part after the last dot is kept, for both the class and the action: a class
			// name ending in .AdWindow gives AdWindow.
			String name = intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
			names.add(intent.getAction() == null ? name : name + " " + intent.getAction().replaceAll(".*\\.", ""));
		}
		return names;
	}

	// the analytics hits sent since the test began
	static List<String> hits() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV")) {
			if (item.msg.startsWith("hit ")) {
				hits.add(item.msg);
			}
		}
		return hits;
	}

	static void type(SignupActivity signup, int field, String text) {
		((EditText) signup.findViewById(field)).setText(text);
	}

	// sends the number from the sign-up screen and returns the PIN that the server texted (printed)
	static String verify(SignupActivity signup, String number) throws InterruptedException {
		// The server prints the texted PIN to standard output, so output is captured here and
		// restored in finally, even when await times out.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			type(signup, R.id.editText_no, number);
			signup.findViewById(R.id.button_no).performClick();
			await(() -> signup.findViewById(R.id.Submit_check).isEnabled());
		} finally {
			System.setOut(out);
		}
		// Returns null when no PIN line for this number was printed.
		Matcher pin = Pattern.compile("SMS to " + number + ": your verification PIN is (\\d+)").matcher(printed.toString());
		return pin.find() ? pin.group(1) : null;
	}

	// a sign-up screen with the number verified and the PIN checked
	static SignupActivity verified(String number) throws InterruptedException {
		SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
		type(signup, R.id.editText_verify, verify(signup, number));
		// The PIN is checked on the click itself, with no request to await.
		signup.findViewById(R.id.Submit_check).performClick();
		return signup;
	}

	static void complete(SignupActivity signup, String email, String pass, String repeat) {
		type(signup, R.id.editText_email, email);
		type(signup, R.id.editText_pass, pass);
		type(signup, R.id.editText_repeat_pass, repeat);
		signup.findViewById(R.id.button_complete).performClick();
	}

	// signs a user up through the sign-up screen and returns the intent that it starts FBloginActivity with
	static Intent signedUp(String number, String email, String pass) throws InterruptedException {
		complete(verified(number), email, pass, pass);
		// A one-element array, since the lambda can't assign a local variable.
		Intent[] login = new Intent[1];
		await(() -> (login[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return login[0];
	}
}
