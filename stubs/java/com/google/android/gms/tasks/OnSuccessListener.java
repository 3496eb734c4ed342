// Stand-in for Play services' OnSuccessListener (TokenSuccessListener implements it).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
