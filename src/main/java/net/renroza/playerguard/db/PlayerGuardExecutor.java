package net.renroza.playerguard.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.renroza.playerguard.PlayerGuardMod;

/**
 * Single background thread for disk-touching work (SQLite writes, snapshots),
 * kept off the tick thread.
 * <p>
 * A single thread (not a pool): writes land in submission order, and SQLite
 * allows only one writer anyway.
 * <p>
 * The thread is a daemon; {@link #shutdownAndAwait()} gives queued work a
 * bounded time to finish.
 */
public final class PlayerGuardExecutor {

    /**
     * The counter is never reset, so each thread created after restart() gets a new number: #1,
     * then #2.
     */
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger(0);
    private static final ThreadFactory FACTORY = r -> {
        Thread t = new Thread(r, "PlayerGuard I/O #" + THREAD_COUNT.incrementAndGet());
        t.setDaemon(true); // don't keep the JVM alive past the server itself
        return t;
    };

    /**
     * volatile lets submit() read the current executor without taking the class lock.
     */
    private static volatile ExecutorService executor =
            Executors.newSingleThreadExecutor(FACTORY);

    private PlayerGuardExecutor() {}

    /**
     * Replaces a shut-down executor with a fresh one, so a previous
     * shutdownAndAwait() doesn't leave the mod permanently unable to write.
     */
    public static synchronized void restart() {
        if (executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor(FACTORY);
        }
    }

    /**
     * Submits a task. Safe to call from any thread, including the tick thread.
     * <p>
     * The task is wrapped in a catch of Throwable because ExecutorService
     * stores any uncaught exception in the returned Future, which is discarded
     * here - without the wrapper, a failing task would leave no trace in any
     * log.
     */
    public static void submit(Runnable task) {
        // Reading the field once means the check and the submit act on the same executor.
        ExecutorService current = executor;
        if (current.isShutdown()) {
            // Start a fresh executor rather than have the submit rejected.
            restart();
            current = executor;
        }
        // The returned Future is discarded, so the catch below is the only place a failure shows
        // up.
        current.submit(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                PlayerGuardMod.LOGGER.error("PlayerGuard background task failed", t);
            }
        });
    }

    /**
     * Stops accepting work and waits for queued work to finish. Times out
     * after 5 seconds so a hung DB write can't block shutdown indefinitely -
     * if it isn't done by then, a warning is logged.
     */
    public static void shutdownAndAwait() {
        // A submit() after this call starts a fresh executor rather than being rejected.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(5L, TimeUnit.SECONDS)) {
                PlayerGuardMod.LOGGER.warn("PlayerGuard: background tasks didn't finish within 5s of shutdown");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
