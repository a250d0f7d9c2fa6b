/*
 * Checks the banner window against a running HotspotServer. AdWindow shows one floating view whose
 * ad text is fetched from the server, and it posts a close notification. Its close button removes
 * the view and the notification and broadcasts com.ad.close from AdClose; ReceiversTest shows that
 * broadcast bringing a banner back 15 s later.
 */
package com.main.hotspot;

import static com.main.hotspot.TestSupport.app;
import static com.main.hotspot.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.HotspotServer;
import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class AdWindowTest {

	@Test
	public void bannerWindowShowsAdAndItsCloseButtonClosesItAndTellsAdService() throws Exception {
		HotspotServer server = TestSupport.startServer();
		try {
			// StandOutWindow.show only queues a service start that Robolectric does not run, so
			// the service is built from that queued intent.
			StandOutWindow.show(app(), AdWindow.class, 0);
			AdWindow adWindow = Robolectric.buildService(AdWindow.class, shadowOf(app()).getNextStartedService())
					.create().startCommand(0, 1).get();
			ShadowWindowManagerImpl windows = Shadow.extract(adWindow.getSystemService(Context.WINDOW_SERVICE));
			List<View> shown = windows.getViews();
			assertEquals(1, shown.size());
			// The ad is the first child of the adsdkContent container.
			final TextView ad = (TextView) ((ViewGroup) shown.get(0).findViewById(R.id.adsdkContent)).getChildAt(0);
			// The ad text arrives from a background request, so the main looper is run until it is
			// set.
			await(() -> ad.getText().length() > 0);
			assertEquals("Ad topbanner from the hotspot's ad server", ad.getText().toString());
			NotificationManager notifications = app().getSystemService(NotificationManager.class);
			assertEquals("Click to close the SimpleWindow",
					shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));

			shown.get(0).findViewById(R.id.imageButton_close).performClick();
			assertEquals(0, windows.getViews().size());
			assertEquals(0, shadowOf(notifications).getAllNotifications().size());
			Intent closed = shadowOf(app()).getBroadcastIntents().get(0);
			assertEquals("com.ad.close", closed.getAction());
			assertEquals("AdClose", closed.getStringExtra("from"));
		} finally {
			server.stop();
		}
	}
}
