/*
 * Runs CancellableTask instances one at a time on a background TaskWorker thread, so a newly
 * submitted task cancels the one in progress and takes its place. execute either starts a worker
 * with the task as currentTask, or, when a worker is active, cancels the current task and leaves
 * the new one in pendingTask. The worker loop moves pendingTask into currentTask under pendingLock
 * and exits when none is left. There is a single pending slot, so a later submission replaces an
 * earlier one that has not started yet.
 */
package com.zenlalio.android.secclearmaster.impl.cacheclean;

import android.util.Log;

public class CleanTaskExecutor {
    /**
     * Guards the handover of pendingTask between execute and the worker loop, together with the
     * running value read inside that block.
     */
    private Object pendingLock = new Object();
    /**
     * Held by a worker for its whole loop and by execute while starting a new worker, so a new
     * worker's loop begins only after the previous one has released it.
     */
    private Object runLock = new Object();
    private TaskWorker workerThread;
    /**
     * True while a worker loop is active; execute reads it to choose between queuing a task and
     * starting a worker.
     */
    private volatile boolean running = false;

    /**
     * Read by execute's wait loop on the submitting thread while the worker changes it, hence
     * volatile.
     */
    public volatile CancellableTask currentTask;
    public CancellableTask pendingTask;

    /**
     * Subclasses override run and onCancel; the worker sets running around run, and cancel clears
     * it, so a long run can poll isRunning to stop early.
     */
    static public class CancellableTask implements Runnable {
        static Object sLock = new Object();
        protected volatile boolean running = false;

        public void onCancel() {
        }

        public boolean isRunning() {
            return running;
        }

        public void cancel() {
            running = false;
            onCancel();

        }

        @Override
        public void run() {
        }

    }

    class TaskWorker extends Thread {
        public void run() {
            synchronized (runLock) {
                super.run();
                running = true;
                while (currentTask != null) {
                    Log.e("###", "task:" + currentTask.hashCode() + ":start");
                    // Set before run so execute's wait loop, which watches isRunning, can return
                    // once the task has started.
                    currentTask.running = true;
                    currentTask.run();
                    currentTask.running = false;
                    synchronized (pendingLock) {
                        currentTask = pendingTask;
                        pendingTask = null;
                        // Cleared under the same lock, so execute either hands its task to this
                        // loop or sees the worker gone and starts a new one.
                        if (currentTask == null) {
                            running = false;
                        }
                    }
                }
                Log.e("###", "mThread: exit");
                running = false;

            }
        }
    }

    public void execute(CancellableTask anotherTask) {
        Log.e("###", "executeTask:" + anotherTask.hashCode());
        // An active worker gets the task through pendingTask instead of a new thread.
        if (running && workerThread != null) {
            CancellableTask task = currentTask;
            if (task != null && task.isRunning()) {
                task.cancel();
            }
            boolean handedOver;
            synchronized (pendingLock) {
                Log.e("###", "otherTask:" + anotherTask.hashCode());
                pendingTask = anotherTask;
                // A false value means the worker already found no pending task and decided to
                // exit, so nothing will pick this task up.
                handedOver = running;
            }
            if (!handedOver) {
                // Retries from the top, which starts a new worker while running stays false.
                execute(anotherTask);
            }
        } else {
            synchronized (runLock) {
                // Drops any stale pending task so the new worker begins with anotherTask alone.
                pendingTask = null;
                currentTask = anotherTask;
                workerThread = new TaskWorker();
                workerThread.start();
            }
            // Waits until the worker marks the task running or has already finished it, or until
            // this thread is interrupted, which leaves its interrupt flag set. sleep(5,
            // 2000) pauses 5 ms plus 2000 ns; the nanosecond argument must stay within 0–999999.
            CancellableTask started;
            while ((started = currentTask) != null && !started.isRunning()) {
                try {
                    Thread.sleep(5, 2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }
}
