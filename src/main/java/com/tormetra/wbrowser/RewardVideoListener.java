/*
 * Receives the result of a reward video request started by loadRewardVideoAd. A loaded ad is
 * stored in the activity's rewardVideoAd, where showRewardAd later finds it. It is given a
 * RewardInteractionListener and a download listener whose callbacks do nothing. The page learns of
 * progress through callJsEvent: onRequestFailed on an error, and onLoadVideo from the no-argument
 * cached callback.
 */
package com.tormetra.wbrowser;

import android.content.Context;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

class RewardVideoListener implements TTAdNative.RewardVideoAdListener {

	final BrowserActivity activity;
	final WebView view;
	final Context context;

	RewardVideoListener(BrowserActivity activity, Context context, WebView view) {
		this.activity = activity;
		this.context = context;
		this.view = view;
	}

	@Override
	public void onError(int code, String message) {
		// A load failure is reported to analytics with the SDK message, and the page is told the
		// request failed.
		MobclickAgent.reportError(context, "激励视频加载错误csj_" + message);
		activity.callJsEvent("onRequestFailed()", view);
	}

	@Override
	public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
	}

	@Override
	public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
		// Stored before listeners are attached; a later load replaces it, and loadRewardVideoAd
		// sets it to null first.
		activity.rewardVideoAd = ttRewardVideoAd;
		activity.rewardVideoAd.setRewardAdInteractionListener(new RewardInteractionListener(this));
		activity.rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {

			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {
			}

			@Override
			public void onInstalled(String fileName, String appName) {
			}
		});
	}

	/**
	 * Only this overload notifies the page; the overload that takes the ad does nothing.
	 */
	@Override
	public void onRewardVideoCached() {
		activity.callJsEvent("onLoadVideo()", view);
	}
}
