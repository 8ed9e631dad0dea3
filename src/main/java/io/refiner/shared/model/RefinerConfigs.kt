package io.refiner.shared.model

/**
 * statusBarHeight is a plain Int; no unit or range is checked here.
 */
data class RefinerConfigs(
  val projectId: String,
  val debugMode: Boolean,
  val statusBarHeight: Int,
)
