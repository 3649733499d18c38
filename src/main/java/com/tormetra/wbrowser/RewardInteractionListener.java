/*
 * Forwards reward-ad playback events to the page as VLION_JSSDK_EVENT calls through callJsEvent,
 * using the WebView and context of the load listener that created it.
 */
package com.tormetra.wbrowser;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.umeng.analytics.MobclickAgent;

class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

	final RewardVideoListener listener;

	RewardInteractionListener(RewardVideoListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAdShow() {
		listener.activity.callJsEvent("onVideoPlayStart()", listener.view);
	}

	@Override
	public void onAdVideoBarClick() {
		listener.activity.callJsEvent("onVideoClicked()", listener.view);
	}

	@Override
	public void onAdClose() {
		listener.activity.callJsEvent("onVideoClosed()", listener.view);
	}

	// 视频播放完成回调
	@Override
	public void onVideoComplete() {
		listener.activity.callJsEvent("onVideoFinish()", listener.view);
	}

	@Override
	public void onSkippedVideo() {

	}

	/**
	 * A playback error is logged and then still sends onRewardVerify followed by onVideoClosed.
	 * The page receives the same verify-then-close pair it gets after a verified, closed ad.
	 */
	@Override
	public void onVideoError() {
		MobclickAgent.reportError(listener.context, "激励视频播放错误csj");
		listener.activity.callJsEvent("onRewardVerify()", listener.view);
		listener.activity.callJsEvent("onVideoClosed()", listener.view);
	}

	/**
	 * Sends onRewardVerify whatever the verify flag, amount or code say.
	 */
	@Override
	public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int code,String msg) {
		listener.activity.callJsEvent("onRewardVerify()", listener.view);
	}
}
