/*
 * Writes leveled messages to standard error, with a stack trace when one is given, and drops any
 * message below the configured lowest level.
 */
package com.welvavex.kmp.util

/**
 * Log levels, lowest first. The lowest level written is read from the system property
 * `welvavex.logLevel` (INFO when unset).
 */
enum class LogLevel { DEBUG, INFO, WARN, ERROR }

/**
 * The property is read on every call. For example, with WARN set, info is dropped and warn is
 * written. A value that is not a level name makes valueOf throw IllegalArgumentException.
 */
fun isLoggable(level: LogLevel): Boolean =
    level >= (System.getProperty("welvavex.logLevel")?.let { LogLevel.valueOf(it.uppercase()) } ?: LogLevel.INFO)

private fun log(level: LogLevel, msg: String, t: Throwable? = null) {
    if (!isLoggable(level)) return
    System.err.println("[${level.name}] $msg")
    t?.printStackTrace()
}

fun debug(msg: String) = log(LogLevel.DEBUG, msg)

fun info(msg: String) = log(LogLevel.INFO, msg)

fun warn(msg: String, t: Throwable? = null) = log(LogLevel.WARN, msg, t)

fun errorLog(msg: String, t: Throwable? = null) = log(LogLevel.ERROR, msg, t)
