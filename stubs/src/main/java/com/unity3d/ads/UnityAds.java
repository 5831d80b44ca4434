// Stand-in for the Unity Ads SDK, so that the project builds and runs without it; a game replaces
// it by the real SDK. Its events come on the main thread, as the SDK's come when its server answers.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class UnityAds
{
	// The game's placements, standing for its ad dashboard.
	private static final List<String> placements = Arrays.asList("video", "rewardedVideo", "banner");
	private static final List<IUnityAdsListener> listeners = new ArrayList<IUnityAdsListener>();
	private static boolean initialized;

	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT }

	public static void initialize(Activity activity, final String gameId, boolean testMode)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			initialized = !gameId.isEmpty();
			for (IUnityAdsListener listener : listeners) {
				if (!initialized)
					listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "The game ID is empty");
				else
					for (String placement : placements)
						listener.onUnityAdsReady(placement);
			}
		});
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	public static void addListener(IUnityAdsListener listener)
	{
		listeners.add(listener);
	}

	public static boolean isReady(String placementId)
	{
		return initialized && placements.contains(placementId);
	}

	public static void show(Activity activity, final String placementId)
	{
		// Posts a start and a COMPLETED finish at once and shows nothing, unlike the SDK, which
		// shows a full-screen ad and reports how the player ended it.
		new Handler(Looper.getMainLooper()).post(() -> {
			for (IUnityAdsListener listener : listeners) {
				listener.onUnityAdsStart(placementId);
				listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
			}
		});
	}
}
