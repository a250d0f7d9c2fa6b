/*
 * Shows a pop-up ad and logs an analytics view, then closes. onCreate reads the ad server host and
 * ad id from the hotspot.properties asset, builds the shared AdManager and registers this activity
 * as its listener. It then calls PopupBanner, which tags the default tracker with the user's age,
 * gender and gw_id from shared preferences, sends an app view and requests an ad. The manager must
 * exist before PopupBanner runs, because requestAd goes through it.
 */
package com.main.hotspot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PopActivity extends Activity implements AdListener
{
private AdView mAdView;
/**
 * Static, so it is shared across instances; each onCreate replaces it with a new manager.
 */
static AdManager mManager;
TextView topbannerText,unlockText,popupText;
private String TAG = "AdActivity";
String madIntID;
String madIntUrl;
@Override
protected void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
Resources resources = this.getResources();
AssetManager assetManager = resources.getAssets();
try 
{
InputStream inputStream = assetManager.open("hotspot.properties");
Properties properties = new Properties();
properties.load(inputStream);
inputStream.close();
// WSUrl supplies the host of the request URL, and adUrl supplies the ad id passed to AdManager.
madIntUrl = properties.getProperty("WSUrl");
madIntID=properties.getProperty("adUrl");
} 
catch (IOException e)
{
// If loading fails, both fields stay null, and onCreate still goes on to build the manager with
// them.
Log.e("TAG", "Failed to open microlog property file");
e.printStackTrace();
}
mManager = new AdManager(this, "http://"+madIntUrl+"/md.request.php", madIntID, true);
mManager.setListener(this);
PopupBanner();
}

@Override
protected void onPause() {
super.onPause();
}

@Override
public void onStart() {
super.onStart();
EasyTracker.getInstance(this).activityStart(this);
}

@Override
protected void onStop() {
super.onStop();
EasyTracker.getInstance(this).activityStop(this);
}
public void PopupBanner()
{
SharedPreferences sp = getSharedPreferences("First_share_memory", Context.MODE_PRIVATE);
String gw_id = sp.getString("gw_id", null);
// Missing values fall back to age 0 and null for gender and gw_id, and null values are still set
// on the tracker.
int age=sp.getInt("age", 0);
String gender=sp.getString("gender", null);
 final GoogleAnalytics instance = GoogleAnalytics.getInstance(this);
 GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0").set("&cd", "PopupBanner");
	// Get a reference to a tracker.
	Tracker tracker = instance.getDefaultTracker();
	// The dimensions are set before send, so the app view hit carries indexes 1 to 3.
	tracker.set(Fields.customDimension(1), String.valueOf(age));
	tracker.set(Fields.customDimension(2), gender);
	tracker.set(Fields.customDimension(3), gw_id);
	tracker.send(MapBuilder.createAppView().build());
mManager.requestAd();
	// Clear the screen name so it is not sent with later hits.
	tracker.set("&cd", null);
Log.d(TAG,"Popup banner Displayed");
}

@Override
protected void onDestroy() {
mManager.release();
if (mAdView != null) {
mAdView.release();
}
super.onDestroy();
}

@Override
public void adClicked() { }

@Override
public void adClosed(Ad ad, boolean completed) { }

@Override
public void adLoadSucceeded(Ad ad) {

// The ad is shown only if the manager reports it loaded. Release and finish run either way, so the
// first load callback always closes the activity.
if (mManager != null && mManager.isAdLoaded()) {
    
mManager.showAd();

}
mManager.release();
finish();
}

@Override
public void adShown(Ad ad, boolean succeeded) { }

@Override
public void noAdFound() 
{
// No finish is called here, so the activity stays open when no ad is returned.
Log.e(TAG,"no ad Found");
}
}
