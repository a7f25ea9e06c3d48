package app.garvanix.swift.vpn.utils

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAdView

object AppState {
    var loadedAd: InterstitialAd? = null
    var nativeAdView: NativeAdView? = null
}
