/*
 * Serializable pair of a rule value and an operator; decoding requires both.
 */
package io.refiner.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class ScreenRule(
  val value: String,
  val operator: String,
)
