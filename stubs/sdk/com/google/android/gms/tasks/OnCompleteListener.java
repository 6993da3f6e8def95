/* Stand-in for Google Play services' Task API, which is not served here: only the members the app calls. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
