// Stand-in for Google Mobile Ads' AdView and AdRequest: ads are not rebuilt here. The banner is a
// plain grey box that reads "Ad"; loading, pausing and resuming do nothing.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    init {
        text = "Ad"
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.LTGRAY)
    }

    /**
     * Loads nothing; the real AdView fetches and shows an ad.
     */
    fun loadAd(request: AdRequest?) {}

    fun pause() {}

    fun resume() {}
}
