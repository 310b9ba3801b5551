/*
 * Contract for choosing the next Transition from the drawable's bounds and the viewport rectangle.
 */
package com.dorraria.view.cartoon;

import android.graphics.RectF;

public interface TransitionGenerator {

	public Transition generateNextTransition(RectF drawableBounds, RectF viewport);
}
