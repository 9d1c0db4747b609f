package com.welvavex

import androidx.compose.runtime.staticCompositionLocalOf
import java.awt.Container

/** The AWT container that hosts the Compose content, for Swing and JavaFX parts that need one. */
val platformInteropContainer = staticCompositionLocalOf<Container?> { null }
