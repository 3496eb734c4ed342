/*
 * Declares the one callback that DraggableView calls on every rating change, before its threshold
 * check. DEFAULT is the value DragCallbacks starts with, so that call never needs a null check.
 */
package com.ads.request;

/**
 * Told every rating the rating dialog (DraggableView) receives.
 */
public interface RatingDialogListener {

    /**
     * The listener AdReq.showRatingDialog sets: it hands each rating to AdReq.doNothing.
     */
    RatingDialogListener DEFAULT = new RatingDialogListener() {
        @Override
        public void onRatingSelected(float rating, boolean fromUser) {
            AdReq.doNothing(rating, fromUser);
        }
    };

    void onRatingSelected(float rating, boolean fromUser);
}
