package com.obnodex.android.deeplink.model

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.obnodex.android.deeplink.model.pojo.DynamicLinkGenerationError

internal object DynamicLinkSuccessListener :
    OnSuccessListener<ShortDynamicLink> {

    override fun onSuccess(result: ShortDynamicLink) {
        handleResult(result)
    }

    private fun handleResult(result: ShortDynamicLink?) {
        val uri = result?.shortLink?.toString()
        // The else branch runs when there is no short link, or when the safe call yields null
        // because no listener is stored. Both cases become SERVER_ERROR. A link handed on ends
        // the request, so its timeout no longer fires.
        if (uri != null && DynamicLinkManager.dynamicLinkListener?.onCompleted(
                uri, null
            ) != null
        ) {
            DynamicLinkManager.complete()
        } else {
            DynamicLinkManager.reportError(DynamicLinkGenerationError.SERVER_ERROR)
        }
    }

}
