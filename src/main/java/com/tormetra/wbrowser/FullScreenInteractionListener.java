/*
 * Relays the full-screen ad's outcome to the page. Skipping and finishing the video both call
 * game_self_ad.finish_game_ad_callback() in the WebView held by the load listener, while the other
 * events do nothing.
 */
package com.tormetra.wbrowser;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class FullScreenInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

	final FullScreenVideoListener listener;

	FullScreenInteractionListener(FullScreenVideoListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAdShow() {

	}

	@Override
	public void onAdVideoBarClick() {
	}

	@Override
	public void onSkippedVideo() {
		listener.browserActivity.runJsOnView(listener.view, "game_self_ad.finish_game_ad_callback()");
	}

	@Override
	public void onVideoComplete() {
		listener.browserActivity.runJsOnView(listener.view, "game_self_ad.finish_game_ad_callback()");
	}

	@Override
	public void onAdClose() {

	}
}
