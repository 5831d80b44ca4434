/*
 * Robolectric tests of Unity, subclassed here so that each native callback appends one line to
 * events. UnityAds and BannerView answer only through tasks posted to the main looper, so tests
 * call idle() before they check events. setUp resets the static state of UnityAds by reflection,
 * and the banner tests read the shown banner back through the latest PopupWindow Robolectric
 * recorded.
 */
package com.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAds.FinishState;
import com.unity3d.ads.UnityAds.UnityAdsError;
import com.unity3d.services.banners.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityTest
{
	private static final String GAME_ID = "1234567";
	// What the game's native code receives.
	private final List<String> events = new ArrayList<String>();
	private Unity unity;

	@Before
	public void setUp() throws Exception
	{
		// The stand-in's state is static, as the SDK's, and outlasts a test.
		Field initialized = UnityAds.class.getDeclaredField("initialized");
		// The field is private, so reflection must open it; without the reset, a test run after an
		// init would start with isInitialized already true.
		initialized.setAccessible(true);
		initialized.setBoolean(null, false);
		// UnityAds calls every listener it ever got, so listeners left from earlier tests would
		// also be called on each posted event.
		Field listeners = UnityAds.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		activity.setContentView(layout);
		// Each line names the callback and its arguments, with enums as the ints passed: a
		// completed show reads "finish video 2", since COMPLETED is the third of ERROR, SKIPPED,
		// COMPLETED.
		unity = new Unity(activity, layout) {
			@Override public void onNativeAdsReady(String placementId) { events.add("ready " + placementId); }
			@Override public void onNativeAdsStart(String placementId) { events.add("start " + placementId); }
			@Override public void onNativeAdsFinish(String placementId, int finishState) { events.add("finish " + placementId + " " + finishState); }
			@Override public void onNativeUnityAdsError(int errorCode, String message) { events.add("error " + errorCode + " " + message); }
			@Override public void onNativeBannerReady(String placementId) { events.add("bannerReady " + placementId); }
			@Override public void onNativeBannerLoadError(String placementId, String errorMessage) { events.add("bannerError " + placementId + " " + errorMessage); }
		};
	}

	private void idle()
	{
		// Runs every task posted to the main looper so far; without it the answers never reach the
		// listener and events stays empty.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void init()
	{
		unity.init(GAME_ID, true);
		idle();
		// Drops the three ready lines, so a test's expected list holds only what its own calls
		// cause.
		events.clear();
	}

	private PopupWindow popup()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void initReportsEachPlacementReadyOnce()
	{
		unity.init(GAME_ID, true);
		idle();
		// The second init must add nothing: each placement is reported ready once, in the order
		// UnityAds lists them.
		unity.init(GAME_ID, true);
		idle();
		assertTrue(UnityAds.isInitialized());
		assertEquals(Arrays.asList("ready video", "ready rewardedVideo", "ready banner"), events);
	}

	@Test
	public void initWithEmptyGameIdReportsInvalidArgument()
	{
		unity.init("", true);
		idle();
		assertFalse(UnityAds.isInitialized());
		// INVALID_ARGUMENT is ordinal 2, so the one expected line is "error 2 The game ID is
		// empty".
		assertEquals(Arrays.asList("error " + UnityAdsError.INVALID_ARGUMENT.ordinal() + " The game ID is empty"), events);
	}

	@Test
	public void isAdsReadyForTheGamesPlacementsAfterInit()
	{
		assertFalse(unity.IsAdsReady("video"));
		init();
		assertTrue(unity.IsAdsReady("video"));
		assertTrue(unity.IsAdsReady("rewardedVideo"));
		assertFalse(unity.IsAdsReady("interstitial"));
	}

	@Test
	public void playUnityAdsPlaysOnlyAReadyPlacement()
	{
		init();
		unity.PlayUnityAds("rewardedVideo");
		// The expected list holds only "start rewardedVideo" and "finish rewardedVideo 2", so the
		// call for the unready interstitial must cause no event.
		unity.PlayUnityAds("interstitial");
		idle();
		assertEquals(Arrays.asList("start rewardedVideo", "finish rewardedVideo " + FinishState.COMPLETED.ordinal()), events);
	}

	@Test
	public void isForAppMakesNoNativeCall()
	{
		// With isForApp set, neither the empty ID's error nor any ready, start, finish or banner
		// line may reach events, yet isBannerReady("banner") must be true.
		unity.isForApp = true;
		unity.init("", true);
		idle();
		unity.init(GAME_ID, true);
		unity.PlayUnityAds("video");
		unity.LoadBanner("banner");
		unity.LoadBanner("interstitial");
		idle();
		assertTrue(unity.isBannerReady("banner"));
		assertEquals(new ArrayList<String>(), events);
	}

	@Test
	public void loadBannerLoadsTheGamesPlacementsOnly()
	{
		init();
		assertFalse(unity.isBannerReady("banner"));
		unity.LoadBanner("banner");
		unity.LoadBanner("interstitial");
		idle();
		assertTrue(unity.isBannerReady("banner"));
		assertFalse(unity.isBannerReady("interstitial"));
		unity.LoadBanner("banner");
		idle();
		assertEquals(Arrays.asList("bannerReady banner", "bannerError interstitial The game has no placement interstitial",
				"bannerReady banner"), events);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void showBannerShowsALoadedBannerInThePopup()
	{
		init();
		unity.LoadBanner("interstitial");
		idle();
		unity.ShowBanner("interstitial", true, 0, 0);
		unity.ShowBanner("banner", true, 0, 0);
		idle();
		assertNull(popup());

		unity.LoadBanner("banner");
		idle();
		unity.ShowBanner("banner", true, 10, 20);
		idle();
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		ViewGroup content = (ViewGroup) popup.getContentView();
		assertTrue(content.getChildAt(0) instanceof BannerView);
		// The gravity and the 10 and 20 offsets are read from the layout params of the popup's
		// root view.
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) content.getRootView().getLayoutParams();
		assertEquals(Gravity.TOP, params.gravity);
		assertEquals(10, params.x);
		assertEquals(20, params.y);
		assertEquals(640, popup.getWidth());
		assertEquals(100, popup.getHeight());
	}

	@Test
	public void hideBannerDismissesThePopupWhichShowsAgain()
	{
		init();
		unity.LoadBanner("banner");
		idle();
		unity.ShowBanner("banner", true, 0, 0);
		idle();
		PopupWindow popup = popup();
		ViewGroup content = (ViewGroup) popup.getContentView();
		// Hiding under video, a placement never loaded, still dismisses the shown popup.
		unity.HideBanner("video");
		idle();
		assertFalse(popup.isShowing());

		// The same popup is shown again with its content still holding one banner, and false moves
		// it to BOTTOM.
		unity.ShowBanner("banner", false, 0, 0);
		idle();
		assertTrue(popup.isShowing());
		assertEquals(1, content.getChildCount());
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) content.getRootView().getLayoutParams()).gravity);

		// Another placement's banner takes the place of the one shown before.
		View first = content.getChildAt(0);
		unity.LoadBanner("video");
		idle();
		// After another placement is loaded and shown, the popup still holds one child, and it is
		// a new view.
		unity.HideBanner("banner");
		unity.ShowBanner("video", true, 0, 0);
		idle();
		assertEquals(1, content.getChildCount());
		assertNotSame(first, content.getChildAt(0));
	}
}
