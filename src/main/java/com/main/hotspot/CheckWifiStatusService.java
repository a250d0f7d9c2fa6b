/*
 * A sticky service that listens for Wi-Fi state changes while it runs and checks the current SSID
 * each time Wi-Fi becomes enabled. The receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.main.hotspot;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;

public class CheckWifiStatusService extends Service {

	String TAG="CheckService";

	private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { // state change
			int extraWifiState = intent.getIntExtra(
					WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN);

			switch (extraWifiState) {

			case WifiManager.WIFI_STATE_ENABLED:
				// the result is not acted upon
				CheckSSID().equals("Connected");
				break;
			default:
				break;

			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(WifiStateChangedReceiver, new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service if it is killed, which keeps the
		// receiver alive.
		return START_STICKY;
		
	}
	
	/**
	 * Opens SignupActivity whenever the device is not on the hotspot SSID, including when no SSID
	 * is reported, and returns NotConnected. Only an exact match returns Connected. The raw SSID
	 * is compared, without the quote stripping that AdService applies.
	 */
	public String CheckSSID(){
		wifidetect wifi = new  wifidetect();
		String SSID = wifi.getCurrentSsid(this);
		
		
		if (SSID == null) {
			Intent signupIntent = new Intent(getApplicationContext(), SignupActivity.class);
			// A new task is required because the launch comes from a Service context.
			signupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(signupIntent);
			return "NotConnected";
	 		
		}
		else if (SSID != null) {
		String hotspot = "Free WiFi for everyone - Hotspot";	
		if(!SSID.equals(hotspot)){
			Intent signupIntent = new Intent(getApplicationContext(), SignupActivity.class);
			signupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(signupIntent);
			return "NotConnected";
	 		}
		}
		if (SSID != null) {
		String hotspot = "Free WiFi for everyone - Hotspot";
		if (SSID.equals(hotspot))
		return "Connected";
		}
		return "NotConnected";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(WifiStateChangedReceiver);
	}

}
