package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services task listener told of a task's result.
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
