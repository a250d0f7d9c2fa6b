/*
 * End-to-end tests of sign-up and login through the real screens. A fresh HotspotServer is started
 * before and stopped after each test, so no accounts or sessions carry over. Sign-up goes number,
 * texted PIN, PIN check, then email and password; refusals show as field errors or alerts, with no
 * request when the check is local. Login tests drive FBloginActivity with the intent sign-up
 * produced, then check the stored session, the server's sessions and the AdService start.
 */
package com.main.hotspot;

import static com.main.hotspot.TestSupport.app;
import static com.main.hotspot.TestSupport.await;
import static com.main.hotspot.TestSupport.complete;
import static com.main.hotspot.TestSupport.prefs;
import static com.main.hotspot.TestSupport.signedUp;
import static com.main.hotspot.TestSupport.type;
import static com.main.hotspot.TestSupport.verified;
import static com.main.hotspot.TestSupport.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.HotspotServer;

// sign-up, login and logout, against the server stand-in
@RunWith(RobolectricTestRunner.class)
public class SignupAndLoginTest {
	HotspotServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static CharSequence error(SignupActivity signup, int field) {
		// The EditText's error text, or null when the field shows none.
		return ((EditText) signup.findViewById(field)).getError();
	}

	@Test
	public void validNumberIsTextedAPin() throws Exception {
		SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
		assertTrue(verify(signup, "9876543210").matches("\\d{4}"));
		assertEquals("Verification Pin sent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(signup.findViewById(R.id.button_no).isEnabled());
	}

	@Test
	public void badNumberIsRefusedBeforeAnythingIsSent() {
		SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
		type(signup, R.id.editText_no, "1234567890");
		signup.findViewById(R.id.button_no).performClick();
		assertEquals("Please Enter Valid Mobile Number", error(signup, R.id.editText_no).toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pinThatWasTextedIsAcceptedAndAnotherRefused() throws Exception {
		SignupActivity signup = verified("9876543210");
		assertEquals("Pin Matched", ShadowToast.getTextOfLatestToast());
		assertTrue(signup.findViewById(R.id.button_complete).isEnabled());

		SignupActivity other = Robolectric.setupActivity(SignupActivity.class);
		String pin = verify(other, "8876543210");
		type(other, R.id.editText_verify, pin.equals("0000") ? "0001" : "0000");
		other.findViewById(R.id.Submit_check).performClick();
		assertEquals("Varification Pin not Matched", error(other, R.id.editText_verify).toString());
		assertFalse(other.findViewById(R.id.button_complete).isEnabled());
	}

	@Test
	public void completedSignupOpensLoginWithNumberAndPassword() throws Exception {
		Intent login = signedUp("9876543210", "user@example.com", "secret123");
		assertEquals(FBloginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("9876543210", login.getStringExtra("mobile_no"));
		assertEquals("secret123", login.getStringExtra("pass"));
	}

	@Test
	public void numberOrEmailAlreadyTakenIsShownOnItsField() throws Exception {
		signedUp("9876543210", "user@example.com", "secret123");

		SignupActivity sameNumber = verified("9876543210");
		complete(sameNumber, "other@example.com", "secret123", "secret123");
		await(() -> error(sameNumber, R.id.editText_no) != null);
		assertEquals("Error:This mobile number is already registered", error(sameNumber, R.id.editText_no).toString());
		assertNull(error(sameNumber, R.id.editText_email));

		SignupActivity sameEmail = verified("8876543210");
		complete(sameEmail, "user@example.com", "secret123", "secret123");
		await(() -> error(sameEmail, R.id.editText_email) != null);
		assertEquals("Error: This email is already registered", error(sameEmail, R.id.editText_email).toString());
		assertNull(shadowOf(sameEmail).getNextStartedActivity());
	}

	@Test
	public void badEmailOrPasswordIsRefusedBeforeAnythingIsSent() throws Exception {
		SignupActivity signup = verified("9876543210");
		Dialog pinSent = ShadowDialog.getLatestDialog();
		complete(signup, "user@example.com", "short", "short");
		assertEquals("Invalid Password ", error(signup, R.id.editText_pass).toString());

		complete(signup, "user@example.com", "secret123", "secret124");
		assertEquals("Password Don't Match ", error(signup, R.id.editText_repeat_pass).toString());

		complete(signup, "user@example", "secret123", "secret123");
		assertEquals("Email address is Invalid", error(signup, R.id.editText_email).toString());
		assertTrue(signup.isValidEmail("User@Mail.Example.COM"));
		// no "Please wait" while a request goes
		assertSame(pinSent, ShadowDialog.getLatestDialog());
	}

	// waits for the "Network Error" alert, with no "Please wait" left showing
	static void awaitNetworkError() throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "Network Error".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		// Every progress dialog shown during the request must have been dismissed, not just the
		// latest dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void unreachableServerShowsNetworkErrorAndLetsUserRetry() throws Exception {
		SignupActivity signup = verified("9876543210");
		server.stop();
		complete(signup, "user@example.com", "secret123", "secret123");
		awaitNetworkError();
		assertTrue(signup.findViewById(R.id.button_complete).isEnabled());

		SignupActivity other = Robolectric.setupActivity(SignupActivity.class);
		type(other, R.id.editText_no, "8876543210");
		other.findViewById(R.id.button_no).performClick();
		awaitNetworkError();
	}

	static String loginWith(Intent intent) throws InterruptedException {
		// setup runs onCreate, which starts LoginTask; the text view stays empty until
		// onPostExecute or the catch in onCreate sets it.
		FBloginActivity login = Robolectric.buildActivity(FBloginActivity.class, intent).setup().get();
		TextView info = (TextView) login.findViewById(R.id.userInfoTextView);
		await(() -> info.getText().length() > 0);
		return info.getText().toString();
	}

	@Test
	public void loginAfterSignupStoresSessionAndStartsAds() throws Exception {
		assertEquals("Logged in", loginWith(signedUp("9876543210", "user@example.com", "secret123")));
		assertEquals("LOGGED_IN", prefs().getString("login_status", null));
		assertEquals("hotspot-gw-1", prefs().getString("gw_id", null));
		assertTrue(server.sessions.containsKey(prefs().getString("Token", null)));
		Intent adService = shadowOf(app()).getNextStartedService();
		assertEquals(AdService.class.getName(), adService.getComponent().getClassName());
		assertTrue(adService.getBooleanExtra("FirstTime", false));
	}

	@Test
	public void wrongPasswordOrNoServerLeavesUserLoggedOut() throws Exception {
		Intent login = signedUp("9876543210", "user@example.com", "secret123");
		assertEquals("Login failed", loginWith(new Intent(login).putExtra("pass", "secret124")));
		server.stop();
		assertEquals("Login failed", loginWith(login));
		assertNull(prefs().getString("login_status", null));
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void adServiceEndingLogsOutAtTheGateway() throws Exception {
		loginWith(signedUp("9876543210", "user@example.com", "secret123"));
		String token = prefs().getString("Token", null);
		Robolectric.buildService(AdService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).destroy();
		assertEquals("LOGGED_OUT", prefs().getString("login_status", null));
		await(() -> !server.sessions.containsKey(token));
	}
}
