/*
 * Implements RefinerApi over a Ktor HttpClient built on an injected engine. Each endpoint builds a
 * POST through apiRequest, which sets the JSON content type, attaches the request object as the
 * body and points the URL at the environment's base address plus a path under
 * mobile-sdk/v1/{projectId}. The client's plugins decode JSON, log all traffic through the Kermit
 * logger, limit waits to 30 seconds and turn 4xx and 5xx statuses into exceptions before any body
 * is decoded. Each endpoint turns those exceptions into a BaseResponse, so callers inspect the
 * returned object rather than catching errors.
 */
package io.refiner.shared.api

import co.touchlab.kermit.Logger
import co.touchlab.stately.ensureNeverFrozen

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.Logger as KtorLogger
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.reflect.typeInfo

import io.refiner.shared.model.BaseResponse
import io.refiner.shared.model.request.FormActionRequest
import io.refiner.shared.model.request.IdentifyUserRequest
import io.refiner.shared.model.request.PingRequest
import io.refiner.shared.model.request.ShowFormRequest
import io.refiner.shared.model.request.StartSessionRequest
import io.refiner.shared.model.request.SubmitFormRequest
import io.refiner.shared.model.request.TrackEventRequest
import io.refiner.shared.model.request.TrackScreenRequest

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json

/**
 * Every endpoint posts JSON and lets no Exception but a cancellation escape: transport errors,
 * timeouts, HTTP errors and decode failures all come back as a BaseResponse whose message holds
 * the exception text, which may be null.
 */
