package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import createArcGISPanel
import javax.swing.JComponent

/** The app's main screen: the ArcGIS map, once its JavaFX panel is built. */
@Composable
fun MainView() {
    var mapPanel by remember { mutableStateOf<JComponent?>(null) }
    LaunchedEffect(Unit) {
        createArcGISPanel { mapPanel = it }
    }
    mapPanel?.let { panel ->
        SwingPanel(factory = { panel }, modifier = Modifier.fillMaxSize())
    }
}
