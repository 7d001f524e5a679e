/*
 * Before show, the caller sets hostToken and displayId, and show then puts the view into a new
 * SurfaceControlViewHost on that display. Only one host is kept, in viewHost: each show first
 * releases the previous one, and release does nothing when none is held.
 */
package com.velsavio.madsandroidsdk.multi.process

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.IBinder
import android.view.Display
import android.view.SurfaceControlViewHost
import android.view.View
import androidx.annotation.RequiresApi

/**
 * Hosts a banner view in a surface that the host (hostToken, displayId) embeds; the listener gets
 * the surface package to embed, or the failure.
 */
@RequiresApi(Build.VERSION_CODES.R)
class SurfaceController(private val listener: SurfaceControllerListener) {
    var hostToken: IBinder? = null
    var displayId: Int = Display.DEFAULT_DISPLAY

    private var viewHost: SurfaceControlViewHost? = null

    fun show(context: Context, view: View, widthPixels: Int, heightPixels: Int) {
        // An unavailable DisplayManager or display returns before release, so a host from an
        // earlier show stays in place.
        val display = context.getSystemService(DisplayManager::class.java)?.getDisplay(displayId)
        if (display == null) {
            listener.onSurfaceViewFailed("Multi-Process Banner - Display not available - DisplayId: $displayId")
            return
        }
        release()
        val host = SurfaceControlViewHost(context, display, hostToken)
        viewHost = host
        host.setView(view, widthPixels, heightPixels)
        host.surfacePackage?.let { listener.onSurfaceViewShow(it) }
            ?: listener.onSurfaceViewFailed("Multi-Process Banner - Surface not available")
    }

    fun release() {
        viewHost?.release()
        viewHost = null
    }
}
