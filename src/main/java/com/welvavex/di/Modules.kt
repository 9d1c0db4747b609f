/*
 * Declares Koin modules. The core module binds one DesktopCredentialsService per Koin instance as
 * the credentials service.
 */
package com.welvavex.di

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.core.credentials.DesktopCredentialsService
import org.koin.dsl.module

val platformCoreModule = module {
    single<CredentialsServiceInterface> { DesktopCredentialsService() }
}

fun dataModule() = module {}
