/*
 * Wraps a lookup of Settings in Koin's root scope as a no-argument function, so the lookup runs
 * only when invoked.
 */
package io.refiner.shared.businessmodel

import com.russhwolf.settings.Settings
import kotlin.jvm.internal.Lambda
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class `RefinerModel$special$$inlined$inject$default$1`(
  private val scope: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?,
) :
  Lambda<Any>(0),
  () -> Any {
  override fun invoke(): Any {
    // A null qualifier selects the unqualified Settings definition.
    return scope.getKoin().scopeRegistry
      .rootScope.get(Settings::class, qualifier, parameters)
  }
}
