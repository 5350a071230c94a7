/*
 * Splash logo area with two alternative children: a Lottie animation and a shimmer-wrapped logo.
 * showAnimation and showLogo each make one visible and hide the other. loadSplashAnimation sets
 * the animation's raw resource separately, so the caller decides when it is loaded.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.crashlytics.android.Crashlytics
import com.facebook.shimmer.ShimmerFrameLayout
import com.obnodex.android.R
import com.obnodex.android.ViewIds

class SplashScreenLogoView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_splash_screen_logo, this, true)
    }

    fun showAnimation() {
        findViewById<LottieAnimationView>(ViewIds.lavSplashAnimation)?.visibility = View.VISIBLE

        findViewById<ShimmerFrameLayout>(ViewIds.ivSplashLogo)?.visibility = View.GONE
    }

    fun showLogo() {
        findViewById<LottieAnimationView>(ViewIds.lavSplashAnimation)?.visibility = View.GONE

        findViewById<ShimmerFrameLayout>(ViewIds.ivSplashLogo)?.visibility = View.VISIBLE
    }

    fun loadSplashAnimation() {
        // Any exception while setting the animation is reported to Crashlytics and swallowed, so
        // this call never throws and leaves the visibility as it was.
        try {
            findViewById<LottieAnimationView>(ViewIds.lavSplashAnimation)?.setAnimation(R.raw.l_anim_splash)
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }

    }
}
