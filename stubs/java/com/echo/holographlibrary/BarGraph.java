/* Stand-in for HoloGraphLibrary's BarGraph: one bar per value with its name and value label, reporting the bar tapped. */
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View {
	public interface OnBarClickedListener {
		void onClick(int index);
	}

	private ArrayList<Bar> bars = new ArrayList<Bar>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnBarClickedListener listener;

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setBars(ArrayList<Bar> bars) {
		this.bars = bars;
		invalidate();
	}

	public void setOnBarClickedListener(OnBarClickedListener listener) {
		this.listener = listener;
	}

	protected void onDraw(Canvas canvas) {
		if (bars.isEmpty()) return;
		float max = 0, slot = getWidth() / (float) bars.size(), text = paint.getTextSize();
		for (Bar bar : bars) max = Math.max(max, bar.value);
		// room for the value label above the tallest bar and the name below every bar
		float bottom = getHeight() - text * 1.5f, height = bottom - text * 1.5f;
		for (int i = 0; i < bars.size(); i++) {
			Bar bar = bars.get(i);
			float top = bottom - (max > 0 ? bar.value / max * height : 0), middle = slot * i + slot / 2;
			paint.setColor(bar.color);
			canvas.drawRect(slot * i + slot / 5, top, slot * (i + 1) - slot / 5, bottom, paint);
			paint.setColor(Color.DKGRAY);
			if (bar.valueString != null) canvas.drawText(bar.valueString, middle, top - text / 3, paint);
			if (bar.name != null) canvas.drawText(bar.name, middle, getHeight() - text / 3, paint);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null && !bars.isEmpty()) {
			// A tap anywhere in a bar's column, including the gap beside or above the bar, reports
			// that bar, whereas HoloGraphLibrary's BarGraph reports only taps inside the drawn
			// bar.
			int index = (int) (event.getX() / (getWidth() / (float) bars.size()));
			if (index >= 0 && index < bars.size()) listener.onClick(index);
		}
		return true;
	}
}
