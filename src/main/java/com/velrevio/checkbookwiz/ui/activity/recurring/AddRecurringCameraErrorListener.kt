/*
 * Implements CameraUtils.CameraErrorListerer with an empty error() callback.
 */
package com.velrevio.checkbookwiz.ui.activity.recurring

import com.velrevio.checkbookwiz.utils.fileutil.CameraUtils

class AddRecurringCameraErrorListener : CameraUtils.CameraErrorListerer {
    override fun error() {
    }

}
