/*
 * Optional allow and exclude rule lists; a missing list decodes as null.
 */
package io.refiner.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class ScreenRules(
  val allow: List<ScreenRule>? = null,
  val exclude: List<ScreenRule>? = null,
)
