// Stand-in for the Google Mobile Ads SDK's native ad view, an ad service: it holds no ad.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.widget.FrameLayout

class NativeAdView(context: Context) : FrameLayout(context) {
    fun destroy() {}
}
