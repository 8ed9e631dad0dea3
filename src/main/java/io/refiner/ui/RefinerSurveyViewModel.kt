/*
 * Runs user, tracking, form, ping and session requests from a ViewModel and ties its repeating
 * ping to the app's activity lifecycle. Each public action launches a coroutine in viewModelScope,
 * gets a flow from its matching request function inside Dispatchers.IO, and copies each emitted
 * DataState into its own StateFlow, which starts idle. The ping action also reads nextPing from
 * each emission and schedules the next ping through startPingJob. That schedule is shared with the
 * pause, resume and clear callbacks through pingJob, remainingTime and jobStartTime. A pending
 * ping is cancelled on pause with its unused delay saved, restarted on resume, and skipped while
 * the survey activity tops the first app task.
 */
package io.refiner.ui

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import io.refiner.shared.AppInfo
import io.refiner.shared.LibKoinComponent
import io.refiner.shared.businessmodel.RefinerModel
import io.refiner.shared.model.DataState
import io.refiner.shared.model.RefinerConfigs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.Koin

/**
 * Implements ActivityLifecycleCallbacks so activity resume and pause events, from wherever it is
 * registered, can stop and restart the ping schedule; only those two callbacks do work.
 */
class RefinerSurveyViewModel(
    private val activityManager: ActivityManager,
) : ViewModel(),
    LibKoinComponent,
    Application.ActivityLifecycleCallbacks {
    // Configs & appInfo
    val appInfo: AppInfo by lazy {
        // Resolved from Koin on first read rather than at construction, so the AppInfo definition
        // only has to be present by the time this is first read.
        getKoin().get<AppInfo>()
    }

    val refinerConfigs: RefinerConfigs by lazy {
        getKoin().get<RefinerConfigs>()
    }

    // Model
    internal val refinerModel: RefinerModel = RefinerModel()

    // States
    private val _identifyUserStateFlow =
        MutableStateFlow(
            DataState<Any>(
                isIdle = true,
            ),
        )
    /**
     * Each state flow here is written only from its own action's collector; being a StateFlow it
     * keeps only the latest value, so a slow observer may see just the last of several quick
     * emissions.
     */
    val identifyUserStateFlow: StateFlow<DataState<Any>> = _identifyUserStateFlow

    private val _trackEventStateFlow =
        MutableStateFlow(
            DataState<Any>(
                isIdle = true,
            ),
        )
    val trackEventStateFlow: StateFlow<DataState<Any>> = _trackEventStateFlow

    private val _trackScreenStateFlow =
        MutableStateFlow(
            DataState<Any>(
                isIdle = true,
            ),
        )
    val trackScreenStateFlow: StateFlow<DataState<Any>> = _trackScreenStateFlow

    private val _showFormStateFlow =
        MutableStateFlow(
            DataState<Any>(
                isIdle = true,
            ),
        )
    val showFormStateFlow: StateFlow<DataState<Any>> = _showFormStateFlow

    private val _partialSubmitFormStateFlow =
        MutableStateFlow(
            DataState<Any>(
                isIdle = true,
            ),
        )
    val partialSubmitFormStateFlow: StateFlow<DataState<Any>> = _partialSubmitFormStateFlow

    private val _submitFormStateFlow =
        MutableStateFlow(
            DataState<Any>(
                isIdle = true,
            ),
        )
    val submitFormStateFlow: StateFlow<DataState<Any>> = _submitFormStateFlow

    private val _dismissFormStateFlow =
        MutableStateFlow(
            DataState<Any>(
                isIdle = true,
            ),
        )
    val dismissFormStateFlow: StateFlow<DataState<Any>> = _dismissFormStateFlow

    private val _markFormAsShownStateFlow =
        MutableStateFlow(
            DataState<Any>(
                isIdle = true,
            ),
        )
    val markFormAsShownStateFlow: StateFlow<DataState<Any>> = _markFormAsShownStateFlow

    private val _pingStateFlow =
        MutableStateFlow(
            DataState<Any>(
                isIdle = true,
            ),
        )
    val pingStateFlow: StateFlow<DataState<Any>> = _pingStateFlow

    private val _startSessionFlow =
        MutableStateFlow(
            DataState<Any>(
                isIdle = true,
            ),
        )
    val startSessionFlow: StateFlow<DataState<Any>> = _startSessionFlow

    //--------------------------------------------------------------------------------

    // Ping
    private var pingJob: Job? = null
    /**
     * Delay in ms before the next scheduled ping; it starts at 0, so a resume before any ping
     * response schedules a ping at once, and a negative value stops scheduling.
     */
    private var remainingTime: Long = 0L
    /**
     * Wall-clock start of the pending delay, or null once the job body has ended or been
     * cancelled; onActivityPaused needs it to work out how much of the delay has passed.
     */
    private var jobStartTime: Long? = null

    fun identifyUser(
        userId: String,
        contactAttributes: Any?,
        locale: String?,
        signature: String?,
        writeOperation: String?,
    ) {
        viewModelScope.launch {
            // Only the call that returns the flow runs on Dispatchers.IO; collect runs back in the
            // launching coroutine, so the state flow is written from viewModelScope's dispatcher.
            withContext(Dispatchers.IO) {
                identifyUserRequest(
                        userId = userId,
                        contactAttributes = contactAttributes,
                        locale = locale,
                        signature = signature,
                        writeOperation = writeOperation,
                    )
            }.collect { dataState ->
                _identifyUserStateFlow.value = dataState
            }
        }
    }

    fun trackEvent(eventName: String) {
        // Overlapping calls each launch their own coroutine, so emissions from two concurrent
        // trackEvent calls can interleave in the same state flow.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                trackEventRequest(eventName = eventName)
            }.collect { dataState ->
                _trackEventStateFlow.value = dataState
            }
        }
    }

    fun trackScreen(screenName: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                trackScreenRequest(screenName = screenName)
            }.collect { dataState ->
                _trackScreenStateFlow.value = dataState
            }
        }
    }

    fun showForm(
        formUuid: String,
        force: Boolean,
    ) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                showFormRequest(
                        uuid = formUuid,
                        force = force,
                    )
            }.collect { dataState ->
                _showFormStateFlow.value = dataState
            }
        }
    }

    fun partialSubmitForm(
        contactAttributes: Any?,
        accountAttributes: Any?,
        formUuid: String,
    ) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                partialSubmitFormRequest(
                        contactAttributes = contactAttributes,
                        accountAttributes = accountAttributes,
                        uuid = formUuid,
                    )
            }.collect { dataState ->
                _partialSubmitFormStateFlow.value = dataState
            }
        }
    }

    fun submitForm(
        contactAttributes: Any?,
        accountAttributes: Any?,
        formUuid: String,
    ) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                submitFormRequest(
                        contactAttributes = contactAttributes,
                        accountAttributes = accountAttributes,
                        uuid = formUuid,
                    )
            }.collect { dataState ->
                _submitFormStateFlow.value = dataState
            }
        }
    }

    /**
     *  Dismiss the form display.
     */
    fun dismissForm(formUuid: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                dismissFormRequest(
                        uuid = formUuid,
                    )
            }.collect { dataState ->
                _dismissFormStateFlow.value = dataState
            }
        }
    }

    /**
     *  Mark form as seen by the user.
     */
    fun markFormAsShown(formUuid: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                markFormAsShownRequest(
                        uuid = formUuid,
                    )
            }.collect { dataState ->
                _markFormAsShownStateFlow.value = dataState
            }
        }
    }

    /**
     *  Sends a ping request.
     */
    fun ping() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                pingRequest()
            }.collect { dataState ->
                _pingStateFlow.value = dataState
                // Runs for every emission; one with no nextPing leaves the current schedule and
                // remainingTime as they were.
                handlePingAgain(dataState.data?.nextPing)
            }
        }
    }

    private fun handlePingAgain(time: Int?) {
        time?.let {
            Logger.d("**Ping** handlePingAgain called: $it")
            // nextPing is treated as seconds: 30 becomes 30000 ms. A negative value gives a
            // negative delay, which startPingJob and onActivityResumed both refuse to use.
            remainingTime = it * 1000L
            Logger.d("**Ping** Remaining time set to: $remainingTime ms")
            startPingJob()
        }
    }

    // Schedules a ping after remainingTime ms, skipped while the survey is on top
    private fun startPingJob() {
        if (remainingTime < 0) {
            Logger.d("**Ping** Not starting: remainingTime < 0")
            return
        }

        // Cancelling first means at most one ping started by this method is pending at a time.
        pingJob?.cancel()
        jobStartTime = System.currentTimeMillis()
        Logger.d("**Ping** Starting ping job with remainingTime=$remainingTime")

        pingJob =
            viewModelScope.launch {
                try {
                    delay(remainingTime)

                    // When the ping is skipped, nothing schedules another until the next
                    // onActivityResumed call or another ping response.
                    if (!isSurveyVisible()) {
                        Logger.d("**Ping** Sending ping request")
                        ping()
                    } else {
                        Logger.d("**Ping** Skipped ping: survey is visible")
                    }
                } finally {
                    // Runs both on normal completion and on cancellation, marking that no delay is
                    // in progress.
                    jobStartTime = null
                }
            }
    }

    private fun isSurveyVisible(): Boolean {
        // Only the first app task is checked; with no tasks or no top activity the result is
        // false, so the ping goes ahead.
        val recentTasks = activityManager.appTasks
        val topActivity = recentTasks.firstOrNull()?.taskInfo?.topActivity
        return topActivity?.className == RefinerSurveyActivity::class.java.name
    }

    fun startSession() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                startSessionRequest()
            }.collect { dataState ->
                _startSessionFlow.value = dataState
            }
        }
    }

    /**
     * Delegates to LibKoinComponent's implementation, which the lazy appInfo and refinerConfigs
     * use to resolve their values.
     */
    override fun getKoin(): Koin = super.getKoin()

    override fun onActivityCreated(
        activity: Activity,
        bundle: Bundle?,
    ) {
        // NA
    }

    override fun onActivityStarted(activity: Activity) {
        // NA
    }

    override fun onActivityResumed(activity: Activity) {
        // Any resumed activity triggers this, cancelling a pending job and restarting from the
        // saved remainingTime (for example 18000 ms left from a pause) rather than a fresh
        // interval.
        if (remainingTime >= 0 && !isSurveyVisible()) {
            startPingJob()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // With no pending delay there is nothing to save; jobStartTime is already null once the
        // job body has finished.
        if (pingJob == null || jobStartTime == null) return

        val elapsed = System.currentTimeMillis() - jobStartTime!!
        // Example: remainingTime 30000 ms and 12000 ms elapsed leaves 18000; if more time passed
        // than the delay, it clamps to 0 and the next resume pings immediately.
        remainingTime = (remainingTime - elapsed).coerceAtLeast(0L)

        pingJob?.cancel()
        pingJob = null
        Logger.d("**Ping** App paused, remainingTime updated to $remainingTime")
    }

    override fun onActivityStopped(activity: Activity) {
        // NA
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {
        // NA
    }

    override fun onActivityDestroyed(activity: Activity) {
        // NA
    }

    /**
     * Resets the ping state to its starting values; the coroutines in viewModelScope are cancelled
     * by ViewModel itself when it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        pingJob?.cancel()
        pingJob = null
        jobStartTime = null
        remainingTime = 0L
    }
}
