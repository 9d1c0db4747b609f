/*
 * Provides a Material 3 filled button whose corner shape and size are chosen by two small enums.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

enum class ButtonType { ROUNDED, PILL }

enum class ButtonSize { X_SMALL }

/**
 * A filled button. ROUNDED has slightly rounded corners, PILL fully round ends; X_SMALL is the
 * compact size, null the regular one.
 */
@Composable
fun ModusButton(
    text: String,
    modifier: Modifier = Modifier,
    buttonSize: ButtonSize? = null,
    type: ButtonType = ButtonType.ROUNDED,
    onClick: () -> Unit,
) {
    // RoundedCornerShape(50) means 50 percent of the smaller side, which gives fully round ends.
    // X_SMALL uses 12 dp horizontal and 4 dp vertical padding; any other size keeps Material's
    // default padding.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = if (type == ButtonType.PILL) RoundedCornerShape(50) else RoundedCornerShape(4.dp),
        contentPadding = if (buttonSize == ButtonSize.X_SMALL) PaddingValues(12.dp, 4.dp) else ButtonDefaults.ContentPadding,
    ) {
        // X_SMALL text is 12 sp; the regular size, including a null size, is 14 sp.
        Text(text, fontSize = if (buttonSize == ButtonSize.X_SMALL) 12.sp else 14.sp)
    }
}
