/*
 * Holds the SDK's dependency graph in a Koin application of its own. initShared builds it from the
 * caller's module plus shared singletons and stores it in LibKoinContext, and each
 * LibKoinComponent resolves from that stored application. initShared must run first; until then
 * getKoinApp throws IllegalStateException.
 */
package io.refiner.shared

import co.touchlab.kermit.Logger
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import io.ktor.client.engine.okhttp.OkHttp
import io.refiner.shared.api.Environment
import io.refiner.shared.api.RefinerApi
import io.refiner.shared.api.RefinerApiImpl
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent
import org.koin.core.module.Module
import org.koin.dsl.koinApplication
import org.koin.dsl.module

interface AppInfo {
    val platform: String
    val osVersion: String
    val sdkVersion: String
}

/**
 * The SDK's own Koin application, kept apart from any Koin application of the host app.
 */
object LibKoinContext {
    private var koinApp: KoinApplication? = null

    fun getKoinApp(): KoinApplication = koinApp ?: error("Refiner is not initialized")

    internal fun start(koinApplication: KoinApplication) {
        koinApp = koinApplication
    }
}

interface LibKoinComponent : KoinComponent {
    override fun getKoin() = LibKoinContext.getKoinApp().koin
}

/**
 * Starts the SDK's Koin application with the caller's module and the shared definitions, then runs
 * onStarted.
 */
fun initShared(appModule: Module, onStarted: () -> Unit) {
    val sharedModule = module {
        single<Logger> { Logger.withTag("Refiner") }
        // The SharedPreferences given to the constructor is resolved from the graph, so appModule
        // must define one.
        single<Settings> { SharedPreferencesSettings(get()) }
        single<RefinerApi> { RefinerApiImpl(get(), OkHttp.create(), Environment.PROD) }
    }
    LibKoinContext.start(koinApplication { modules(appModule, sharedModule) })
    onStarted()
}

/**
 * Lazy, so nothing is resolved until first use; an anonymous class, whose simpleName is null, gets
 * the tag "Refiner".
 */
fun injectLogger(component: KoinComponent): Lazy<Logger> = lazy {
    component.getKoin().get<Logger>().withTag(component::class.simpleName ?: "Refiner")
}
