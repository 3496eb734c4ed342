/*
 * Adapts DraggableView's swipe callback interface by passing each swipe event straight to the
 * view's own handleSwipe method.
 */
package com.ads.request;

public final class SwipeForwarder
implements DraggableView.DragCallbacks.SwipeCallback {
	private final DraggableView dialog;

	public SwipeForwarder(DraggableView draggableView) {
		this.dialog = draggableView;
	}

	@Override
	public final void onSwipe(DraggableView draggableView, float rating, boolean fromUser) {
		this.dialog.handleSwipe(draggableView, rating, fromUser);
	}
}
