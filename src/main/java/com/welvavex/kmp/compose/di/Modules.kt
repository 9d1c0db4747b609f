/*
 * Declares Koin modules. The desktop module registers the given DesktopKmpUtil instance as a
 * singleton.
 */
package com.welvavex.kmp.compose.di

import DesktopKmpUtil
import org.koin.dsl.module

fun commonModule() = module {}

fun desktopOnlyModule(desktopKmpUtil: DesktopKmpUtil) = module {
    single { desktopKmpUtil }
}
