/*
 * Holds the main window in one process-wide field, which is null until something sets it.
 */
package com.welvavex.data

import androidx.compose.ui.awt.ComposeWindow

object DesktopGlobalState {
    /** The app's main window, once it is shown. */
    var mainAppWindow: ComposeWindow? = null
}
