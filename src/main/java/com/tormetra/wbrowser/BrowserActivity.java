/*
 * Hosts the browser screen. Before the app has launched, it forwards any launch URL to the splash
 * screen and finishes; otherwise it builds a controller and hands each lifecycle, input,
 * permission and EventBus event to it. Startup also runs rate and comment prompts, timed by
 * counters in AdStats and preferences. On early usage days it sets up the ad, analytics and
 * ad-blocking SDKs. Web pages reach native code through a bridge listener registered here. That
 * listener loads reward and full-screen video ads, and the listener classes store each loaded ad
 * in this activity's fields and report progress to the page through callJsEvent or runJsOnView.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.browser.sdk.interfaces.STTSDK;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.android.exoplayer2.util.m;
import com.google.android.exoplayer2.util.n;
import com.ld.app.yiliubagame.AppEventListener;
import com.ld.app.yiliubagame.BridgeEventHub;
import com.tormetra.publiccode.callback.PermissionCallback;
import com.tormetra.publiccode.net.http.client.NewsHttpClient;
import com.tormetra.publiccode.util.AdManagerHolder;
import com.tormetra.publiccode.util.AppInitUtils;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.publiccode.util.EventCallbackManager;
import com.tormetra.publiccode.util.LaunchUtils;
import com.tormetra.publiccode.util.NetworkUtils;
import com.tormetra.publiccode.util.TrackingUtil;
import com.tormetra.publiccode.view.LoadingDialog;
import com.tormetra.wbrowser.core.controller.ActivityCallbacks;
import com.tormetra.wbrowser.core.controller.BrowserController;
import com.tormetra.wbrowser.core.controller.BrowserController2;
import com.tormetra.wbrowser.event.DownloadEvent;
import com.tormetra.wbrowser.event.ImageNoticeEvent;
import com.tormetra.wbrowser.event.MessageEvent;
import com.tormetra.wbrowser.share.ShareHelper;
import com.tormetra.wbrowser.stats.AdStats;
import com.tormetra.wbrowser.task.TaskCallback;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.FileUtils;
import com.tormetra.wbrowser.utils.MainTaskQueue;
import com.tormetra.wbrowser.utils.PrefUtils;
import com.tormetra.wbrowser.utils.ResourceCleaner;
import com.tormetra.wbrowser.utils.ThreadPool;
import com.tormetra.wbrowser.webViewVideo.VideoFullscreenHelper;
import com.tormetra.wbrowser.webhost.HomeNewsFragment;
import com.tormetra.wbrowser.view.dialog.CommentDialog;
import com.qq.e.comm.managers.GDTADManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.adblockplus.libadblockplus.R;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserActivity extends UmengStatisticsBaseActivity implements HomeNewsFragment.HomeNewsCallback {
	
	/**
	 * Created in onCreate after the launch check, so it stays null when onCreate takes the early
	 * splash path; onDestroy checks for that before use.
	 */
	private ActivityCallbacks controller;
	/**
	 * Set by RewardVideoListener when a reward ad loads and cleared at the start of each new load;
	 * showRewardAd shows it only when it is non-null.
	 */
	TTRewardVideoAd rewardVideoAd;
	/**
	 * Set by FullScreenVideoListener on load, cleared before each new request, and cleared again
	 * right after the cached ad is shown.
	 */
	TTFullScreenVideoAd fullScreenVideoAd;
	/**
	 * Set when the rate dialog is shown, so runPromptChecks does not open the comment dialog in
	 * the same startup.
	 */
	private boolean commentDialogShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered on the application first, so the instance is reachable even on the path that
		// finishes at once.
		BrowserApplication.getInstance().browserActivity = this;
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (!AppFlags.launched) {
			Intent intent = new Intent(this,SplashActivity.class);
			Intent launchIntent = getIntent();
			if (launchIntent != null) {
				String url = null;
				Uri data = launchIntent.getData();
				if (data != null) {
					url = data.toString();
				} else {
					url = launchIntent.getStringExtra("url");
				}
				if (!TextUtils.isEmpty(url)) {
					if (!url.contains("://")) {
						url = "http://" + url;
					}
					intent.putExtra("url", url);
				}
			}
			LaunchUtils.start(this, intent);
			finish();
			// Returning here keeps all of the controller setup below from running on an activity
			// that is already finishing.
			return;
		}


		initExternalListeners();
		AppUtils.applyScreenSetting(this, PrefUtils.getScreenSetting(this));
		
		// Prompts run either from a pool thread, which checks connectivity and then posts back to
		// the UI thread, or directly on this thread.
		if(LaunchUtils.isStartupCheckEnabled(this)){
			if(LaunchUtils.shouldCheckInBackground(this)){
            	ThreadPool.getInstance().getExecutor().execute(new Runnable() {
    				public void run() {
    					checkNetworkAndStart();
    				}
    			});
			}else{
				runStartupChecks();
			}
		}
		// The controller must exist before handleIntent and before anything below that dispatches
		// to it.
		controller = createWebController();
		saveScreenSize();
		Intent intent = null;
		// On recreation null is passed, so the launching intent is not handled a second time.
		if (savedInstanceState == null) {
			intent = getIntent();
		}
		controller.handleIntent(intent);
		
		// Each task taken from the main queue reapplies the theme to this activity.
		MainTaskQueue.getInstance().setCallback(new TaskCallback() {
			@Override
			public void onTask() {
				AppUtils.applyTheme(BrowserActivity.this);
			}
		});
		PrefUtils.setStartState(this, 0);
		// SDKs are initialised only while the usage-day count is at most 1.
		if(AdStats.getInstance().getUsageDays()<=1){
			initAdsAndSdks();
        }
		
		if(BrowserUtil.shouldReportOpen(this)){
			NewsHttpClient.request(this, TrackingUtil.getTrackingUrl(this,"open"));
		}
		registerLoadingListener();
	}

	/**
	 * A stored date of "0" means no install date was recorded and counts as not over thirty days;
	 * otherwise the result is true only past 30 days.
	 */
	private boolean isInstalledOverThirtyDays() {
		String date = PrefUtils.getInstallDate(this);
		if (date.equals("0")) {
			return false;
		} else if (AppUtils.daysSince(date) > 30) {
			return true;
		}
		return false;
	}

	/**
	 * True only on launch 1 with a non-zero reward state and more than 4 usage days. As a side
	 * effect, launch 1 also stores the current version code, which updateVersionUsage later
	 * compares against.
	 */
	private boolean canShowRewardPrompt() {
		int rewardState = AdStats.getInstance().getRewardState();
		long launchCount = AdStats.getInstance().getLaunchCount();

		int versionCode = getVersionCode();
		if (launchCount == 1) {
			PrefUtils.setLastVersionCode(this, versionCode);
		}
		long continuousDays = AdStats.getInstance().getUsageDays();
		return launchCount == 1 && rewardState != 0 && continuousDays > 4;
	}

	/**
	 * Order matters: the rate prompt may set commentDialogShown, which runPromptChecks reads to
	 * avoid showing a second dialog.
	 */
	private void runStartupChecks() {
		showRatePrompt();
		handleRewardState();
		runPromptChecks();
	}

	/**
	 * Runs on a pool thread; when offline, no prompt is shown at all for this start.
	 */
	private void checkNetworkAndStart() {
		if (NetworkUtils.isConnected(this)) {
			runOnUiThread(new Runnable() {
				public void run() {
					runStartupChecks();
				}
			});
		}
	}

	/**
	 * An update counts only when a version code was stored (non-zero) and the current one is
	 * greater, e.g. stored 10 and current 12. A non-zero reward state then becomes 2. If the
	 * install is also over thirty days old, the stored version is updated, the stats are reset and
	 * the reward state goes back to 1.
	 */
	private void updateVersionUsage() {
		int versionUpdated = 0;
		int lastVersion = PrefUtils.getLastVersionCode(this);
		int currentVersion = getVersionCode();
		if (!(lastVersion == 0 || currentVersion <= lastVersion)) {
			versionUpdated = 1;
		}
		int rewardState = AdStats.getInstance().getRewardState();
		if (versionUpdated != 0 && rewardState != 0) {
			AdStats.getInstance().setRewardState(2);
		}
		if (isInstalledOverThirtyDays()) {
			if (versionUpdated != 0) {
				PrefUtils.setLastVersionCode(this, currentVersion);
				AdStats.getInstance().reset();
				AdStats.getInstance().setRewardState(1);
			}
		}
	}

	/**
	 * Stores the time the dialog was shown. Either button sets reward state 3, which keeps
	 * runPromptChecks (it needs a state below 2) from showing this dialog again.
	 */
	private void showCommentPrompt() {
		AppUtils.onEvent("dialogcomment");
		PrefUtils.setCommentDialogTime(this, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		CommentDialog dialog = new CommentDialog(BrowserActivity.this, new CommentDialog.Listener() {
			@Override
			public void onConfirm() {
				AppUtils.onEvent("gocomments");
				AdStats.getInstance().setRewardState(3);
				try {
					// Opens the store listing through a market URI; the catch covers the case
					// where no installed app can handle it.
					Uri uri = Uri.parse("market://details?id=" + BrowserActivity.this.getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					BrowserActivity.this.startActivity(intent);
					NetworkUtils.onMarketOpened(BrowserActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
				AppUtils.onEvent("tucaocomment");
				AdStats.getInstance().setRewardState(3);
				//吐槽，跳转到意见反馈
				Intent intent = new Intent(BrowserActivity.this, FeedbackActivity.class);
				BrowserActivity.this.startActivity(intent);
			}
		}, R.style.CommentDialogStyle);
		dialog.setMessage("365度打滚求好评，我们会不断进步的，如果您对此版本有任何意见，可以吐槽我们~~");
		dialog.setCancelText("我要吐槽");
		dialog.setConfirmText("马上去评分");
		// Back presses and outside taps do not dismiss the dialog.
		dialog.setCancelable(false);
		dialog.show();
		dialog.refreshButtons();
		dialog.refreshStyle();
	}

	/**
	 * Shown only when the stored mode is 2, the app is not marked rated, and the back-off allows
	 * it. Each showing stores the time, sets prompt state 1000 and increments the prompt count
	 * that drives the back-off.
	 */
	private void showRatePrompt() {
		int ratePromptMode = PrefUtils.getRatePromptMode(BrowserActivity.this);

		if (PrefUtils.isRated(BrowserActivity.this)) {
			return;
		}
		boolean canPrompt = shouldShowRatePrompt();
		if (ratePromptMode == 2 && canPrompt) {
			commentDialogShown = true;
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			PrefUtils.setLastRatePromptTime(this, now);
			PrefUtils.setRatePromptState(this, 1000);
			PrefUtils.increaseRatePromptTimes(BrowserActivity.this);
			CommentDialog dialog = new CommentDialog(BrowserActivity.this, new CommentDialog.Listener() {

				@Override
				public void onConfirm() {
					PrefUtils.setRated(BrowserActivity.this, true);
					try {
						AppUtils.onEvent("comment");
						Uri uri = Uri.parse("market://details?id=" + BrowserActivity.this.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						BrowserActivity.this.startActivity(intent);
						NetworkUtils.onMarketOpened(BrowserActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
					AppUtils.onEvent("no_comment");
					// Declining stores not-rated, unlike confirming, so the rated check at the top
					// does not block later prompts.
					PrefUtils.setRated(BrowserActivity.this, false);
				}
			}, R.style.CommentDialogStyle);
			dialog.setMessage("给五星10分好评，解锁" + AppUtils.getAppName(this) + "全部VIP功能");
			dialog.setCancelText("不评以后花钱买");
			dialog.setConfirmText("去评分免费解锁");
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Back-off by prompt count: counts 0 and 1 always allow. Count 2 needs more than 1.54 days
	 * since the last prompt, count 3 needs 3.54, and 4 or more need 7.54. For example, count 3
	 * with the last prompt 2 days ago gives false. A stored time of "0" means no earlier prompt,
	 * which allows.
	 */
	private boolean shouldShowRatePrompt() {
		int times = PrefUtils.getRatePromptTimes(BrowserActivity.this);
		if ((times == 0 || times == 1)) {
			return true;
		}
		double minDaysSinceLast = times == 2 ? 1.54 : (times == 3) ? 3.54 : 7.54;

		String lastTime = PrefUtils.getLastRatePromptTime(BrowserActivity.this);
		if (lastTime.equals("0")) {
			return true;
		} else {
			if (AppUtils.daysSinceExact(lastTime) > minDaysSinceLast) {
				return true;
			}

		}
		return false;
	}

	private void handleRewardState() {
		if (canShowRewardPrompt()) {
			AdStats.getInstance().setRewardState(1);
		}
	}

	/**
	 * The controller and its view refer to each other: the view gets the controller when it is
	 * built, and the controller gets the view through setView.
	 */
	private BrowserController createWebController() {
		BrowserController wc = new BrowserController(this);
		wc.setView(new BrowserController2(this, wc));
		return wc;
	}

	/**
	 * Returns 0 if the package lookup fails; updateVersionUsage treats a stored 0 as no previous
	 * version.
	 */
	private int getVersionCode() {
		String packageName = getPackageName();
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Stores the display size in pixels at creation time, so the orientation at that moment
	 * decides which value is the width.
	 */
	private void saveScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindow().getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		int displayHeight = dm.heightPixels;
		int displayWidth = dm.widthPixels;
		PrefUtils.setScreenWidth(this, displayWidth);
		PrefUtils.setScreenHeight(this, displayHeight);
	}

	/**
	 * The two ad SDKs are always initialised here; the other SDK only when permissions were
	 * granted or BrowserUtil enables it. Ad blocking is set up only on API 21 and above, and it is
	 * skipped if the helper is already initialised.
	 */
	private void initAdsAndSdks() {
		AdManagerHolder.init(this);
		GDTADManager.getInstance().initWith(this, getString(R.string.gdt_appid));
        if(BrowserApplication.permissionsGranted||BrowserUtil.isSdkEnabled(this)){
			STTSDK.init(this);
        }

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
				AdblockHelper.get().isInit()) {
			return;
		}

		// Filter data lives in a private app directory; the empty map passes no preload
		// subscription files.
		String basePath = getDir("adblock", MODE_PRIVATE).getAbsolutePath();
		HashMap<String, Integer> urlToFilenameMap = new HashMap<>();
		BrowserApplication.adblockProvider = AdblockHelper.get().init(this, basePath, "ADBLOCK")
				.preloadSubscriptions("ADBLOCK_PRELOAD", urlToFilenameMap)
				.addEngineCreatedListener(BrowserApplication.engineCreatedListener)
				.addEngineDisposedListener(BrowserApplication.engineDisposedListener)
				.setDisabledByDefault()
				.getProvider();
		// Retains the provider so its engine stays held through the application-level field.
		BrowserApplication.adblockProvider.retain(true);
	}

	/**
	 * Connects the page bridge to native features: ad loading and display, sharing, stats values
	 * and config, and activity results. Several callbacks do nothing.
	 */
	private void initExternalListeners() {
		AppUtils.init(this);
		BridgeEventHub.getInstance().setListener(new AppEventListener() {

			@Override
			public void onInit(Context context) {
				AppInitUtils.init(context);
			}

			@Override
			public void loadRewardAd(String pageTitle, WebView webView,final Activity context) {
			
				//加载广告
				BrowserActivity.this.loadRewardVideoAd(context, getString(R.string.csj_rewardid), webView);
			}

			//加载全屏广告
			@Override
			public void loadFullScreenAd(final Activity activity,final WebView webView) {
				BrowserActivity.this.loadFullScreenAd(activity, webView);
			}
			
			@Override
			public void onParameters(Bundle parameter) {
				
			}

			@Override
			public void onAction() {
				
			}

			@Override
			public void putValue(String url, String value) {
				AdStats.getInstance().putValue(url, value);				
			}

			@Override
			public String getConfig() {
				return AdStats.getInstance().getConfig();
			}
			
			@Override
			public void onUrlChanged(String url) {
				
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				UMShareAPI.get(BrowserActivity.this).onActivityResult(requestCode, resultCode, data);
			}

			@Override
			public void share(Context context,int type, String title, String description, String target, String thumbUrl, String videoUrl) {
				ShareHelper.share((Activity) context, title, description, target, thumbUrl, videoUrl);
			}

			@Override
			public void onUrl(String url, WebView webView) {
				
			}

			@Override
			public void showRewardAd(final String trackingData,final Activity activity) {
				// Shows only an ad already loaded by loadRewardAd. The render report URL is the
				// first entry of tracking_data.render_ad in the page-supplied JSON, and it stays
				// null if parsing fails.
				if (null != BrowserActivity.this.rewardVideoAd) {
					try {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								BrowserActivity.this.rewardVideoAd.showRewardVideoAd(activity);
								String renderReportUrl = null;
								try {
									JSONObject json = new JSONObject(trackingData);
									renderReportUrl = json.getJSONObject("tracking_data").getJSONArray("render_ad").getString(0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								NewsHttpClient.request(activity, renderReportUrl);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void showAd(String adPosition, boolean isAutoShowInt, boolean isAutoShowVideo, WebView webView) {
				
			}

		});

		// Creates the video cache directory under external cache before registering a callback
		// whose getPath returns that same path.
		FileUtils.createDir(this.getExternalCacheDir().getPath()+"/video");
		n.b().c(new m() {
			@Override
			public String getPath() {
				return BrowserActivity.this.getExternalCacheDir().getPath()+"/video";
			}
		});
	}

	/**
	 * Event -1 refreshes the login state and, after 500 ms, shows a loading dialog unless one is
	 * already showing. Event 1 only schedules an empty runnable after 1000 ms.
	 */
	private void registerLoadingListener() {
		EventCallbackManager.getInstance().setCallback(new PermissionCallback() {
			@Override
			public void onEvent(int event) {
				if (event == -1) {
					controller.refreshLoginState();
					// new Handler() binds to the calling thread's looper, so this callback has to
					// fire on a thread that has one, such as the main thread.
					new Handler().postDelayed(new Runnable(){
			            public void run() {
			            	showLoadingDialog();
			            }

						/**
						 * 这里展现一个loading界面
						 */
						private void showLoadingDialog() {
							if(loadingDialog==null||!loadingDialog.isShowing()){
								LoadingDialog.Builder loadingBuilder = new LoadingDialog.Builder(BrowserActivity.this);
								loadingBuilder.setType(1);		
								loadingDialog = loadingBuilder.create();
								loadingDialog.show();
							}
                        }
			        }, 500); 	
				} else if (event == 1){
					new Handler().postDelayed(new Runnable(){
						public void run() {
			            }
			        }, 1000); 	
				}
			}
		});


	}
	
	/**
	 * Kept so that repeated -1 events reuse an open dialog instead of stacking new ones.
	 */
	private LoadingDialog loadingDialog;

	@Override
	public void loadUrl(String url) {
		controller.openUrl(url);
	}

	/**
	 * EventBus handlers here are delivered on the main thread while registered, from onStart until
	 * onDestroy.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void isDownloadVideo(DownloadEvent event) {
		controller.onDownloadEvent(event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		controller.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		controller.onPause();
	}

	
	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.onResume();
         // The screen setting is not reapplied while a web video is fullscreen, so it does not
         // override the fullscreen window.
         try {
			if(!VideoFullscreenHelper.isFullscreen(this)){
				AppUtils.applyScreenSetting(this, PrefUtils.getScreenSetting(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
         
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null when onCreate took the early splash path.
		if (controller != null) {
			controller.onDestroy();
		}
		ResourceCleaner.clean();
		
		// Registration happens in onStart, so it is checked before unregistering.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// The controller sees each touch first, and a consumed touch never reaches the window.
			// An exception is swallowed and the touch reported as consumed.
			return controller.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return controller.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first focus change after install stores the window width once; every later focus
		// change hides the page progress instead.
		if(!PrefUtils.isWindowWidthSaved(this)){
			PrefUtils.setWindowWidth(this, getWindowManager().getDefaultDisplay().getWidth());
			PrefUtils.setWindowWidthSaved(this, true);
		}else{
			controller.hidePageProgress();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		controller.saveInstanceState(outState);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSendMessageEvent(MessageEvent event) {
		switch (event.getType()) {
			// Only this message type is handled; its bundle, when present, is restored into the
			// controller.
			case "onCkeckVideoUrlReplay":
				Bundle bundle = event.getData();
				if (bundle != null) {
					controller.restoreInstance(bundle);
				}
				break;
		}
	}

	/**
	 * Shows the comment dialog when the rate dialog did not appear this start, the reward state is
	 * below 2, and the launch count is a multiple of 5 below 20, that is 0, 5, 10 or 15.
	 */
	void runPromptChecks() {
		// Runs first because it can change the reward state read on the next lines.
		updateVersionUsage();
		long launchCount = AdStats.getInstance().getLaunchCount();
		int rewardState = AdStats.getInstance().getRewardState();
		if (!commentDialogShown && rewardState < 2 && launchCount % 5 == 0 && launchCount < 20) {
			showCommentPrompt();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!EventBus.getDefault().isRegistered(this))   
		{   
			EventBus.getDefault().register(this);   
		}   
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateImageNotice(ImageNoticeEvent event) {
		controller.updateDownloadBadge();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		controller.onConfigChanged(newConfig);
	}
	
	
	/**
	 * Skipped when ads are disabled or no ad manager exists. Otherwise the old ad is dropped and a
	 * vertical reward slot is requested, with the result going to RewardVideoListener. Errors are
	 * sent to the analytics error report.
	 */
	private void loadRewardVideoAd(final Context context,String codeId,WebView view) {
		if (BrowserUtil.isAdDisabled(context)) {
			return;
		}
		try {
			TTAdManager adManager = AdManagerHolder.get();
			if (adManager == null) {
				return;
			}
			rewardVideoAd = null;
			adManager.createAdNative(context).loadRewardVideoAd(new AdSlot.Builder().setCodeId(codeId)
					.setSupportDeepLink(true)
					.setExpressViewAcceptedSize(500, 500).setImageAcceptedSize(1080, 1920)
					.setRewardName("金币") // 奖励的名称
					.setRewardAmount(30) // 奖赏的数量
					.setUserID("user123")// 用户id
					.setMediaExtra("media_extra") // 附加参数
					.setOrientation(TTAdConstant.VERTICAL)// 期望视频的播放方向
					.build(), new RewardVideoListener(this,context,view));
		} catch (Exception e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}

	}
	
	//加载全屏广告
	public void loadFullScreenAd(final Activity activity, final WebView view) {
		// Uses the same guards as the reward load, but a thrown error is not caught here. The slot
		// id comes from resources, and FullScreenVideoListener stores the ad and shows it once it
		// is cached.
		if (BrowserUtil.isAdDisabled(activity)) {
			return;
		}
		TTAdManager adManager = AdManagerHolder.get();
		if (adManager == null) {
			return;
		}
		fullScreenVideoAd = null;
		// 创建全屏视频广告加载器
		TTAdNative adNative = adManager.createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(activity.getString(R.string.csj_fullscreenvideo_id))
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        // 请求广告
        adNative.loadFullScreenVideoAd(adSlot, new FullScreenVideoListener(this,view,activity));
	}

	public boolean shouldDisableGesture() {
		return false;
	}
	
	/**
	 * Calls a member of the page's VLION_JSSDK_EVENT object; for example "onVideoFinish()" runs
	 * VLION_JSSDK_EVENT.onVideoFinish(). The call is posted to the UI thread as WebView requires.
	 * It uses evaluateJavascript from API 19 and a javascript: URL below that.
	 */
	public void callJsEvent(final String event,final WebView webView) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        webView.evaluateJavascript("javascript:VLION_JSSDK_EVENT." + event, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                } else {
                    webView.loadUrl("javascript:VLION_JSSDK_EVENT." + event);
                }
            }
        });
    }
	
	/**
	 *
	 * 运行js
	 */
	public void runJsOnView(final WebView webView, final String js) {
		// Runs the given script the same way as callJsEvent, and its result is ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					try {
						webView.evaluateJavascript("javascript:"+js, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {

							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					webView.loadUrl("javascript:"+js);
				}
			}
		});
	}

}
