package io.refiner.shared.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so DataState() means no data, no error, not loading.
 */
@Serializable
data class DataState<T>(
  val data: T? = null,
  val exception: String? = null,
  val empty: Boolean = false,
  val loading: Boolean = false,
)
