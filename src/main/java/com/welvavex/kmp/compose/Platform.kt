/*
 * Provides an operating-system check and a replaceable keyboard delegate, whose holder starts with
 * the no-op default.
 */
package com.welvavex.kmp.compose

fun isWindows(): Boolean = System.getProperty("os.name").startsWith("Windows", ignoreCase = true)

/** Hides the on-screen keyboard; this default has none to hide. */
open class NoOpKeyboardDelegate {
    open fun hide() {}
}

object KeyboardDelegateHolder {
    var delegate: NoOpKeyboardDelegate = NoOpKeyboardDelegate()
}
