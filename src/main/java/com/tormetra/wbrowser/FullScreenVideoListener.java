/*
 * Receives the result of a full-screen video ad request. A loaded ad is stored in the activity's
 * fullScreenVideoAd and given an interaction listener. When the no-argument cached callback fires
 * and an ad is stored, it is shown on the host activity's UI thread and the field is cleared.
 * Errors and the one-argument cached callback do nothing.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class FullScreenVideoListener implements TTAdNative.FullScreenVideoAdListener {

	final BrowserActivity browserActivity;
	final WebView view;
	final Activity hostActivity;

	FullScreenVideoListener(BrowserActivity browserActivity, WebView view, Activity activity) {
		this.browserActivity = browserActivity;
		this.view = view;
		this.hostActivity = activity;
	}

	@Override
	public void onError(int code, String message) {
		String error = "loadFullscreenVideoAd_onError_" + code + "_" + message;

	}

	@Override
	public void onFullScreenVideoCached() {
		if (browserActivity.fullScreenVideoAd != null) {
			try {
				hostActivity.runOnUiThread(new Runnable() {
					public void run() {
						showCachedFullScreenAd(hostActivity);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
		browserActivity.fullScreenVideoAd = ad;
		if (ad != null) {
			// 设置广告互动监听回调
			ad.setFullScreenVideoAdInteractionListener(new FullScreenInteractionListener(this));
		}
	}

	// 展示缓存的广告
	private void showCachedFullScreenAd(Activity activity) {
		// Clearing the field after showing means a later cached event finds null and shows nothing
		// again.
		browserActivity.fullScreenVideoAd.showFullScreenVideoAd(activity);
		browserActivity.fullScreenVideoAd = null;
	}

	@Override
	public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
	}
}
