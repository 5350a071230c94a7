/*
 * Device hardware identifiers nested in DeviceInfo under the model_info key.
 */
package com.obnodex.android.sync.model

data class ModelInfo(
    val product: String?,
    val brand: String?,
    val model: String?,
    val manufacturer: String?
)
