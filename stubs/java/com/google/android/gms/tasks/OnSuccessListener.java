// Stand-in for Play services' OnSuccessListener (TokenSuccessListener implements it raw, with
// onSuccess(Object)).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
