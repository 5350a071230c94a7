/*
 * Shows a two-page walkthrough in a bottom sheet inside a dialog fragment, and tells a
 * WalkThroughListener whether the user finished or backed out. Views are wired in
 * onActivityCreated, once the layout exists: the pager and its indicator, the Next and Back/Skip
 * buttons, the back-key handler, and last the sheet behavior. Both buttons pick their action from
 * the pager's current page, and a page-change listener relabels them to match. The skip, got-it
 * and back-key paths only set the sheet to hidden, and the sheet callback then calls dismiss, so
 * hiding the sheet is how the dialog closes.
 */
package com.obnodex.android.nomad.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.nomad.adapter.WalkThroughPagerAdapter
import com.obnodex.android.nomad.model.pojo.NomadWalkThroughItem
import com.obnodex.android.ui.dialog.DialogFragmentBase
import com.obnodex.android.utils.UserLockBottomSheetBehavior
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import me.relex.circleindicator.CircleIndicator
import kotlin.math.abs

class NomadWalkThroughDialogFragment : DialogFragmentBase() {
    interface WalkThroughListener {
        fun onFinished()
        fun onDismissed()
    }

    companion object {
        fun newInstance(): NomadWalkThroughDialogFragment {
            return NomadWalkThroughDialogFragment()
        }
    }

