// Stand-in for the ad service's SDK: a banner that asks the ad server for its ad as soon as it is made and shows what came back.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;

public class AdView extends TextView {
	private final AdManager manager;
	private AdListener listener;

	public AdView(Context context, String url, String id, boolean includeLocation, boolean animation) {
		super(context);
		manager = new AdManager(context, url, id, includeLocation);
		manager.setListener(new AdListener() {
			public void adClicked() {
			}

			public void adClosed(Ad ad, boolean completed) {
			}

			public void adLoadSucceeded(Ad ad) {
				setText(ad.toString());
				if (listener != null) {
					listener.adLoadSucceeded(ad);
				}
			}

			public void adShown(Ad ad, boolean succeeded) {
			}

			public void noAdFound() {
				if (listener != null) {
					listener.noAdFound();
				}
			}
		});
		manager.requestAd();
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void release() {
		manager.release();
	}
}
