/*
 * Sends the signed-up mobile number and password from the starting intent to the hotspot web
 * service's login action, then shows the outcome in a text view. onCreate reads the service host
 * from the hotspot.properties asset, builds the GET URL and hands it to LoginTask. The task's
 * background request returns the raw body. onPostExecute parses it on the main thread and, on
 * success, stores the session in the First_share_memory preferences before it starts AdService.
 */
package com.main.hotspot;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

// Logs in the user that SignupActivity has just signed up; gender and age stay unset.
public class FBloginActivity extends Activity {
	protected String TAG = "FBloginActivity";
	String WSUrl;
	TextView userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fblogin);
		userInfo = (TextView) findViewById(R.id.userInfoTextView);
		try {
			InputStream inputStream = getResources().getAssets().open("hotspot.properties");
			Properties properties = new Properties();
			properties.load(inputStream);
			inputStream.close();
			WSUrl = properties.getProperty("WSUrl");
		} catch (IOException e) {
			Log.e("TAG", "Failed to open microlog property file");
			e.printStackTrace();
		}
		try {
			// URLEncoder.encode throws on a missing mobile_no or pass extra; the catch below then
			// shows "Login failed" and no request is made.
			String url = "http://" + WSUrl + "/ws/?action=auth&authenticator=apAuthLocalUser&submit[wsLocalUserlogin]=1&ap_user[username]="
					+ URLEncoder.encode(getIntent().getStringExtra("mobile_no"), "UTF-8")
					+ "&ap_user[password]=" + URLEncoder.encode(getIntent().getStringExtra("pass"), "UTF-8");
			new LoginTask().execute(url);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			userInfo.setText("Login failed");
		}
	}

	class LoginTask extends AsyncTask<String, String, String> {

		/**
		 * Returns the body only for HTTP 200; any other status or an IOException gives null. A new
		 * client is made on each call and is shut down in every case.
		 */
		protected String doInBackground(String... uri) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(new HttpGet(uri[0]));
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Throwing here sends a failed request into the same catch as unparsable JSON, so
				// both end at "Login failed".
				if (result == null) throw new JSONException("No response"); // request failed
				JSONObject json = new JSONObject(result);
				JSONObject inner = json.getJSONObject("values");
				// Both the top-level result and values.auth must be 1; a missing key throws
				// JSONException and also ends as a failure.
				if (json.getInt("result") == 1 && inner.getInt("auth") == 1) {
					// commit writes synchronously, so the token, gw_id and LOGGED_IN are stored
					// before AdService starts; AdService shows no ads unless login_status is
					// LOGGED_IN.
					SharedPreferences sp = getSharedPreferences("First_share_memory", Activity.MODE_PRIVATE);
					sp.edit().putString("Token", inner.getString("token"))
							.putString("gw_id", inner.getString("gw_id"))
							.putString("login_status", "LOGGED_IN").commit();
					Intent intent = new Intent(FBloginActivity.this, AdService.class);
					intent.putExtra("FirstTime", true);
					startService(intent);
					userInfo.setText("Logged in");
					return;
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			userInfo.setText("Login failed");
		}
	}
}
