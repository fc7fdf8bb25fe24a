/*
 * Sends attributes out to registered reporters and takes over the process-wide uncaught-exception
 * handler. Construction saves whatever default handler already existed and installs this object in
 * its place. Each register call then checks the default handler again; if other code has replaced
 * it since, that handler is kept in handlers and this object is installed again. On a crash the
 * kept handlers run first, in set order, and then the saved handler runs. Attribute calls copy the
 * reporter set under its lock and run on the executor, so they return before any reporter sees
 * them.
 */
package com.pritelor.library.feature.logging

import java.util.concurrent.Executor

class DefaultCrashReportManager(private val executor: Executor) :
    CrashReportManager {

    private val crashReporters = mutableSetOf<CrashReporter>()
    private val handlers = mutableSetOf<Thread.UncaughtExceptionHandler>()
    /**
     * This is read before init replaces it, so it holds the handler that was in place when this
     * object was built, or null if there was none.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? =
            Thread.getDefaultUncaughtExceptionHandler()

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun register(crashReporter: CrashReporter) {
        synchronized(crashReporters) {
            require(!crashReporters.contains(crashReporter)) {
                "CrashReporter already registered"
            }
            crashReporters.add(crashReporter)
        }
        installAsDefaultHandler()
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        // The code counts frames of this class on the crashing thread's stack. One frame is this
        // call; a second means handling the crash threw and came back here, so it returns early to
        // avoid a loop.
        val stackTrace = thread.stackTrace
        var sessionCallCount = 0
        for (element in stackTrace) {
            if (DefaultCrashReportManager::class.java.name == element.className) {
                sessionCallCount++
            }
            if (sessionCallCount > 1) {
                // Crash occurs during crashing, bail
                return
            }
        }

        for (handler in handlers) {
            try {
                handler.uncaughtException(thread, exception)
            } catch (handlerError: Throwable) {
                // A failing handler's error is attached to the original exception and ends the
                // chain; the original exception still reaches the default handler below.
                if (handlerError !== exception) exception.addSuppressed(handlerError)
                break
            }
        }

        defaultHandler?.uncaughtException(thread, exception)
    }

    private fun installAsDefaultHandler() {
        Thread.getDefaultUncaughtExceptionHandler()?.also {
            if (this != it) {
                synchronized(handlers) {
                    handlers.add(it)
                }
            }
        }

        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun setAttribute(key: String, value: Any) {
        dispatchToReporters { it.setAttribute(key, value) }
    }

    override fun clearAttribute(key: String) {
        dispatchToReporters { it.clearAttribute(key) }
    }

    private fun dispatchToReporters(function: (CrashReporter) -> Unit) {
        synchronized(crashReporters) {
            val reportersSnapshot = crashReporters.toSet()
            executor.execute {
                reportersSnapshot.forEach(function)
            }
        }
    }
}
