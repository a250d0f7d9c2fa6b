/*
 * Schedules overlay top banners and a full-screen popup with CountDownTimers, showing them only
 * while the device is on the hotspot SSID and the stored login_status is LOGGED_IN. On each start,
 * onStartCommand rereads the preferences and the current SSID. It then either arms the first
 * banner and popup timers (FirstTime extra) or reacts to AdClose and Unlock requests. The static
 * flags gate re-arming wherever they are checked. onDestroy marks the user logged out and sends a
 * logout request to the gateway named in hotspot.properties.
 */
package com.main.hotspot;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import wei.mark.standout.StandOutWindow;

public class AdService extends Service {
	private String TAG = "AdService";

	int id = 0;

	boolean firstTime = false;
	SharedPreferences sp;
	String login_status;
	String SSID;
	/**
	 * These flags are static, so they outlive a single service instance within the process; true
	 * means that kind of timer has finished or is free to start.
	 */
	static boolean isPopupFinished = false;
	static boolean isUnlockFinished = true;
	static boolean isTBCounterFinished = true;
	/**
	 * These hold the seconds left on the popup and top-banner timers and are updated on every
	 * tick.
	 */
	long PopupTime,TBtime;

	/**
	 * This must match the SSID exactly, after any quotes have been stripped.
	 */
	String hotspot = "Free WiFi for everyone - Hotspot";
	TBCounter timer;
	UnlockCounter unlock;
	PopupCounter popup;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		firstTime = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The preferences are re-read on every start, so a login or logout written elsewhere takes
		// effect on the next command.
		sp = getSharedPreferences("First_share_memory", Activity.MODE_PRIVATE);
		login_status = sp.getString("login_status", null);
		wifidetect wifi = new wifidetect();
		SSID = wifi.getCurrentSsid(AdService.this);
		// from API 16 on the SSID may come wrapped in quotes
		if (SSID != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
				// For example, "\"Net\"" becomes "Net", so the later comparison with hotspot can
				// match.
				SSID = SSID.substring(1, SSID.length() - 1);
			}
		}
		Log.d("", "Intent: " + intent);
		// With no type extra, "nothing" makes both branches below fall through.
		String type = "nothing";
		
		// A FirstTime start arms a 5 s top-banner timer unless one is pending. It also always arms
		// a 2-minute first popup timer, which is not gated by any flag.
		if(intent != null && intent.hasExtra("FirstTime")) {
			firstTime = intent.getBooleanExtra("FirstTime", false);
			if (isTBCounterFinished) {
				TBCounter firstTB = new TBCounter(5000, 1000);
				firstTB.start();
				isTBCounterFinished = false;
			}
			FirstPopup Fpopup = new FirstPopup(120000, 1000);
			Fpopup.start();
		}else{
			if (intent != null && intent.hasExtra("type")) {
				type = intent.getExtras().getString("type");
			}
			if (type != null && type.equals("AdClose")) {
				// This starts a 15 s banner countdown; isTBCounterFinished is neither checked nor
				// set on this path.
				startTBCounter();
			}else if(type != null && type.equals("Unlock") && isUnlockFinished && SSID != null
					&& SSID.equals(hotspot)
					&&login_status !=null && login_status.equals("LOGGED_IN")) {
				// Unlock is honoured only when no 5-minute unlock cooldown is pending, the SSID
				// matches and the user is logged in.
				unlockBanner();
				unlock = new UnlockCounter(300000, 1000);
				unlock.start();
				isUnlockFinished = false;
			}	
		}
		firstTime=false;
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Once its 2-minute delay ends, this sets isPopupFinished so that PopupBanner will actually
	 * act, and then starts the popup cycle.
	 */
	class FirstPopup extends CountDownTimer {

		public FirstPopup(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isPopupFinished = true;
			PopupBanner();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
		
	}
	
	/**
	 * This is a cooldown; until it finishes, further Unlock commands are ignored.
	 */
	class UnlockCounter extends CountDownTimer {

		public UnlockCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isUnlockFinished = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		String Token = sp.getString("Token",null);
		// commit writes synchronously, so the login checks in TBCounter and PopupBanner fail from
		// now on.
		sp.edit().putString("login_status", "LOGGED_OUT").commit();
		RequestLogout RL = new RequestLogout();
		String gateway = "";
		try {
			Properties properties = new Properties();
			InputStream inputStream = getAssets().open("hotspot.properties");
			properties.load(inputStream);
			inputStream.close();
			// If the asset can't be read, gateway keeps its initial value and only the error is
			// logged.
			gateway = properties.getProperty("gateway");
		} catch (IOException e) {
			Log.e(TAG, "Failed to open microlog property file");
		}
	    
	    if(Token != null){
	    	try {
				RL.execute("http://" + gateway + "/wifidog/auth?logout=1&token="+Token);
			} catch (Exception e) {		
				try {
					Log.e(TAG, "" + e.toString());	
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
	    }
	}
	
	
	/**
	 * Sends an app-view hit carrying age, gender and gw_id as custom dimensions 1 to 3, then shows
	 * a fresh AdWindow.
	 */
	public void showTopBanner() {
		try {
			id++;
			SharedPreferences sp = getSharedPreferences("First_share_memory",
					Activity.MODE_PRIVATE);
			String gw_id = sp.getString("gw_id", null);
			int age = sp.getInt("age", 0);
			String gender = sp.getString("gender", null);
			
			GoogleAnalytics myInstance = GoogleAnalytics.getInstance(this);
			GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0").set("&cd", "TopBanner");
			Tracker tracker = myInstance.getDefaultTracker();
			tracker.set(Fields.customDimension(1), String.valueOf(age));
			tracker.set(Fields.customDimension(2), gender);
			tracker.set(Fields.customDimension(3), gw_id);
	        tracker.send(MapBuilder.createAppView().build());
	        tracker.set("&cd", null);
	        
			// Closing every AdWindow before showing id 0 keeps at most one banner window on
			// screen.
			StandOutWindow.closeAll(this, AdWindow.class);
			StandOutWindow.show(this, AdWindow.class,0);
			}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error launching TB");
		}
}
	
	public void startTBCounter (){
		timer = new TBCounter(15000, 1000);
		timer.start();
	}

	/**
	 * Replaces the banner with PopActivity. FLAG_ACTIVITY_NEW_TASK is needed because a Service has
	 * no task to launch into. A 10 s banner timer follows if none is pending.
	 */
	public void unlockBanner(){
		Intent popupIntent = new Intent(this,
				PopActivity.class);
		popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		StandOutWindow.closeAll(this, AdWindow.class);
		AdService.this.startActivity(popupIntent);
		if (isTBCounterFinished) {
			timer = new TBCounter(10000, 1000);
			timer.start();
			isTBCounterFinished = false;
		}
	}	

	/**
	 * While the keyguard is locked, this retries in 5 minutes. Otherwise it acts only when
	 * isPopupFinished is set. Off the hotspot, it re-arms for 5 minutes. On the hotspot while
	 * logged in, it shows the popup, arms a 10 s banner and re-arms for 5 minutes. On the hotspot
	 * while not logged in, nothing is re-armed, so the cycle stops.
	 */
	public void PopupBanner(){	
		KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
		if( myKM.inKeyguardRestrictedInputMode()) {
			popup = new PopupCounter(300000, 1000);
			popup.start();
			isPopupFinished = false;
		} else {
			if (isPopupFinished) {
				login_status = sp.getString("login_status", null);
				Intent popupIntent = new Intent(
						AdService.this.getApplicationContext(),
						PopActivity.class);
				popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (SSID != null && SSID.equals(hotspot)) {
					if (login_status != null
							&& login_status.equals("LOGGED_IN")) {
						StandOutWindow.closeAll(this, AdWindow.class);
						AdService.this.startActivity(popupIntent);
						if (isTBCounterFinished) {
							timer = new TBCounter(10000, 1000);
							timer.start();
							isTBCounterFinished = false;
						}
						popup = new PopupCounter(300000, 1000);
						popup.start();
						isPopupFinished = false;
					}

				} else {
					popup = new PopupCounter(300000, 1000);
					popup.start();
					isPopupFinished = false;
				}
			}
		}
	}
	
	/**
	 * Finishing sets the flag and re-enters PopupBanner, which forms the recurring 5-minute loop.
	 */
	class PopupCounter extends CountDownTimer {

		public PopupCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isPopupFinished = true;
			PopupBanner();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			PopupTime = millisUntilFinished / 1000;
		}
	}

	/**
	 * On finish, this frees the banner slot and re-reads login_status from storage, so a logout is
	 * noticed. It shows the banner only on the hotspot while logged in.
	 */
	class TBCounter extends CountDownTimer {

		public TBCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isTBCounterFinished = true;
			sp = getSharedPreferences("First_share_memory",
					Activity.MODE_PRIVATE);
			login_status = sp.getString("login_status", null);
			if (SSID != null && SSID.equals(hotspot)
					&& login_status != null && login_status.equals("LOGGED_IN")) {
			showTopBanner();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			TBtime = millisUntilFinished / 1000;
		}
	}

	/**
	 * Runs the logout GET off the main thread; the result is the body on HTTP 200 and null
	 * otherwise.
	 */
	class RequestLogout extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			String responseString = null;
			try {
				httpResponse = httpClient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					httpResponse.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Closes the connection.
					httpResponse.getEntity().getContent().close();
					// This throw is caught just below, so a non-200 reply ends as a logged error
					// and a null result.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