class RefinerApiImpl(
    private val log: Logger,
    engine: HttpClientEngine,
    private val environment: Environment,
) : RefinerApi {

    /**
     * One client per instance, shared by all ten endpoints, so a change to these plugins affects
     * every call.
     */
    private val client = HttpClient(engine) {
        install(ContentNegotiation) {
            // ignoreUnknownKeys lets BaseResponse decode when the server sends fields it does not
            // declare. explicitNulls = false leaves null properties out of request JSON and reads
            // absent ones as null. encodeDefaults = true still writes properties left at their
            // default values. isLenient accepts loosely formatted JSON such as unquoted strings.
            json(Json {
                prettyPrint = true
                isLenient = true
                ignoreUnknownKeys = true
                explicitNulls = false
                encodeDefaults = true
            })
        }

        install(Logging) {
            // Adapts Ktor's logger to Kermit, logging each line at verbose severity, so nothing
            // appears unless the Logger lets verbose output through.
            logger = object : KtorLogger {
                override fun log(message: String) {
                    log.v { message }
                }
            }
            // ALL logs request and response headers and bodies, including the JSON each endpoint
            // sends.
            level = LogLevel.ALL
        }

        // Going past any of these 30-second limits throws from client.request, and the endpoint
        // returns that exception's message in a BaseResponse.
        install(HttpTimeout) {
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 30_000
            socketTimeoutMillis = 30_000
        }

        // Minimal error handling for 4xx and 5xx status ranges
        HttpResponseValidator {
            // Runs before an endpoint decodes the body. Statuses outside 400..599 match no branch
            // and pass unchanged. Example: a 404 with body {"error":"Bad project"} throws "Client
            // error: 404 - Bad project", which becomes the returned BaseResponse's message.
            validateResponse { response ->
                val statusCode = response.status.value
                when (statusCode) {
                    in 400..499 -> {
                        // If this body is not valid BaseResponse JSON, the decode itself throws,
                        // and that exception's text becomes the returned message instead.
                        val errorBody = response.body<BaseResponse>()
                        // error takes precedence over message, and the fixed text is used only
                        // when both are null.
                        val errorMessage = errorBody.error ?: errorBody.message ?: "Unknown error"
                        throw Exception("Client error: $statusCode - $errorMessage")
                    }
                    in 500..599 -> {
                        val errorText = response.bodyAsText()
                        // Uses the raw text, not decoded JSON, cut to its first 200 characters.
                        // Example: a 5,000-character HTML page on a 503 gives "Server error: 503 -
                        // " followed by 200 characters.
                        throw Exception("Server error: $statusCode - ${errorText.take(200)}")
                    }
                }
            }
        }
    }

    init {
        // Registers the instance with Stately so that any later attempt to freeze it on
        // Kotlin/Native throws instead of making its state immutable.
        ensureNeverFrozen()
    }

    /**
     * Fills the builder in place and must run inside client.request's block. The caller sets the
     * method afterwards, and a null body leaves the request without one.
     */
    private fun apiRequest(
        request: HttpRequestBuilder,
        path: String,
        body: Any? = null,
    ) {
        request.contentType(ContentType.Application.Json)
        body?.let {
            // Prebuilt content is sent as-is, anything else is serialized
            if (it is OutgoingContent) {
                request.body = it
                request.bodyType = null
            } else {
                request.body = it
                request.bodyType = typeInfo<Any>()
            }
        }
        // Resolved on every call from the environment given at construction.
        val baseUrl = ApiKt.getUrl(environment)
        request.url {
            // Copies scheme, host and port from the base URL, and the next line then replaces the
            // whole path, so any path in the base URL is dropped.
            takeFrom(baseUrl)
            // projectId is inserted into this already-encoded path as given, without escaping.
            encodedPath = path
        }
    }

    override suspend fun startSession(request: StartSessionRequest, projectId: String): BaseResponse {
        // Every endpoint below follows this pattern: any failure comes back as
        // BaseResponse(message = e.message) instead of being thrown.
        return try {
            val response = client.request {
                apiRequest(this, "mobile-sdk/v1/$projectId/start-session", body = request)
                method = HttpMethod.Post
            }
            // Reached only for statuses the validator let through, and decoded with the JSON
            // settings above.
            response.body<BaseResponse>()
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            // CancellationException is itself an Exception, so the rethrow before this catch must
            // come first. Otherwise a cancellation would be swallowed and returned as an ordinary
            // error response.
            BaseResponse(message = e.message)
        }
    }

    override suspend fun showForm(request: ShowFormRequest, projectId: String): BaseResponse {
        return try {
            val response = client.request {
                apiRequest(this, "mobile-sdk/v1/$projectId/show-form", body = request)
                method = HttpMethod.Post
            }
            response.body<BaseResponse>()
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            BaseResponse(message = e.message)
        }
    }

    /**
     * Takes the same FormActionRequest type as dismissForm, and only the path segment tells the
     * server which action took place.
     */
    override suspend fun markFormAsShown(request: FormActionRequest, projectId: String): BaseResponse {
        return try {
            val response = client.request {
                apiRequest(this, "mobile-sdk/v1/$projectId/mark-form-as-shown", body = request)
                method = HttpMethod.Post
            }
            response.body<BaseResponse>()
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            BaseResponse(message = e.message)
        }
    }

    override suspend fun dismissForm(request: FormActionRequest, projectId: String): BaseResponse {
        return try {
            val response = client.request {
                apiRequest(this, "mobile-sdk/v1/$projectId/dismiss-form", body = request)
                method = HttpMethod.Post
            }
            response.body<BaseResponse>()
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            BaseResponse(message = e.message)
        }
    }

    /**
     * Posts the same SubmitFormRequest type to the same submit-form path as submitForm, so any
     * difference between the two calls lies only in the request object the caller passes.
     */
    override suspend fun partialSubmitForm(request: SubmitFormRequest, projectId: String): BaseResponse {
        return try {
            val response = client.request {
                apiRequest(this, "mobile-sdk/v1/$projectId/submit-form", body = request)
                method = HttpMethod.Post
            }
            response.body<BaseResponse>()
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            BaseResponse(message = e.message)
        }
    }

    override suspend fun submitForm(request: SubmitFormRequest, projectId: String): BaseResponse {
        return try {
            val response = client.request {
                apiRequest(this, "mobile-sdk/v1/$projectId/submit-form", body = request)
                method = HttpMethod.Post
            }
            response.body<BaseResponse>()
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            BaseResponse(message = e.message)
        }
    }

    /**
     * A failed ping returns a BaseResponse built from the exception message alone rather than
     * throwing, so callers detect failure from its fields.
     */
    override suspend fun ping(request: PingRequest, projectId: String): BaseResponse {
        return try {
            val response = client.request {
                apiRequest(this, "mobile-sdk/v1/$projectId/ping", body = request)
                method = HttpMethod.Post
            }
            response.body<BaseResponse>()
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            BaseResponse(message = e.message)
        }
    }

    override suspend fun identifyUser(request: IdentifyUserRequest, projectId: String): BaseResponse {
        return try {
            val response = client.request {
                apiRequest(this, "mobile-sdk/v1/$projectId/identify-user", body = request)
                method = HttpMethod.Post
            }
            response.body<BaseResponse>()
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            BaseResponse(message = e.message)
        }
    }

    override suspend fun trackEvent(request: TrackEventRequest, projectId: String): BaseResponse {
        return try {
            val response = client.request {
                apiRequest(this, "mobile-sdk/v1/$projectId/track-event", body = request)
                method = HttpMethod.Post
            }
            response.body<BaseResponse>()
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            BaseResponse(message = e.message)
        }
    }

    /**
     * Like every endpoint here, it returns the decoded body for any status the validator lets
     * through.
     */
    override suspend fun trackScreen(request: TrackScreenRequest, projectId: String): BaseResponse {
        return try {
            val response = client.request {
                apiRequest(this, "mobile-sdk/v1/$projectId/track-screen", body = request)
                method = HttpMethod.Post
            }
            response.body<BaseResponse>()
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            BaseResponse(message = e.message)
        }
    }
}
