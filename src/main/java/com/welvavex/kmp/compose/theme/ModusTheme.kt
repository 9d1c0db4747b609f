/*
 * Wraps content in a Material 3 theme built from one ColorPallet. The palette's primary color
 * becomes the scheme's primary, with white content on it. Its two city tints are provided through
 * LocalLoginViewColors to the login and loading backgrounds.
 */
package com.welvavex.kmp.compose.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * MODUS is the only palette. Each entry carries the primary color plus the back and front
 * background tints.
 */
enum class ColorPallet(val primary: Color, val cityBack: Color, val cityFront: Color) {
    MODUS(Color(0xFF0063A3), Color(0xFFB7C9D9), Color(0xFF6A8CAB))
}

/** Tints of the login and loading screens' background layers. */
data class LoginViewColors(val cityBackImageTintColor: Color, val cityFrontImageTintColor: Color)

/**
 * Code that reads this outside a ModusTheme gets the MODUS tints as the default.
 */
val LocalLoginViewColors = staticCompositionLocalOf {
    LoginViewColors(ColorPallet.MODUS.cityBack, ColorPallet.MODUS.cityFront)
}

@Composable
fun ModusTheme(darkTheme: Boolean, colorPallet: ColorPallet, content: @Composable () -> Unit) {
    // Only primary and onPrimary are set; every other color role keeps Material's light or dark
    // default.
    val colorScheme = if (darkTheme) {
        darkColorScheme(primary = colorPallet.primary, onPrimary = Color.White)
    } else {
        lightColorScheme(primary = colorPallet.primary, onPrimary = Color.White)
    }
    CompositionLocalProvider(
        LocalLoginViewColors provides LoginViewColors(colorPallet.cityBack, colorPallet.cityFront),
    ) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
