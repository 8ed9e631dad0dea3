package io.refiner

import android.os.Build
import io.refiner.shared.AppInfo

/**
 * The platform this SDK runs on, sent with every request.
 */
object AndroidLibraryInfo : AppInfo {
    override val platform: String = "android"
    override val osVersion: String = Build.VERSION.RELEASE ?: ""
    override val sdkVersion: String = "1.0.0"
}
