/*
 * Declares the OAuth Koin module, which registers no definitions.
 */
package com.welvavex.kmp.oauth.di

import org.koin.dsl.module

fun oAuthModule() = module {}
