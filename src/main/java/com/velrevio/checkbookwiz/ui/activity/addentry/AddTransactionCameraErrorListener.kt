/*
 * Supplies a CameraUtils error callback whose error() takes no action.
 */
package com.velrevio.checkbookwiz.ui.activity.addentry

import com.velrevio.checkbookwiz.utils.fileutil.CameraUtils

class AddTransactionCameraErrorListener : CameraUtils.CameraErrorListerer {
    override fun error() {

    }
}
