// Stand-in for the Unity Ads SDK's banner size in dp; a game replaces it by the real SDK. The
// stand-in's banner draws nothing, so the size is not kept.
package com.unity3d.services.banners;

public class UnityBannerSize
{
	public UnityBannerSize(int width, int height)
	{
	}
}
