// Stand-in for Google Play services' Task: an already finished task, with a result or an error.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;
    private final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public boolean isSuccessful() { return error == null; }

    public <X extends Throwable> T getResult(Class<X> errorType) throws X {
        if (error != null && errorType.isInstance(error)) throw errorType.cast(error);
        // The library throws RuntimeExecutionException here instead.
        if (error != null) throw new IllegalStateException(error);
        return result;
    }
}
