/* Stand-in for Google Play services' Task API, which is not served here: only the members the app calls. */
package com.google.android.gms.tasks;

/** A task that has already completed, successfully or not. */
public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Calls back at once on the caller's thread; real Tasks call back on the main thread.
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
