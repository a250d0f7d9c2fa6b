/*
 * A floating StandOut window that hosts the ad SDK's banner view. onStartCommand reads madUrl and
 * madID from hotspot.properties and builds an AdView against md.request.php on that host.
 * createAndAttachView then inflates the layout and inserts that view. The close button releases
 * and detaches the banner, closes the window and broadcasts com.ad.close with from=AdClose, the
 * extra that AdCloseBroadcast looks for.
 */
package com.main.hotspot;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class AdWindow extends StandOutWindow implements AdListener {

	private AdManager mManager;
	private AdView mAdView;
	private String TAG = "AdWindow";
	int ID;
	RelativeLayout adLayout;

	@Override
	public void onCreate() {
		super.onCreate();		
	}

	/**
	 * The null check makes repeat calls harmless, and clearing the field stops a second release.
	 */
	private void removeBanner() {
		if (mAdView != null) {
			adLayout.removeView(mAdView);
			mAdView = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Resources resources = getResources(); // used to access file from assets
												// folder
		AssetManager assetManager = resources.getAssets();
		InputStream inputStream = null;
		String madUrl = "";
		String madID = "";

		try {
			inputStream = assetManager.open("hotspot.properties");
																	
			Properties properties = new Properties();
			properties.load(inputStream);
			inputStream.close();
			madUrl = properties.getProperty("madUrl");
			madID = properties.getProperty("madID");
			Log.d("TAG", "The properties are now loaded");

		} catch (IOException e) {
			Log.e("TAG", "Failed to open microlog property file");
			e.printStackTrace();
		}
		// A new AdView is built on every start command, so the view attached later is whichever
		// one was built last.
		mAdView = new AdView(this, "http://" + madUrl + "/md.request.php", madID, true, true);

		mAdView.setAdListener(this); // this is used for handling listeners for
										// when an ad is loaded
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	// the icon and title of this window in the persistent notification
	@Override
	public String getAppName() {
		return "Hotspot";
	}

	@Override
	public int getAppIcon() {
		return R.drawable.packman;
	}

	// the contents of this window
	// Note that this and the content view are tied together
	// and are created and destroyed together
	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		// The id is kept so that the close button closes this window.
		this.ID = id;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.adwindow, frame, true);
		adLayout = (RelativeLayout) view.findViewById(R.id.adsdkContent);
		// This relies on onStartCommand having already set mAdView.
		adLayout.addView(mAdView);
		ImageButton iButton = (ImageButton) view
				.findViewById(R.id.imageButton_close);

		iButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdView != null) {
					// release must come first, because removeBanner nulls the field.
					mAdView.release();
					removeBanner();
				}
				try {
					// Failures here are only printed, so the close broadcast is still sent.
					close(ID);
				} catch (Exception e) {
					e.printStackTrace();
				}

				sendBcast();
			}
		});

	}
	
	public void sendBcast() {		
		Intent intent = new Intent();
		intent.setAction("com.ad.close");
		intent.putExtra("from", "AdClose");
		sendBroadcast(intent);
	}

	
	  @Override
	  public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
		  // The window spans the full width, is as tall as its content and is placed at 0,0.
		  return new StandOutWindow.StandOutLayoutParams(id, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
	  }
	 
	

	@Override
	public int getFlags(int id) {
		// The body can be dragged, and the window never takes focus, so key input stays with the
		// app underneath.
		return super.getFlags(id)
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;
	}

	// the message in the notification bar for this window
	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Click to close the SimpleWindow";
	}

	// the intent started from the persistent notification
	@Override
	public Intent getPersistentNotificationIntent(int id) {
		Intent intent = new Intent();

		return intent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void adClicked() {
	}

	@Override
	public void adClosed(Ad ad, boolean completed) {

	}

	@Override
	public void noAdFound() {
		Log.e(TAG, "No ad found");
	}

	@Override
	public void adLoadSucceeded(Ad ad) {

		// The ad is shown only when a manager exists and reports that an ad is loaded.
		if (mManager != null && mManager.isAdLoaded()) {
			mManager.showAd();
		}
	}

	@Override
	public void adShown(Ad ad, boolean succeeded) {
	}

}