    /**
     * Set by the host after newInstance and not kept in arguments, so it is null after the
     * fragment is recreated unless the host sets it again; the callbacks are then skipped.
     */
    var listener: WalkThroughListener? = null
    /**
     * Null until setupBottomSheet runs; every use goes through a safe call.
     */
    private var behavior: BottomSheetBehavior<ConstraintLayout>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyTheme()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_nomad_walkthrough, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Clears the window's default background, so what shows behind the sheet is the colour
        // that onSlide paints on clMain.
        setTransparentBackground()
        setupViews()
    }

    private fun setupViews() {
        setupViewPager()
        setupNextButton()
        setupListeners()
        setupBottomSheet()
    }

    private fun setupBottomSheet() {
        behavior = UserLockBottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(ViewIds.llWalkThroughContainer))
        // The collapsed height is the pager height plus the button height plus the small spacing,
        // so the collapsed sheet holds the pager and the button row; for example, 600px, 120px and
        // 16px give 736px, and toInt drops any fractional pixel.
        behavior?.peekHeight = (resources.getDimension(R.dimen.nomad_walk_through_pager_height)
                + resources.getDimension(R.dimen.nomad_walk_through_button_height)
                + resources.getDimension(R.dimen.nomad_walk_through_small_spacing)).toInt()
        // STATE_HIDDEN is only honoured on a hideable sheet, so isHideable must be set before the
        // state.
        behavior?.isHideable = true
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN

        // start hidden, then show the sheet collapsed after a short delay
        Handler().postDelayed({
            // Handler() binds to the calling thread's looper, here the main thread, so this state
            // change runs on the UI thread 100 ms later.
            behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }, 100)

        behavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // slideOffset runs from -1 (hidden) to 0 (collapsed) and from 0 to 1 (expanded). Its
            // absolute value is the blend ratio, with transparent as the second colour on the way
            // to hidden and grey_98000000 on the way to expanded; for example, -0.5, halfway to
            // hidden, blends black_overlay and transparent at ratio 0.5.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // This context is only used for colour lookups; it is null once the fragment's
                // view is gone, and then the update is skipped.
                val activity = view?.findViewById<CoordinatorLayout>(ViewIds.clMain)?.context
                if (activity != null) {
                    view?.findViewById<CoordinatorLayout>(ViewIds.clMain)?.setBackgroundColor(
                            Utils.blendColors(
                                    abs(slideOffset),
                                    ContextCompat.getColor(activity, R.color.black_overlay),
                                    ContextCompat.getColor(activity, if (slideOffset < 0) R.color.transparent else R.color.grey_98000000))
                    )
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Every hide ends here in dismiss. The listener is called before the state change
                // on the skip, got-it and back-key paths, so a hide from anywhere else dismisses
                // without any listener call.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                }
            }
        })
    }

    private fun setupListeners() {
        // Every event that is not ACTION_DOWN is consumed, so key-up events never reach the
        // dialog's default handling; on ACTION_DOWN only the back key is handled, and it reports
        // onDismissed and hides the sheet instead of letting the dialog close straight away.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) {
                return@setOnKeyListener true
            }
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    listener?.onDismissed()
                    behavior?.state = BottomSheetBehavior.STATE_HIDDEN
                    true
                }
                else -> false
            }
        }

        view?.findViewById<Button>(ViewIds.btBack)?.setOnClickListener {
            // if index is 0 then it's first NomadWalkthroughItem
            // and button's text is 'skip' - otherwise it's 'backwards'
            if(view?.findViewById<ViewPager>(ViewIds.vpWalkThrough)?.currentItem == 0) {
                onSkipClicked()
            } else {
                onBackClicked()
            }
        }
    }



    private fun onBackClicked() {
        // Back is only taken when the pager is not on page 0, which in this two-page pager means
        // page 1, so it jumps to page 0, and onPageSelected puts back the forward and skip labels.
        view?.findViewById<ViewPager>(ViewIds.vpWalkThrough)?.currentItem = 0
        Analytics.getInstance().logSelectContentButton("nomad_walk_through_back_clicked")
    }

    private fun onSkipClicked() {
        // Skip reports onFinished, the same as got-it, so the listener cannot tell skipping from
        // finishing; only the analytics event differs.
        listener?.onFinished()
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
        Analytics.getInstance().logSelectContentButton("nomad_walk_through_skip_clicked")
    }

    private fun setupNextButton() {
        view?.findViewById<Button>(ViewIds.btNext)?.setOnClickListener {
            // if index is 0 then it's first NomadWalkthroughItem
            // and button's text is 'next' - otherwise it's 'got it!'
            if(view?.findViewById<ViewPager>(ViewIds.vpWalkThrough)?.currentItem == 0) {
                onNextClicked()
            } else {
                onGotItClicked()
            }
        }
    }

    private fun onNextClicked() {
        // Next is only taken on page 0, so it moves to page 1, the last page.
        view?.findViewById<ViewPager>(ViewIds.vpWalkThrough)?.currentItem = 1
        Analytics.getInstance().logSelectContentButton("nomad_walk_through_next_clicked")
    }

    private fun setupViewPager() {
        // The button handlers and onPageSelected assume exactly pages 0 and 1, so adding a page
        // means changing those checks as well.
        val items = ArrayList<NomadWalkThroughItem>()
        items.add(
                NomadWalkThroughItem(
                        description = getString(R.string.nomad_walk_through_description_01),
                        imageResId = R.drawable.nomad_walkthrough_01
                ))
        items.add(
                NomadWalkThroughItem(
                        description = getString(R.string.nomad_walk_through_description_02, getString(R.string.nomad)),
                        imageResId = R.drawable.nomad_walkthrough_02))

        // The adapter gets the child fragment manager, so any page fragments it adds are scoped to
        // this dialog fragment.
        view?.findViewById<ViewPager>(ViewIds.vpWalkThrough)?.adapter = WalkThroughPagerAdapter(childFragmentManager, items)
        // The indicator is attached after the adapter is set, so it can read the page count.
        view?.findViewById<CircleIndicator>(ViewIds.vpIndicator)?.setViewPager(view?.findViewById<ViewPager>(ViewIds.vpWalkThrough))
        view?.findViewById<ViewPager>(ViewIds.vpWalkThrough)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // ViewPager does not call onPageSelected for the starting page, so this only
                // relabels after a page change; the labels shown on page 0 at first are not set
                // here.
                if (position == 1) {
                    view?.findViewById<Button>(ViewIds.btNext)?.setText(R.string.got_it)
                    view?.findViewById<Button>(ViewIds.btBack)?.setText(R.string.nomad_walk_through_backward)
                } else {
                    view?.findViewById<Button>(ViewIds.btNext)?.setText(R.string.nomad_walk_through_forward)
                    view?.findViewById<Button>(ViewIds.btBack)?.setText(R.string.skip)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun onGotItClicked() {
        listener?.onFinished()
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
        Analytics.getInstance().logSelectContentButton("nomad_walk_through_got_it_clicked")
    }

    override fun onStart() {
        super.onStart()

        applyStatusBarStyle()
    }

    private fun setTransparentBackground() {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun getScreenName(): String = "NomadWalkThroughDialogFragment"
}
