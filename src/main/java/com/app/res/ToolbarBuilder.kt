/*
 * Configures an AppCompat ActionBar and its app bar view in one chained pass: the setters only
 * record flags and texts in fields, and nothing touches the views until apply() reads them.
 * apply() first picks between a custom view and title/subtitle text, then handles title hiding and
 * the up indicator, then resets the app bar background, and finally pads the view below the status
 * bar. The companion measures the portrait top inset and caches it in a static field shared by
 * every builder, so later padding calls reuse it. Several companion functions are aliases for the
 * same padding or inset call.
 */
package com.app.res

import android.content.Context
import android.os.Build
import android.view.View
import androidx.appcompat.app.ActionBar
import com.obnodex.toolbar.display.StatusBarUtils

/**
 * ActionBar 와 앱바 뷰를 설정하는 빌더.
 *
 * 앱바 뷰 상단에 상태 표시줄 높이만큼 여백을 준다.
 */
class ToolbarBuilder private constructor(
        private val context: Context,
        private val actionBar: ActionBar,
        private val appBarView: View
) {

    /**
     * Only read when showHomeAsUp() was called and no explicit nav icon is set; it then picks the
     * close drawable over the back arrow.
     */
    private var closeIcon = false
    private var homeAsUpEnabled = false

    private var transparentBackground = false

    /**
     * A text can be given both as a string and as a resource; apply() sets the string first and
     * the resource second, so the resource text wins when both are set.
     */
    private var titleRes: Int? = null
    private var title: String? = null
    private var subTitleRes: Int? = null
    private var subTitle: String? = null

    private var customViewRes: Int? = null

    private var titleHidden = false
    private var navIconRes: Int? = null


    fun setTitleRes(titleResId: Int): ToolbarBuilder {
        this.titleRes = titleResId
        return this
    }

    fun setTitle(title: String): ToolbarBuilder {
        this.title = title
        return this
    }

    fun setSubTitle(subTitle: String): ToolbarBuilder {
        this.subTitle = subTitle
        return this
    }

    /**
     * Show close icon(X; ✕) instead of arrow.
     */
    fun useCloseIcon(): ToolbarBuilder {
        closeIcon = true
        return this
    }

    /**
     * Make Toolbar background transparent.
     */
    fun makeBackgroundTransparent(): ToolbarBuilder {
        transparentBackground = true
        return this
    }

    fun showHomeAsUp(): ToolbarBuilder {
        homeAsUpEnabled = true
        return this
    }

    fun hideTitle(): ToolbarBuilder {
        titleHidden = true
        return this
    }

    fun apply() {
        // With a custom view the title and subtitle fields are ignored entirely and title display
        // is switched off.
        customViewRes?.let {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setCustomView(it)
        } ?: run {
            // With no text at all, the ActionBar's current title state and background are left
            // untouched.
            if (titleRes != null || subTitleRes != null || title != null || subTitle != null) {
                actionBar.setBackgroundDrawable(null)

                actionBar.setDisplayShowTitleEnabled(true)
                title?.let {
                    actionBar.setTitle(it)
                }
                titleRes?.let {
                    actionBar.setTitle(it)
                }
                subTitle?.let {
                    actionBar.setSubtitle(it)
                }
                subTitleRes?.let {
                    actionBar.setSubtitle(it)
                }
            }
        }
        with(actionBar) {
            // Runs after the text branch, so it overrides setDisplayShowTitleEnabled(true):
            // setTitle("A").hideTitle() stores "A" but shows nothing.
            if (titleHidden) {
                setDisplayShowTitleEnabled(false)
            }

            if (homeAsUpEnabled) {
                this.setDisplayHomeAsUpEnabled(true)
                // An explicit nav icon takes precedence over the close/back choice below.
                navIconRes?.let {
                    setHomeAsUpIndicator(it)
                } ?: run {
                    val id: Int = if (closeIcon) {
                        AppResources.DrawableRes.close
                    } else {
                        AppResources.DrawableRes.ic_arrow_back_white_24dp
                    }
                    this.setHomeAsUpIndicator(id)
                }
            }
        }
        // Runs on every apply(), so any background set earlier on the app bar view is replaced.
        appBarView.setBackgroundResource(if (transparentBackground) android.R.color.transparent else AppResources.DrawableRes.hoteldad_widget_gradient_drawable)

        // Last step; the padding may arrive later, once window insets are dispatched to the view.
        applyTopPadding(context, appBarView)
    }

    companion object {

        /**
         * Top padded pixel.
         */
        private var topInset: Float = -1f

        fun applyTopInset(context: Context, view: View, onTopInset: ((Float) -> Unit)?) {
            // Landscape uses the dimension resource each time and never writes the cache, so it
            // cannot overwrite the portrait value.
            if (StatusBarUtils.isLandscape(context)) {
                onTopInset?.invoke(StatusBarUtils.getStatusBarHeight(context))
            } else {
                if (topInset == -1f) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        // One-shot listener: it removes itself after the first dispatch. With null
                        // insets nothing is cached or reported, so topInset stays -1 and the next
                        // call registers again.
                        view.setOnApplyWindowInsetsListener { v, insets ->
                            if (insets != null) {
                                topInset = insets.systemWindowInsetTop.toFloat()
                                onTopInset?.invoke(topInset)
                            }
                            v.setOnApplyWindowInsetsListener(null)
                            return@setOnApplyWindowInsetsListener insets
                        }
                    } else {
                        // Below API 20 there is no insets listener, so the dimension resource is
                        // used and cached.
                        topInset = StatusBarUtils.getStatusBarHeight(context)
                        onTopInset?.invoke(topInset)
                    }
                } else {
                    // Cached value is reported synchronously, without waiting for an insets pass.
                    onTopInset?.invoke(topInset)
                }
            }
        }

        fun applyTopPadding(context: Context, view: View) {
            applyTopInset(context, view) {
                // Replaces all four paddings: left, right and bottom become 0, and top is the
                // inset truncated, e.g. 72.9f gives 72 px.
                view.setPadding(0, it.toInt(), 0, 0)
            }
        }

        fun create(context: Context, actionBar: ActionBar, appBarView: View): ToolbarBuilder {
            return ToolbarBuilder(context, actionBar, appBarView)
        }

        fun from(context: Context, actionBar: ActionBar, appBarView: View): ToolbarBuilder = create(context, actionBar, appBarView)

        /** Pads an app bar view that has no ActionBar below the status bar. */
        fun create(context: Context, appBarView: View) = applyTopPadding(context, appBarView)

        /**
         * Like create(context, appBarView) and attachToolbar below, this only pads the view and
         * does no ActionBar setup.
         */
        fun setup(context: Context, view: View) = applyTopPadding(context, view)

        fun attachToolbar(context: Context, toolbar: View) = applyTopPadding(context, toolbar)

        /** Hands the status bar height (px) to [onHeight], as [applyTopInset] does. */
        fun observeStatusBarHeight(context: Context, view: View, onHeight: (Float) -> Unit) = applyTopInset(context, view, onHeight)

        /**
         * Same as observeStatusBarHeight: the height is delivered through the callback, possibly
         * after an insets pass, not returned.
         */
        fun getStatusBarHeight(context: Context, view: View, onHeight: (Float) -> Unit) = applyTopInset(context, view, onHeight)
    }
}
