package com.selbero.azimov.services

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Provide thread pools for various cases
 */
class ThreadManager private constructor(@JvmField val poolExecutor: ThreadPoolExecutor) {

    /**
     * Generate new threads
     */
    private class EbThreadFactory(threadPoolName: String) : ThreadFactory {

        /** Thread counter */
        private val threadCounter = AtomicInteger(1)

        /** Thread name prefix */
        private val threadNamePrefix: String

        /** Shared security thread group */
        private val threadGroup: ThreadGroup?

        /**
         * Generate a new thread with the correct name and priority
         */
        override fun newThread(runnable: Runnable): Thread {
            // Stack size 0 lets the JVM choose its default. Names count up from 1 per factory, so
            // the disk pool yields "eb.disk#1", "eb.disk#2" and so on.
            val thread = Thread(
                threadGroup,
                runnable,
                threadNamePrefix + threadCounter.andIncrement,
                0
            )
            // A new thread inherits daemon status from the thread that creates it. Forcing
            // non-daemon makes workers independent of that caller, and a running worker keeps the
            // JVM alive.
            if (thread.isDaemon) {
                thread.isDaemon = false
            }
            // Priority is also inherited from the creating thread, so it is reset to keep a
            // caller's raised or lowered priority from passing to the workers.
            if (thread.priority != Thread.NORM_PRIORITY) {
                thread.priority = Thread.NORM_PRIORITY
            }
            return thread
        }

        /**
         * Resolve the thread group and the thread name prefix
         */
        init {
            // This is null when no security manager is installed. The group is then the one of the
            // thread that first builds this factory, and it stays fixed for all later threads.
            val securityManager = System.getSecurityManager()
            threadGroup = securityManager?.threadGroup ?: Thread.currentThread().threadGroup
            threadNamePrefix = "eb.$threadPoolName#"
        }
    }

    /**
     * Returns the Executor service of this class
     */
    val executorService: ExecutorService = poolExecutor

    /**
     * Returns this manager as a Scheduler
     */
    fun asScheduler(): Scheduler {
        // Each call wraps the same executor, so work from every returned Scheduler shares this
        // pool's threads and queue.
        return Schedulers.from(executorService)
    }

    /**
     * Submits tasks to the provided thread pool
     */
    fun execute(task: Runnable) {
        // The returned Future is dropped, so an exception thrown by the task is held in it and
        // does not reach the thread's uncaught-exception handler.
        executorService.submit(task)
    }

    /**
     * Submits tasks to the provided thread pool
     */
    fun execute(task: () -> Unit) {
        // As above, the Future is discarded along with any exception the task throws.
        executorService.submit(task)
    }

    /**
     * Pools are built lazily on first access. With 8 cores there are 4 computation threads and a
     * network maximum of 8. With 1 core both are 1, because 1 / 2 is 0 before the floor of 1.
     */
    companion object {

        /** Number of available cores */
        private val cpuCount = Runtime.getRuntime().availableProcessors()

        /** Max number of concurrent threads based on the cpu count  */
        private val maxThreads = cpuCount.coerceAtLeast(1)

        /** Fraction of the cpu count used for computation tasks */
        private val computationThreads = (cpuCount / 2).coerceAtLeast(1)

        /**
         * A single-thread service that also provides a [Scheduler] via [asScheduler]
         */
        private val SERIAL: ThreadManager by lazy {
            // One core thread and an unbounded queue run tasks one at a time in submission order.
            // The keep-alive does not end a core thread here.
            ThreadManager(
                ThreadPoolExecutor(
                    1,
                    1,
                    5,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(), EbThreadFactory("serial")
                )
            )
        }

        /**
         * The default computation thread pool to use for simple and CPU-bound tasks
         */
        private val COMPUTATION: ThreadManager by lazy {
            // Core threads time out, so an idle pool holds no thread, and workers end after 5
            // seconds without work.
            ThreadManager(
                ThreadPoolExecutor(
                    computationThreads,
                    computationThreads,
                    5L,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(), EbThreadFactory("computation")
                ).apply { allowCoreThreadTimeOut(true) }
            )
        }

        /**
         * The default disk thread pool to use for file related tasks
         */
        private val DISK: ThreadManager by lazy {
            // This has the same shape as SERIAL but its own thread and queue, so disk tasks never
            // wait behind serial ones.
            ThreadManager(
                ThreadPoolExecutor(
                    1,
                    1,
                    5L,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(), EbThreadFactory("disk")
                )
            )
        }

        /**
         * The default network thread pool to use for network related tasks
         */
        private val NETWORK: ThreadManager by lazy {
            // Network workers stay for 30 seconds of idleness before ending, longer than the other
            // pools.
            ThreadManager(
                ThreadPoolExecutor(
                    maxThreads,
                    maxThreads,
                    30L,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(), EbThreadFactory("network")
                ).apply { allowCoreThreadTimeOut(true) }
            )
        }

        /**
         * A single-thread service that also provides a [Scheduler] via [asScheduler]
         */
        @JvmStatic
        fun serialManager() = SERIAL

        /**
         * The default computation thread pool to use for simple and CPU-bound tasks
         */
        @JvmStatic
        fun computationManager() = COMPUTATION

        /**
         * The default disk thread pool to use for file related tasks
         */
        @JvmStatic
        fun diskManager() = DISK

        /**
         * The default network thread pool to use for network related tasks
         */
        @JvmStatic
        fun networkManager() = NETWORK

        /**
         * The same single-thread service as [serialManager]
         */
        @JvmStatic
        fun sequentialManager() = SERIAL
    }
}
