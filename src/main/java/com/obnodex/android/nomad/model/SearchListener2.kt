/*
 * Callbacks that search observers receive for state changes, results, errors and progress.
 */
package com.obnodex.android.nomad.model

import com.obnodex.android.nomad.model.pojo.NomadSearchResponse

interface SearchListener2 {
    fun onStateChanged(state: SearchState)
    fun onResults(response: NomadSearchResponse)
    fun onError(error: SearchError2)
    fun onProgress(progress: Int)
}
