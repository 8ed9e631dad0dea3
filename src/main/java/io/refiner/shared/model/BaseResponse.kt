package io.refiner.shared.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every reply of the survey service. nextPing is in seconds.
 */
@Serializable
data class BaseResponse(
    val component: String? = null,
    val componentData: JsonObject? = null,
    val styles: String? = null,
    val onScreenDelay: Int? = null,
    val screenRules: ScreenRules? = null,
    val backdropClose: Boolean? = null,
    val formViewUuid: String? = null,
    val nextPing: Int? = null,
    val error: String? = null,
    val message: String? = null,
)
