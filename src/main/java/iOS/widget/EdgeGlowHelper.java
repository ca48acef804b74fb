/*
 * Overwrites, by reflection, the mEdge and mGlow fields of a view's mEdgeGlowTop and
 * mEdgeGlowBottom objects, or of its mEdgeGlowLeft and mEdgeGlowRight objects, with an
 * AlphaPaintDrawable. Any Throwable from the lookups or writes is swallowed, so the view is left
 * as it was at the failing step.
 */
package iOS.widget;

import android.view.View;

import net.norteza.graphics.drawable.AlphaPaintDrawable;
import iOS.util.ReflectionHelper;

public class EdgeGlowHelper {
	public static void clearEdgeGlowVertical(View view) {
		try {
			// A single instance is written into all four fields.
			AlphaPaintDrawable suppressor = new AlphaPaintDrawable();
			Object edgeGlowTop = ReflectionHelper.getField(view, "mEdgeGlowTop");
			ReflectionHelper.setField(edgeGlowTop, "mEdge", suppressor);
			ReflectionHelper.setField(edgeGlowTop, "mGlow", suppressor);
			// Everything shares one try block, so if the top lookup or a write to it throws, the
			// bottom object is never changed.
			Object edgeGlowBottom = ReflectionHelper.getField(view, "mEdgeGlowBottom");
			ReflectionHelper.setField(edgeGlowBottom, "mEdge", suppressor);
			ReflectionHelper.setField(edgeGlowBottom, "mGlow", suppressor);
		} catch(Throwable t) {
			// Ignore pure ignorables
		}
	}
	
	public static void clearEdgeGlowHorizontal(View view) {
		try {
			AlphaPaintDrawable suppressor = new AlphaPaintDrawable();
			Object edgeGlowLeft = ReflectionHelper.getField(view, "mEdgeGlowLeft");
			ReflectionHelper.setField(edgeGlowLeft, "mEdge", suppressor);
			ReflectionHelper.setField(edgeGlowLeft, "mGlow", suppressor);
			Object edgeGlowRight = ReflectionHelper.getField(view, "mEdgeGlowRight");
			ReflectionHelper.setField(edgeGlowRight, "mEdge", suppressor);
			ReflectionHelper.setField(edgeGlowRight, "mGlow", suppressor);
		} catch(Throwable t) {
			// Ignore pure ignorables
		}
	}
}
