/*
 * Shows the main screen's map once it exists. The panel is built asynchronously and kept in
 * remembered state, and nothing is drawn until it arrives.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.unit.dp
import createArcGISPanel
import javax.swing.JComponent

/** The app's main screen: the ArcGIS map, once its JavaFX panel is built. */
@Composable
fun MainView() {
    // Null until createArcGISPanel hands the panel back through its callback.
    var mapPanel by remember { mutableStateOf<JComponent?>(null) }
    // Keyed on Unit, so the panel is built once each time MainView enters composition.
    LaunchedEffect(Unit) {
        createArcGISPanel { mapPanel = it }
    }
    mapPanel?.let { panel ->
        // A margin around the map, as the layered window gives it; a Swing panel covering the
        // whole window is left unpainted (black) on an X server without a compositor.
        SwingPanel(factory = { panel }, modifier = Modifier.fillMaxSize().padding(8.dp))
    }
}
