/*
 * Wraps a lookup of RefinerApi in Koin's root scope as a no-argument function; each invoke repeats
 * the lookup with the stored qualifier and parameters.
 */
package io.refiner.shared.businessmodel

import io.refiner.shared.api.RefinerApi

import kotlin.jvm.internal.Lambda
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The opt-in is needed because scopeRegistry is internal Koin API.
 */
@OptIn(KoinInternalApi::class)
class `RefinerModel$special$$inlined$inject$default$2`(
  private val scope: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?,
) :
  Lambda<Any>(0),
  () -> Any {
  override fun invoke(): Any {
    return scope.getKoin().scopeRegistry
      .rootScope.get(RefinerApi::class, qualifier, parameters)
  }
}
