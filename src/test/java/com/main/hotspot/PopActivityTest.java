/*
 * Tests the popup ad screen against HotspotServer. PopActivity sends one screen-view hit carrying
 * the stored age, gender and gateway, then closes itself once its ad has loaded. It stays open
 * when the server has no ad.
 */
package com.main.hotspot;

import static com.main.hotspot.TestSupport.await;
import static com.main.hotspot.TestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.HotspotServer;

@RunWith(RobolectricTestRunner.class)
public class PopActivityTest {

	@Before
	public void loggedIn() {
		TestSupport.prefs().edit().putString("gw_id", "gw-7").putString("gender", "male").putInt("age", 41).commit();
	}

	@Test
	public void popupSendsScreenViewAndClosesOnceItsAdIsLoaded() throws Exception {
		HotspotServer server = TestSupport.startServer();
		try {
			PopActivity popup = Robolectric.setupActivity(PopActivity.class);
			List<String> hits = hits();
			assertEquals(1, hits.size());
			for (String field : new String[] {"&cd=PopupBanner", "&cd1=41", "&cd2=male", "&cd3=gw-7", "&t=appview"}) {
				assertTrue(hits.get(0), hits.get(0).contains(field));
			}
			await(popup::isFinishing);
			// Index 1: the activity-start log comes after one earlier GAV log.
			assertEquals("activityStart com.main.hotspot.PopActivity", ShadowLog.getLogsForTag("GAV").get(1).msg);
		} finally {
			server.stop();
		}
	}

	@Test
	public void popupStaysWhenTheAdServerHasNoAd() throws Exception {
		Properties config = TestSupport.config();
		// Without adUrl the server has no ad to serve; the ad SDK then logs "no ad Found" under
		// the AdActivity tag, and the popup must not finish.
		config.remove("adUrl");
		HotspotServer server = HotspotServer.start(config);
		try {
			PopActivity popup = Robolectric.setupActivity(PopActivity.class);
			await(() -> ShadowLog.getLogsForTag("AdActivity").stream().anyMatch(log -> log.msg.equals("no ad Found")));
			assertFalse(popup.isFinishing());
		} finally {
			server.stop();
		}
	}
}
