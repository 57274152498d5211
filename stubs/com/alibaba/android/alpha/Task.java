// Stand-in for the alibaba "alpha" launcher's Task (com.alibaba.android.alpha): a named unit of start-up work.
package com.alibaba.android.alpha;

public abstract class Task {
    protected final String mName;

    public Task(String name) {
        this.mName = name;
    }

    public abstract void run();
}
