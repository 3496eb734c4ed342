/*
 * Adapts DraggableView's drag callback interface by passing each drag event straight to the view's
 * own handleDrag method.
 */
package com.ads.request;

public final class DragForwarder
implements DraggableView.DragCallbacks.DragCallback {
	private final DraggableView dialog;

	public DragForwarder(DraggableView draggableView) {
		this.dialog = draggableView;
	}

	@Override
	public final void onDrag(DraggableView draggableView, float rating, boolean fromUser) {
		this.dialog.handleDrag(draggableView, rating, fromUser);
	}
}
