package iOS.widget;

/**
 * A control whose thumb can be dragged; tells whether a drag is going on.
 */
public interface Draggable {
	boolean isDragging();
}
