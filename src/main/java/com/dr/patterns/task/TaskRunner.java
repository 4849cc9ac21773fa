/*
 * Keeps AsyncTasks on a last-in, first-out stack. getTask and popTask both throw
 * EmptyStackException when the stack is empty.
 */
package com.dr.patterns.task;

import android.os.AsyncTask;

import java.util.Stack;

public class TaskRunner {
    private Stack<AsyncTask<?, ?, ?>> tasks = new Stack<AsyncTask<?, ?, ?>>();

    public void pushTask(final AsyncTask<?, ?, ?> task) {
        tasks.push(task);
    }

    public AsyncTask<?, ?, ?> getTask() {
        return tasks.peek();
    }

    public AsyncTask<?, ?, ?> popTask() {
        return tasks.pop();
    }
}
