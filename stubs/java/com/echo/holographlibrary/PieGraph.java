/* Stand-in for HoloGraphLibrary's PieGraph: a pie of each slice's share of the total, reporting the slice tapped. */
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PieGraph extends View {
	public interface OnSliceClickedListener {
		void onClick(int index);
	}

	private final ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSliceClickedListener listener;

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public void addSlice(PieSlice slice) {
		slices.add(slice);
		invalidate();
	}

	public void removeSlices() {
		slices.clear();
		invalidate();
	}

	public void setOnSliceClickedListener(OnSliceClickedListener listener) {
		this.listener = listener;
	}

	private float total() {
		float total = 0;
		for (PieSlice slice : slices) total += slice.value;
		return total;
	}

	protected void onDraw(Canvas canvas) {
		float total = total(), r = Math.min(getWidth(), getHeight()) / 2f - 4, cx = getWidth() / 2f, cy = getHeight() / 2f;
		if (total <= 0) return;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		float start = -90;
		for (PieSlice slice : slices) {
			float sweep = slice.value / total * 360;
			paint.setColor(slice.color);
			canvas.drawArc(oval, start, sweep, true, paint);
			if (slice.title != null && sweep > 0) {
				double middle = Math.toRadians(start + sweep / 2);
				paint.setColor(Color.BLACK);
				canvas.drawText(slice.title, cx + (float) Math.cos(middle) * r * 0.65f, cy + (float) Math.sin(middle) * r * 0.65f, paint);
			}
			start += sweep;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f, total = total();
			if (total > 0 && Math.hypot(dx, dy) <= Math.min(getWidth(), getHeight()) / 2f) {
				// the angle clockwise from the top, where the first slice starts
				double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360, end = 0;
				for (int i = 0; i < slices.size(); i++) {
					end += slices.get(i).value / total * 360;
					if (angle < end) {
						listener.onClick(i);
						break;
					}
				}
			}
		}
		return true;
	}
}
