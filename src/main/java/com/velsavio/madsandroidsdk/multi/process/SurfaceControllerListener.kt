package com.velsavio.madsandroidsdk.multi.process

import android.view.SurfaceControlViewHost

/**
 * Outcome of showing a banner in another process's surface.
 */
interface SurfaceControllerListener {
    fun onSurfaceViewFailed(error: String)

    fun onSurfaceViewShow(surfacePackage: SurfaceControlViewHost.SurfacePackage)
}
