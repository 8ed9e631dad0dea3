/*
 * Packs caller-supplied identity data with the view model's app info and status bar height into an
 * identify-user request, and sends it through the model when invoked.
 */
package io.refiner.ui

import io.refiner.shared.model.request.IdentifyUserRequest

internal class IdentifyUserCall(
    private val viewModel: RefinerSurveyViewModel,
    private val contactAttributes: Any?,
    private val userId: String,
    private val locale: String?,
    private val signature: String?,
    private val writeOperation: String?
) {
    /**
     * Returns whatever the model's identify call returns; platform, OS and SDK versions and status
     * bar height are read from the view model on each call.
     */
    suspend operator fun invoke() =
        viewModel.refinerModel.identifyUser(
            IdentifyUserRequest(
                contactAttributes = contactAttributes,
                contactRemoteId = userId,
                locale = locale,
                contactRemoteIdSignature = signature,
                platform = viewModel.appInfo.platform,
                osVersion = viewModel.appInfo.osVersion,
                sdkVersion = viewModel.appInfo.sdkVersion,
                statusBarHeight = viewModel.refinerConfigs.statusBarHeight,
                writeOperation = writeOperation,
            )
        )
}
