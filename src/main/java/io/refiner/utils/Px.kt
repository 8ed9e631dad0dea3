package io.refiner.utils

import android.content.res.Resources

/** Pixels to density-independent pixels on this screen. */
val Int.px2dp: Float
    get() = this / Resources.getSystem().displayMetrics.density
