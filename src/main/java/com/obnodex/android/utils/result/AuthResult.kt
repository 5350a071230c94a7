package com.obnodex.android.utils.result

/**
 * Outcome of an auth step that did not simply succeed: an optional message for the user, whether
 * it is shown as an error toast, and an error code (1 = no network, 0 otherwise).
 */
class AuthResult(
    val message: String? = null,
    val isErrorToast: Boolean = false,
    val errorCode: Int = 0
) {

    constructor(message: String?, errorCode: Int) : this(message, false, errorCode)

    fun hasMessage(): Boolean = !message.isNullOrEmpty()
}
