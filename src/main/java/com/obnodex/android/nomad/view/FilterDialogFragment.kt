/*
 * Shows a bottom sheet where the user edits a travel filter: which transport modes are allowed and
 * the maximum number of stops. The dialog edits the NomadFilterData passed to setFilter directly,
 * so every checkbox toggle and range bar move is written straight into that object. The value of
 * its copy property, taken in setFilter, is the baseline that Apply compares against. Clear resets
 * the filter and then pushes its values back into the views. Apply reports the edited filter to
 * the listener only when it differs from that baseline, and dismisses the sheet in both cases.
 */
package com.obnodex.android.nomad.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnodex.android.R
import com.obnodex.android.nomad.model.pojo.NomadFilterData
import com.obnodex.android.nomad.view.customviews.NomadTransportItemView
import com.obnodex.android.ui.view.RangeBar
import com.obnodex.core.ToastUtils
import kotlinx.android.synthetic.main.fragment_filter_dialog.*

class FilterDialogFragment : BottomSheetDialogFragment() {

    // Callback that receives the edited filter object when Apply is pressed and it differs from
    // the baseline.
    interface FilterListener {
        fun onFilterApplied(filter: NomadFilterData)
    }

    companion object FilterDialogFactory {
        /**
         * setFilter runs here, before the fragment is shown, so the filter and listener are
         * already set when initViews reads them.
         */
        fun create(data: NomadFilterData?, filterListener: FilterListener): FilterDialogFragment {
            val dialogFragment = FilterDialogFragment()
            dialogFragment.setFilter(data, filterListener)
            return dialogFragment
        }
    }

