package io.refiner.shared.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so DataState() means no data, no error, not loading, not idle.
 */
@Serializable
data class DataState<out T>(
  val data: T? = null,
  val error: String? = null,
  val empty: Boolean = false,
  val loading: Boolean = false,
  val isIdle: Boolean = false,
)
