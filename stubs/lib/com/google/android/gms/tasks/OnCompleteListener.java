/*
 * A stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks), because
 * the push messaging library that hands out tasks cannot be used here (see
 * com.google.firebase.messaging.FirebaseMessaging). Told once when a Task has ended.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
