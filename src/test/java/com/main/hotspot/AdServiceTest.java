/*
 * Robolectric tests of AdService's ad schedule and analytics. Each test starts the service from an
 * intent, moves the main looper's clock with advance, and reads started() to see which AdWindow
 * actions and activities the service launched in that stretch. The @Before state, a logged-in user
 * on the hotspot SSID, is what lets ads run at all.
 */
package com.main.hotspot;

import static com.main.hotspot.TestSupport.HOTSPOT;
import static com.main.hotspot.TestSupport.advance;
import static com.main.hotspot.TestSupport.app;
import static com.main.hotspot.TestSupport.hits;
import static com.main.hotspot.TestSupport.onWifi;
import static com.main.hotspot.TestSupport.prefs;
import static com.main.hotspot.TestSupport.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;

import com.adsdk.sdk.RetrieveActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
	/**
	 * A banner is two AdWindow starts, CLOSE_ALL then SHOW; a popup closes all windows and then
	 * starts PopActivity.
	 */
	static final List<String> BANNER = Arrays.asList("AdWindow CLOSE_ALL", "AdWindow SHOW");
	static final List<String> POPUP = Arrays.asList("AdWindow CLOSE_ALL", "PopActivity");

	@Before
	public void loggedInOnHotspot() {
		AdService.isPopupFinished = false;
		AdService.isUnlockFinished = true;
		AdService.isTBCounterFinished = true;
		prefs().edit().putString("login_status", "LOGGED_IN").putString("gw_id", "gw-7")
				.putString("gender", "female").putInt("age", 30).commit();
		onWifi(HOTSPOT);
	}

	static AdService start(Intent intent) {
		// Runs onCreate and then onStartCommand with start id 1, as the system does for
		// startService.
		return Robolectric.buildService(AdService.class, intent).create().startCommand(0, 1).get();
	}

	static Intent firstTime() {
		return new Intent(app(), AdService.class).putExtra("FirstTime", true);
	}

	@Test
	public void firstStartShowsBannerAfter5sAndPopupAfter120sThenEvery300s() {
		start(firstTime());
		advance(4);
		assertEquals(Collections.emptyList(), started());
		advance(1);
		assertEquals(BANNER, started());
		advance(114);
		assertEquals(Collections.emptyList(), started());
		advance(1);
		assertEquals(POPUP, started());
		advance(10);
		assertEquals(BANNER, started());
		advance(290);
		assertEquals(POPUP, started());
	}

	@Test
	public void noAdsOffTheHotspotOrLoggedOut() {
		onWifi("Some other network");
		start(firstTime());
		advance(600);
		assertEquals(Collections.emptyList(), started());

		onWifi(HOTSPOT);
		prefs().edit().putString("login_status", "LOGGED_OUT").commit();
		start(firstTime());
		advance(600);
		assertEquals(Collections.emptyList(), started());
	}

	@Test
	public void restartBySystemWithoutIntentDoesNotCrash() {
		AdService service = Robolectric.buildService(AdService.class).create().get();
		assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 1));
	}

	@Test
	public void lockedScreenPostponesPopup() {
		shadowOf(app().getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		start(firstTime());
		advance(120);
		assertEquals(BANNER, started());

		shadowOf(app().getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
		advance(299);
		assertEquals(Collections.emptyList(), started());
		advance(1);
		assertEquals(POPUP, started());
	}

	@Test
	public void topBannerSendsScreenViewWithDimensions() {
		start(new Intent(app(), AdService.class)).showTopBanner();
		List<String> hits = hits();
		assertEquals(1, hits.size());
		for (String field : new String[] {"&cd=TopBanner", "&cd1=30", "&cd2=female", "&cd3=gw-7", "&t=appview"}) {
			assertTrue(hits.get(0), hits.get(0).contains(field));
		}
	}

	@Test
	public void retrieveActivityReturnsGenderGatewayAndAge() {
		RetrieveActivity retrieve = Robolectric.setupActivity(RetrieveActivity.class);
		assertArrayEquals(new String[] {"female", "gw-7", "30"}, retrieve.getData());
	}
}
