package app.garvanix.swift.vpn.utils

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** Runs [action] once the loaded interstitial ad is closed, or at once when no ad is loaded. */
class ActivityDelay(private val action: () -> Unit) {
    fun show(activity: Activity) {
        val ad = AppState.loadedAd ?: return action()
        AppState.loadedAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = action()
        }
        ad.show(activity)
    }

    companion object {
        fun initialize(activity: Activity) = MobileAds.initialize(activity)

        fun preloadAd(activity: Activity) {
            InterstitialAd.load(activity, "swift_vpn_interstitial", AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        AppState.loadedAd = ad
                    }
                })
        }
    }
}
