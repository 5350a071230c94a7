/*
 * Reports any failure of the short-link request as SERVER_ERROR; the manager turns it into
 * INTERNET_ERROR when offline.
 */
package com.obnodex.android.deeplink.model

import com.google.android.gms.tasks.OnFailureListener
import com.obnodex.android.deeplink.model.pojo.DynamicLinkGenerationError

internal object DynamicLinkFailureListener : OnFailureListener {

    override fun onFailure(exception: Exception) {
        DynamicLinkManager.reportError(DynamicLinkGenerationError.SERVER_ERROR)
    }
}
