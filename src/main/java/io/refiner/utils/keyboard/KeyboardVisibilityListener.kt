/*
 * Single callback for keyboard visibility changes, implementable as a Kotlin lambda.
 */
package io.refiner.utils.keyboard

fun interface KeyboardVisibilityListener {
    fun onKeyboardVisibilityChanged(isVisible: Boolean, keyboardHeight: Int)
}
