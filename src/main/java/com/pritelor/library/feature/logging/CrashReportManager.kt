package com.pritelor.library.feature.logging

/**
 * Combines attribute reporting with crash handling; register must reject a reporter it already
 * holds.
 */
interface CrashReportManager : CrashReporter, Thread.UncaughtExceptionHandler {
    /*
     * Registers a crash reporter
     * @throws IllegalArgumentException when already registered
     */
    fun register(crashReporter: CrashReporter)
}
