/*
 * Shows a Material alert dialog whose title and message come from one properties object.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton

data class ConfirmDialogProperties(val title: String, val message: String)

/** An alert dialog with an OK button that confirms and a Cancel button that dismisses. */
@Composable
fun ConfirmDialog(properties: ConfirmDialogProperties, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    /**
     * Clicking outside the dialog or pressing back calls onDismiss, the same as Cancel. The dialog
     * never closes itself, so callers must stop composing it in both callbacks.
     */
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(properties.title) },
        text = { Text(properties.message) },
        confirmButton = { ModusButton("OK", onClick = onConfirm) },
        dismissButton = { ModusButton("Cancel", type = ButtonType.PILL, onClick = onDismiss) },
    )
}
