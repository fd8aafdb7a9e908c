// Stand-in for the Unity Ads SDK (com.unity3d.ads): IUnityAdsListener.
package com.unity3d.ads;

/**
 * Receives Unity Ads events for a placement, on the main thread.
 */
public interface IUnityAdsListener {

	void onUnityAdsReady(String placementId);

	void onUnityAdsStart(String placementId);

	void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

	void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
