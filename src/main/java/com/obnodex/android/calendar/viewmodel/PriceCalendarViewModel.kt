/*
 * Turns a list of months into a stack of search parameters and hands it to the repository, leaving
 * out months that are already loaded. Results go to one of two LiveData maps, primary or
 * secondary, chosen by a flag, and each map keeps its months across calls.
 */
package com.obnodex.android.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnodex.android.calendar.model.PriceCalendarRepository
import com.obnodex.android.calendar.model.pojo.PriceCalenderSearchParams
import com.obnodex.android.calendar.model.pojo.PriceItem
import java.util.Stack

class PriceCalendarViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = PriceCalendarRepository()

    val primaryPriceLiveData = MutableLiveData<HashMap<PriceCalenderSearchParams, HashMap<String, PriceItem>?>>()
    val secondaryPriceLiveData = MutableLiveData<HashMap<PriceCalenderSearchParams, HashMap<String, PriceItem>?>>()

    fun requestPrices(
        months: MutableList<String>,
        origin: String,
        destination: String,
        secondary: Boolean
    ) {
        val stack = Stack<PriceCalenderSearchParams>()
        val monthsLiveData = (if (secondary) secondaryPriceLiveData else primaryPriceLiveData).value

        // Reversing the list in place, which also changes the caller's list, makes the stack pop
        // months in their original order: for A, B, C the pushes are C, B, A, so A is fetched
        // first.
        months.reverse()
        for (m in months) {
            val params = PriceCalenderSearchParams(origin, destination, m)
            // Skip months that are already loaded
            if (monthsLiveData != null && monthsLiveData.containsKey(params)) continue
            stack.push(params)
        }

        repository.fetchPrices(
            this.getApplication(),
            stack, if (secondary) secondaryPriceLiveData else primaryPriceLiveData
        )
    }

}
