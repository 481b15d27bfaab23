package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services task listener told of a task's failure.
 */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
