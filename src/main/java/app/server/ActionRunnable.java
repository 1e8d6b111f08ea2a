/*
 * Wraps a no-argument function as a Runnable; each run invokes it once.
 */
package app.server;

import kotlin.jvm.functions.Function0;

public final class ActionRunnable implements Runnable {
    public final Function0 action;

    public ActionRunnable(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.invoke();
    }
}
