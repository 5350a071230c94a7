/*
 * Holds the process-wide sort option used by searches, seeded from the remote-config default sort
 * key and re-seeded each time resetConfig is called.
 */
package com.obnodex.android.nomad.model

import com.obnodex.android.nomad.view.SortingDialogFragment
import com.obnodex.android.utils.AppRemoteConfig

object SearchConfigHolder {

    var config: SortingDialogFragment.SortOption = createConfig()

    val configKey: String
        get() = config.key

    fun resetConfig() {
        config = createConfig()
    }

    private fun createConfig(): SortingDialogFragment.SortOption = SortingDialogFragment.SortOption.fromKey(AppRemoteConfig.getDefaultSortKey())

}
