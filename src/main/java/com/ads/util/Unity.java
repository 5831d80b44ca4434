/*
 * Bridges the Unity Ads SDK to native code. init starts the SDK, registers a listener that
 * forwards ad events to the native methods, and builds one popup window that hosts banners.
 * PlayUnityAds shows full-screen ads. LoadBanner creates and loads one banner per placement and
 * records it in a map with a loaded flag; ShowBanner and HideBanner then show or dismiss that
 * banner in the shared popup. The public methods post their work to the activity's UI thread, and
 * the two readiness checks block the caller until that task answers. init must run before
 * ShowBanner or HideBanner, because both use the popup it creates.
 */
package com.ads.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Unity
{
	/**
	 * Banner size in dp: init scales it by screen density for the popup, while LoadBanner passes
	 * it unscaled to UnityBannerSize.
	 */
	private int bannerWidth = 320;
	private int bannerHeigh = 50;
	private LinearLayout adLayout;
	private PopupWindow bannerPopupWindow;
	/**
	 * Keyed by placement id. An entry is added on the first LoadBanner for a placement and is
	 * never removed, so each placement keeps reusing one BannerView; it is read and written only
	 * inside UI-thread tasks.
	 */
	private HashMap<String, BannerDetail> unityBannerMap = new HashMap<String,BannerDetail>();
	private View bannerView;
	private int bannerViewId = 8888;
	private Activity _activity;
	private LinearLayout activityLayout;

	/**
	 * When true, SDK and banner events are not forwarded to the native methods.
	 */
	public boolean isForApp;

	public Unity(Activity activity, LinearLayout mainLayout)
	{
		this._activity = activity;
		this.activityLayout = mainLayout;
	}

	public void init(String unityGameID, boolean testMode)
	{
		// Returning early means a second call neither adds another listener nor rebuilds the
		// popup.
		if(UnityAds.isInitialized())
			return;

		UnityAds.initialize(_activity, unityGameID, testMode);
		UnityAds.addListener(new IUnityAdsListener() {
			@Override
			public void onUnityAdsReady(String placementId) {
				if(!isForApp)
					Unity.this.onNativeAdsReady(placementId);
			}

			@Override
			public void onUnityAdsStart(String placementId) {
				if(!isForApp)
					Unity.this.onNativeAdsStart(placementId);
			}

			@Override
			public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
				if(!isForApp)
					Unity.this.onNativeAdsFinish(placementId, result.ordinal());
			}

			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
				if(!isForApp)
					Unity.this.onNativeUnityAdsError(error.ordinal(), message);
			}
		});


		// Example: at density 2.0 the popup becomes 640 by 100 px from 320 by 50 dp.
		DisplayMetrics dm = _activity.getResources().getDisplayMetrics();
		float density = dm.density;

		bannerPopupWindow = new PopupWindow(_activity);
		bannerPopupWindow.setWidth((int) (bannerWidth * density));
		bannerPopupWindow.setHeight((int) (bannerHeigh * density));
		bannerPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bannerPopupWindow.setClippingEnabled(false);

		adLayout = new LinearLayout(_activity);//设置广告popupwindow布局
		// Five dp of negative padding on each side, which is -10 px at density 2.0.
		adLayout.setPadding((int) (-5 * density), (int) (-5 * density), (int) (-5 * density), (int) (-5 * density));
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);//设置广告popupwindow layout的边距
		adLayout.setOrientation( LinearLayout.VERTICAL);//设置子view排列方式为竖向
		bannerPopupWindow.setContentView(adLayout);//加载布局文件到popupwindow
	}

	public void PlayUnityAds( final String placement){
		_activity.runOnUiThread(new Runnable() {
			public void run() {

				// If the placement is not ready, nothing is shown and no callback fires, so
				// callers can check IsAdsReady first.
				if (UnityAds.isReady(placement)) {

					UnityAds.show(_activity, placement);

				}

			}
		});
	}

	public boolean IsAdsReady(final String placement){
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override public Boolean call() throws Exception {
				return UnityAds.isReady(placement);
			}
		});

		// On the UI thread the task runs at once; from another thread it is posted, and get()
		// blocks until it has run.
		_activity.runOnUiThread(futureResult);
		boolean ret = false;
		try {
			ret = futureResult.get().booleanValue();
		} catch (InterruptedException e) {
			ret = false;
		} catch (ExecutionException e) {
			ret = false;
		}

		return ret;
	}


	public boolean isBannerReady(final String placement){
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override public Boolean call() throws Exception {
				// A placement never passed to LoadBanner counts as not ready.
				if(!unityBannerMap.containsKey(placement))
					return false;

				return  unityBannerMap.get(placement).isLoaded;
			}
		});

		_activity.runOnUiThread(futureResult);
		boolean ret = false;
		try {
			ret = futureResult.get().booleanValue();
		} catch (InterruptedException e) {
			ret = false;
		} catch (ExecutionException e) {
			ret = false;
		}

		return ret;
	}

	public void ShowBanner(final String placement, final boolean isTop, final int x, final int y) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unknown or still-loading placements are ignored without any callback.
				if(!unityBannerMap.containsKey(placement))
					return;

				if(!unityBannerMap.get(placement).isLoaded)
					return;

				BannerView banner = unityBannerMap.get(placement).bannerView;
				// The popup shows one banner, so the one shown before, or this one, is detached first.
				adLayout.removeAllViews();//先从Layout移除Banner
				adLayout.addView(banner);//将Banner添加到Layout
				// x and y offset the popup from the top or bottom edge, chosen by isTop, of the
				// window holding activityLayout.
				bannerPopupWindow.showAtLocation(activityLayout,
						(isTop?Gravity.TOP:Gravity.BOTTOM), x, y); //根据参数显示广告PopupWindow
			}
		});

	}

	public void HideBanner(final String placement) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closes the shared popup, whichever placement it is showing.
				bannerPopupWindow.dismiss();
			}
		});

	}

	public void LoadBanner(final String placement) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BannerDetail bannerInfo = null;
				// Repeat calls reuse the stored view and its listener and only call load again.
				if(unityBannerMap.containsKey(placement))
					bannerInfo = unityBannerMap.get(placement);
				else {
					BannerView bannerView = new BannerView(_activity, placement, new UnityBannerSize(bannerWidth, bannerHeigh));
					bannerInfo = new BannerDetail();
					bannerInfo.bannerView = bannerView;

					unityBannerMap.put(placement,bannerInfo);

					final BannerDetail bannerInfo1 = bannerInfo;
					bannerView.setListener(new BannerView.IListener() {
						@Override
						public void onBannerLoaded(BannerView bannerAdView) {
							// The flag stays true after being set; a later failed load does not
							// clear it.
							bannerInfo1.isLoaded = true;
							if(!isForApp)
								onNativeBannerReady(placement);
						}

						@Override
						public void onBannerClick(BannerView bannerAdView) {

						}

						@Override
						public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
							if(!isForApp) {
								// Falls back to a fixed message when the SDK supplies no error
								// text.
								if (errorInfo != null && errorInfo.errorMessage != null)
									onNativeBannerLoadError(placement, errorInfo.errorMessage);
								else
									onNativeBannerLoadError(placement, "Unknow banner load error");
							}
						}

						@Override
						public void onBannerLeftApplication(BannerView bannerAdView) {

						}
					});

				}

				bannerInfo.bannerView.load();// 加载广告
			}
		});

	}

	/**
	 * The bodies come from a native library; calling one before it is linked throws
	 * UnsatisfiedLinkError.
	 */
	public native void onNativeAdsReady(String placementId);
	public native void onNativeAdsStart(String placementId);
	public native void onNativeAdsFinish(String placementId, int finishState);
	public native void onNativeUnityAdsError(int errorCode, String message);
	public native void onNativeBannerReady(String placementId);
	public native void onNativeBannerLoadError(String placementId, String errorMessage);

	/**
	 * Pairs a placement's BannerView with whether it has finished loading, as set by its listener.
	 */
	private class BannerDetail
	{
		public BannerView bannerView;
		public boolean isLoaded = false;
	}
}
