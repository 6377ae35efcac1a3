/*
 * Drives a list of tasks in order over one shared data object. execute stores the callback and
 * calls next, which advances current under the lock and then runs the task outside it, so a task
 * may call next, error or interrupt from any thread or from inside process. The finished flag is
 * set once: by passing the end of the list, by error or by interrupt. Because of it, only the
 * first outcome reaches the result.
 */
package com.tencent.estv.host.flowTaskLib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks one after another over the same data, each starting when the one before calls
 * next(). The result gets one callback; later calls of a finished flow are ignored.
 */
public final class FlowTaskExecutor<T> implements FlowTaskDispatcher<T> {
    private static final String TAG = "FlowTaskExecutor";
    private final T data;
    private final List<FlowTask<T>> tasks = new ArrayList<>();
    private FlowTaskResult<T> result;
    /**
     * -1 before execute; next increments it before each task, so the first call runs index 0.
     */
    private int current = -1;
    private long taskStart;
    private boolean finished;

    private FlowTaskExecutor(T data) {
        this.data = data;
    }

    public static <T> FlowTaskExecutor<T> create(T data) {
        return new FlowTaskExecutor<>(data);
    }

    public FlowTaskExecutor<T> addFlow(FlowTask<T> task) {
        tasks.add(task);
        return this;
    }

    public void execute(FlowTaskResult<T> result) {
        this.result = result;
        next();
    }

    @Override
    public void next() {
        FlowTask<T> task;
        synchronized (this) {
            if (finished) {
                return;
            }
            // Logs the time of the task that just ended, and only for tasks marked FlowRecord.
            if (current >= 0 && tasks.get(current) instanceof FlowRecord) {
                Log.d(TAG, tasks.get(current).getClass().getSimpleName() + " took " + (System.currentTimeMillis() - taskStart) + " ms");
            }
            current++;
            if (current >= tasks.size()) {
                finished = true;
                task = null;
            } else {
                task = tasks.get(current);
                taskStart = System.currentTimeMillis();
            }
        }
        // Past the last task: the flow succeeds with the data it was created with.
        if (task == null) {
            result.onResult(data);
            return;
        }
        // A task that throws fails the flow with its class name and the exception. If that task
        // had already ended the flow, finish stops this second outcome.
        try {
            task.process(data, this);
        } catch (RuntimeException e) {
            Log.e(TAG, task.getClass().getSimpleName() + " failed", e);
            error(task.getClass().getSimpleName() + " failed: " + e);
        }
    }

    @Override
    public void error(String msg) {
        // finish returns true only for the first ending, so an error that comes after success or
        // interrupt is dropped.
        if (finish()) {
            result.onError(msg);
        }
    }

    @Override
    public void interrupt(T data) {
        if (finish()) {
            result.onResult(data);
        }
    }

    private synchronized boolean finish() {
        boolean first = !finished;
        finished = true;
        return first;
    }
}
