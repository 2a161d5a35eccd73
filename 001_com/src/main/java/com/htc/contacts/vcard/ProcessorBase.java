/*
 * Base for background jobs run as a RunnableFuture. Subclasses supply run, cancel, the cancelled
 * and done checks and a type code. Both get methods always throw UnsupportedOperationException, so
 * a result can never be read back through the future.
 */
package com.htc.contacts.vcard;

import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

public abstract class ProcessorBase implements RunnableFuture<Object> {

    public abstract void run();

    public abstract boolean cancel(boolean mayInterruptIfRunning);

    public abstract boolean isCancelled();

    public final Object get() {
        throw new UnsupportedOperationException();
    }

    public final Object get(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    public abstract boolean isDone();

    public abstract int getType();
}