    private var filter: NomadFilterData? = null
    private var listener: FilterListener? = null
    // Baseline for the Apply comparison; it is set once in setFilter and not changed afterwards.
    private var appliedFilter: NomadFilterData? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_filter_dialog, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Views are set up here because the synthetic view references need the layout inflated in
        // onCreateView.
        initViews()
    }

    private fun initViews() {
        setupTransportItems()
        setupStopsRangeBar()
        setupApplyButton()
        setupClearButton()
    }

    private fun setupClearButton() {
        // The steps run in this order because updateTransportCheckables writes checkbox states
        // into the filter. Rebinding the checkboxes first keeps the old checkbox states from
        // overwriting the cleared values.
        tvClear?.setOnClickListener {
            filter?.clearFilter()
            bindVehicleTypes()
            updateTransportCheckables()
            syncStopsRangeBar()
            updateClearButtonState()
        }
        updateClearButtonState()
    }

    private fun updateClearButtonState() {
        // A null filter counts as not applied, so Clear stays disabled and dimmed to half opacity.
        if (filter?.isFilterApplied() == true) {
            tvClear?.alpha = 1.0f
            tvClear?.setTextColor(ContextCompat.getColor(tvClear.context, R.color.colorAccent))
            tvClear?.isEnabled = true
        } else {
            tvClear?.alpha = 0.5f
            tvClear?.setTextColor(ContextCompat.getColor(tvClear.context, R.color.grey_404046))
            tvClear?.isEnabled = false
        }
    }

    private fun setupApplyButton() {
        btApply?.setOnClickListener {
            filter?.apply {
                // Writes the current checkbox states into the filter before the comparison, so the
                // check uses exactly what is on screen.
                updateTransportCheckables()
                // Uses NomadFilterData's equality against the baseline taken in setFilter.
                if (this == appliedFilter) {
                    ToastUtils.showToast(
                            requireContext(),
                            getString(R.string.this_filter_is_already_applied)
                    )
                } else {
                    listener?.onFilterApplied(this)
                }
                dismiss()
            }
        }
    }

    private fun setupStopsRangeBar() {
        // Turns off view state saving, so the bar's position comes only from the filter through
        // syncStopsRangeBar.
        stopsRangeBar.isSaveEnabled = false
        stopsRangeBar.setSingleThumb(
                true
        )
        stopsRangeBar.setUseStepsWhileDragging(true)
        stopsRangeBar.setShowStepsAsDots(true)
        // The range 0 to 3 matches updateMaxStops: 0 is nonstop, 1 and 2 are "up to" labels, and 3
        // shows as any.
        stopsRangeBar.setRangeValues(0.0, 3)
        stopsRangeBar.setOnRangeSeekBarChangeListener(
                object : RangeBar.RangeBarChangeListener {
                    override fun onStopTracking(
                            rangeBar: RangeBar,
                            leftPinValue: Double?,
                            rightPinValue: Double?
                    ) {
                    }

                    override fun onRangeChanged(bar: RangeBar, left: Double?, right: Double?) {
                        // Only the right value is used. toInt truncates it, so 2.0 becomes
                        // maxStops 2.
                        if (right != null) {
                            updateMaxStops(right.toInt())
                            updateClearButtonState()
                        }
                    }

                    override fun onStartTracking() {
                    }
                }
        )
        syncStopsRangeBar()
    }

    private fun syncStopsRangeBar() {
        filter?.apply {
            // Moves the bar to the stored value and calls updateMaxStops directly, so the label
            // and the filter agree with the bar.
            stopsRangeBar.setSelectedMaxValue(
                    nomadMaxStopOverFilterData.maxStops
            )
            updateMaxStops(nomadMaxStopOverFilterData.maxStops)
        }
    }

    private fun setupTransportItems() {

        val transportItemListener = object : NomadTransportItemView.TransportItemListener {
            override fun onSelected(checked: Boolean) {
                updateTransportCheckables()
                updateClearButtonState()
            }
        }

        ctvFlights?.bind(
                getString(R.string.flight),
                R.drawable.ic_flight,
                transportItemListener
        )
        ctvTrain?.bind(
                getString(R.string.train),
                R.drawable.ic_train,
                transportItemListener
        )
        ctvBus?.bind(
                getString(R.string.bus),
                R.drawable.ic_bus,
                transportItemListener
        )

        // The checkboxes are checked from the filter first, so the lock on the last checked mode
        // is worked out from real values.
        bindVehicleTypes()
        updateTransportCheckables()
    }

    private fun bindVehicleTypes() {
        // Does nothing when the filter or its vehicle type data is null, which leaves the
        // checkboxes as bound.
        filter?.nomadVehicleTypeFilterData?.apply {
            ctvFlights?.setChecked(
                    flightsEnabled
            )
            ctvTrain?.setChecked(
                    trainsEnabled
            )
            ctvBus?.setChecked(
                    busesEnabled
            )
        }
    }

    // Keeps at least one mode selected. If exactly one box is checked, that box is locked;
    // otherwise all boxes are unlocked. Example: flights and bus are checked, so all three stay
    // checkable. The user unchecks bus, the count drops to 1, and flights becomes non-checkable.
    private fun updateTransportCheckables() {
        val isFlightsChecked = ctvFlights?.isChecked == true
        var checkedTransportModeCount = if (isFlightsChecked) 1 else 0

        val isTrainChecked = ctvTrain?.isChecked == true

        val isBusChecked = ctvBus?.isChecked == true
        if (isBusChecked) {
            checkedTransportModeCount++
        }

        if (isTrainChecked) {
            checkedTransportModeCount++
        }

        // The only checked transport type cannot be unchecked
        if (checkedTransportModeCount == 1) {
            // The else branch is reached only when train is the single checked mode.
            when {
                isFlightsChecked -> {
                    ctvFlights?.setCheckable(false)
                }
                isBusChecked -> {
                    ctvBus?.setCheckable(
                            false
                    )
                }
                else -> {
                    ctvTrain?.setCheckable(
                            false
                    )
                }
            }

        } else {
            ctvFlights?.setCheckable(
                    true
            )
            ctvBus?.setCheckable(
                    true
            )
            ctvTrain?.setCheckable(
                    true
            )
        }

        // Writes every checkbox state back into the filter. A missing view counts as false.
        filter?.nomadVehicleTypeFilterData?.apply {
            flightsEnabled = ctvFlights?.isChecked
                    ?: false

            trainsEnabled = ctvTrain?.isChecked
                    ?: false

            busesEnabled = ctvBus?.isChecked
                    ?: false
        }
    }

    private fun updateMaxStops(value: Int) {
        filter?.nomadMaxStopOverFilterData?.maxStops = value

        // Example: value 2 gives the up_to_stops plural with quantity 2, value 0 gives nonstop,
        // and 3 or any other value gives any.
        tvStopsInfo?.text = when (value) {
            0 -> getString(R.string.nonstop)
            1, 2 -> resources.getQuantityString(R.plurals.up_to_stops, value, value)
            else -> getString(R.string.any)
        }
    }

    fun setFilter(filter: NomadFilterData?, filterListener: FilterListener) {
        this.filter = filter
        // The filter itself is stored by reference, so the dialog's edits change the caller's
        // object.
        this.appliedFilter = filter?.copy
        this.listener = filterListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
