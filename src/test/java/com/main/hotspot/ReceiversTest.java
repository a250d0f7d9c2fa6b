/*
 * Tests the app's broadcast receivers through the system broadcast path. Ad-close and unlock
 * broadcasts reach AdService only when ActivityManager lists it as running, arriving as a start
 * intent with a type extra. The test then delivers that intent to a service itself and follows the
 * schedule with advance and started(). Boot starts CheckWifiStatusService, whose SSID check and
 * Wi-Fi-enabled handling decide whether the sign-up screen opens.
 */
package com.main.hotspot;

import static com.main.hotspot.TestSupport.HOTSPOT;
import static com.main.hotspot.TestSupport.advance;
import static com.main.hotspot.TestSupport.app;
import static com.main.hotspot.TestSupport.onWifi;
import static com.main.hotspot.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Before
	public void loggedInOnHotspot() {
		AdService.isUnlockFinished = true;
		AdService.isTBCounterFinished = true;
		TestSupport.prefs().edit().putString("login_status", "LOGGED_IN").commit();
		onWifi(HOTSPOT);
	}

	/**
	 * Robolectric lists no running services by default, so this fills ActivityManager's list with
	 * AdService for the receivers to find.
	 */
	static void adServiceRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app(), AdService.class);
		shadowOf(app().getSystemService(ActivityManager.class)).setServices(Arrays.asList(info));
	}

	// sends the broadcast as the system would and returns the service it made the app start, if any
	static Intent broadcast(Intent intent) {
		app().sendBroadcast(intent);
		// Receivers run on the main looper, so it is idled before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app()).getNextStartedService();
	}

	@Test
	public void adCloseBringsBannerBackAfter15s() {
		adServiceRunning();
		Intent adService = broadcast(new Intent("com.ad.close").putExtra("from", "AdClose"));
		assertEquals("AdClose", adService.getStringExtra("type"));
		// The receiver only queues the intent; the service is built and started with it here. The
		// banner comes back 15 s after the close, with nothing at 14 s.
		Robolectric.buildService(AdService.class, adService).create().startCommand(0, 1);
		advance(14);
		assertEquals(Collections.emptyList(), started());
		advance(1);
		assertEquals(AdServiceTest.BANNER, started());
	}

	@Test
	public void unlockShowsPopupNowAndBannerAfter10sOnceIn5Minutes() {
		adServiceRunning();
		Intent adService = broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals("Unlock", adService.getStringExtra("type"));
		AdService service = Robolectric.buildService(AdService.class, adService).create().startCommand(0, 1).get();
		assertEquals(AdServiceTest.POPUP, started());
		advance(10);
		assertEquals(AdServiceTest.BANNER, started());

		// Later unlocks go to the same running instance with new start ids, as repeated
		// startService calls would.
		service.onStartCommand(broadcast(new Intent(Intent.ACTION_USER_PRESENT)), 0, 2);
		assertEquals(Collections.emptyList(), started());
		advance(290);
		service.onStartCommand(broadcast(new Intent(Intent.ACTION_USER_PRESENT)), 0, 3);
		assertEquals(AdServiceTest.POPUP, started());
	}

	@Test
	public void receiversDoNothingWhileAdServiceDoesNotRun() {
		assertEquals(null, broadcast(new Intent("com.ad.close").putExtra("from", "AdClose")));
		assertEquals(null, broadcast(new Intent(Intent.ACTION_USER_PRESENT)));
	}

	@Test
	public void bootStartsWifiCheckThatTellsTheHotspotApart() {
		// Boot starts the Wi-Fi check even though AdService is not listed as running.
		Intent check = broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(check);
		CheckWifiStatusService service = Robolectric.buildService(CheckWifiStatusService.class, check).create().startCommand(0, 1).get();
		assertEquals("Connected", service.CheckSSID());
		onWifi("Some other network");
		assertEquals("NotConnected", service.CheckSSID());
		onWifi(null);
		assertEquals("NotConnected", service.CheckSSID());
		// Drains what the checks started so far, so the next assertion sees only what the Wi-Fi
		// broadcast starts.
		started();

		// Wi-Fi switched on, not on the hotspot: the sign-up screen opens
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		assertEquals(Arrays.asList("SignupActivity"), started());
		onWifi(HOTSPOT);
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		assertEquals(Collections.emptyList(), started());
	}
}
