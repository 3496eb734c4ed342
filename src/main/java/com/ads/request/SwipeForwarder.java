package com.ads.request;

/**
 * Passes each swipe event to the DraggableView given at construction.
 */
public final class SwipeForwarder
implements DraggableView.DragCallbacks.SwipeCallback {
	private final DraggableView player;

	public SwipeForwarder(DraggableView draggableView) {
		this.player = draggableView;
	}

	@Override
	public final void onSwipe(DraggableView draggableView, float value, boolean state) {
		this.player.handleSwipe(draggableView, value, state);
	}
}
