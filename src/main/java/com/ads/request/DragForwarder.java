package com.ads.request;

/**
 * Passes each drag event to the DraggableView given at construction.
 */
public final class DragForwarder
implements DraggableView.DragCallbacks.DragCallback {
	private final DraggableView player;

	public DragForwarder(DraggableView draggableView) {
		this.player = draggableView;
	}

	@Override
	public final void onDrag(DraggableView draggableView, float value, boolean state) {
		this.player.handleDrag(draggableView, value, state);
	}
}
