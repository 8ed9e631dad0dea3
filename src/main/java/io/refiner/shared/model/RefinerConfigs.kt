/*
 * Groups project id, staging-forms flag and status bar height immutably.
 */
package io.refiner.shared.model

data class RefinerConfigs(
  val projectId: String,
  val stagingFormsEnabled: Boolean,
  val statusBarHeight: Int,
)
