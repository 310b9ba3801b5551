/*
 * ImageView that draws its normal content into an offscreen bitmap of its own size, then paints
 * that bitmap through a shader as a circle spanning the shorter side.
 */
package com.dorraria.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

//圆形头像：图片画在内切圆里
public class RoundImageView1 extends ImageView {

	public RoundImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// With no drawable or a zero size there is nothing to draw, and createBitmap rejects a
		// zero dimension.
		if (getDrawable() == null || w == 0 || h == 0) return;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		super.onDraw(new Canvas(bitmap));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Example: a 200x100 view gives center (100, 50) and radius 50.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
	}
}
