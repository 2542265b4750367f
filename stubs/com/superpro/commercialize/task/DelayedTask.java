// Stand-in for the maker's ad SDK (com.superpro.commercialize): a task handed to the ad code to run once the ad is done.
package com.superpro.commercialize.task;

public abstract class DelayedTask {
    /** type: the SDK's task kind; the stand-in does not use it. */
    public DelayedTask(int type) {
    }

    public abstract void run();

    public void execute() {
        run();
    }
}
