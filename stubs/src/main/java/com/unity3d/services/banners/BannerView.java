// Stand-in for the Unity Ads SDK's banner, an empty view; a game replaces it by the real SDK. It
// answers load() on the main thread, as the SDK does when its server answers.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.unity3d.ads.UnityAds;

public class BannerView extends View
{
	private final String placementId;
	private IListener listener;

	/**
	 * The size is ignored here, unlike the SDK's banner, which is laid out at that size.
	 */
	public BannerView(Activity activity, String placementId, UnityBannerSize size)
	{
		super(activity);
		this.placementId = placementId;
	}

	public void setListener(IListener listener)
	{
		this.listener = listener;
	}

	public void load()
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!UnityAds.isInitialized())
				listener.onBannerFailedToLoad(this, new BannerErrorInfo("Unity Ads is not initialized"));
			else if (!UnityAds.isReady(placementId))
				listener.onBannerFailedToLoad(this, new BannerErrorInfo("The game has no placement " + placementId));
			else
				listener.onBannerLoaded(this);
		});
	}

	public interface IListener
	{
		void onBannerLoaded(BannerView bannerAdView);

		void onBannerClick(BannerView bannerAdView);

		void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

		void onBannerLeftApplication(BannerView bannerAdView);
	}
}
