// Stand-in for the ad service's SDK: it asks the ad server at url for the ad with the given id,
// off the main thread, and tells its listener on the main thread. Showing an ad only logs it.
package com.adsdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class AdManager {
	private final String requestUrl;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private Ad ad;
	private boolean released;

	public AdManager(Context context, String url, String id, boolean includeLocation) {
		requestUrl = url + "?id=" + URLEncoder.encode(String.valueOf(id), StandardCharsets.UTF_8);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void requestAd() {
		new Thread(new Runnable() {
			public void run() {
				final String content = fetch();
				handler.post(new Runnable() {
					public void run() {
						if (released || listener == null) {
							return;
						}
						if (content == null || content.isEmpty()) {
							listener.noAdFound();
						} else {
							ad = new Ad(content);
							listener.adLoadSucceeded(ad);
						}
					}
				});
			}
		}).start();
	}

	private String fetch() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("AdManager", e.toString());
			return null;
		}
	}

	public boolean isAdLoaded() {
		return ad != null;
	}

	public void showAd() {
		if (ad != null && listener != null) {
			Log.i("AdManager", "showing ad: " + ad);
			listener.adShown(ad, true);
		}
	}

	public void release() {
		released = true;
		ad = null;
	}
}
