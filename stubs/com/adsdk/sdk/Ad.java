// Stand-in for the ad service's SDK: an ad as the ad server sent it.
package com.adsdk.sdk;

public class Ad {
	private final String content;

	Ad(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return content;
	}
}
