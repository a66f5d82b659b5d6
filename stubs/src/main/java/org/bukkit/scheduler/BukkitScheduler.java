// Stand-in for Bukkit's scheduler: one main thread runs console lines and runTask tasks in order;
// a pool runs runTaskAsynchronously. A task that throws is logged, as in Bukkit.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Server server;
    private final ExecutorService main = Executors.newSingleThreadExecutor(r -> daemon(r, "Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool(r -> daemon(r, "Scheduler async"));
    private final AtomicInteger pending = new AtomicInteger();

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    public void runTask(Plugin plugin, Runnable task) { submit(main, task); }
    public void runTaskAsynchronously(Plugin plugin, Runnable task) { submit(async, task); }

    /** Runs the task on the main thread and waits until it has run. */
    public void runOnMainAndWait(Runnable task) {
        try {
            submit(main, task).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    private Future<?> submit(ExecutorService executor, Runnable task) {
        pending.incrementAndGet();
        return executor.submit(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                server.print("[SEVERE] " + Thread.currentThread().getName() + " task threw " + e);
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    /**
     * Waits, at most 30 seconds, until no task is queued or running here nor in the common pool
     * that runs the plug-in's database futures. CompletableFuture uses that pool only when its
     * parallelism is 2 or more, so the console (.mvn/jvm.config) and the tests (pom.xml) set it.
     */
    public void settle() {
        long deadline = System.currentTimeMillis() + 30_000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            boolean idle = pending.get() == 0 && ForkJoinPool.commonPool().isQuiescent();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void shutdown() {
        main.shutdown();
        async.shutdown();
    }
}
