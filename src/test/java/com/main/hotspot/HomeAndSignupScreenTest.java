/*
 * Navigation tests for the home and sign-up screens, checking only which activity each tap starts
 * and whether the current screen finishes.
 */
package com.main.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSignupScreenTest {

	@Test
	public void signupButtonOnHomeScreenOpensSignup() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.findViewById(R.id.button_signup_home).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void signupShowsLocationOwnerPageAndTappedLinkOpensBrowser() {
		SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
		WebView webview = (WebView) signup.findViewById(R.id.webview_signup);
		// The sign-up screen's WebView loads the location owner's page from the local server
		// address.
		assertEquals("http://127.0.0.1:18080/owner", shadowOf(webview).getLastLoadedUrl());

		String link = "http://127.0.0.1:18080/owner/offers";
		// Returning true means the WebView does not follow the link itself; the link is handed to
		// a browser through ACTION_VIEW and the sign-up screen finishes.
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, link));
		Intent browser = shadowOf(signup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(link, browser.getDataString());
		assertTrue(signup.isFinishing());
	}

	@Test
	public void backFromSignupOpensHome() {
		SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
		// Back starts MainActivity as a new activity and also finishes sign-up.
		signup.findViewById(R.id.button_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(signup.isFinishing());
	}
}
