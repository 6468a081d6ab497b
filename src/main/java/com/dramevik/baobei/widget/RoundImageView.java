/*
 * Draws its drawable as a circle. The drawable is turned into a bitmap, used directly for a
 * BitmapDrawable and otherwise rendered and cached. A BitmapShader, scaled to cover the circle's
 * square and centred in the padded area, then paints it. Anything that yields no usable bitmap
 * falls back to the normal ImageView drawing.
 */
package com.dramevik.baobei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round avatar: draws its image centre-cropped into the largest circle that fits inside the
 * padding. Images that are no bitmap (colours, shapes) are drawn into one first.
 */
public class RoundImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private Drawable lastDrawable;
	private Bitmap lastBitmap;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, w, h);
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			super.onDraw(canvas);
			return;
		}
		float size = Math.min(w, h);
		// Cover scaling: a 500x300 bitmap in a 200px circle takes max(0.4, 0.667) = 0.667, giving
		// 333x200, so the short side fills the circle and the long side is cropped evenly on both
		// ends.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, size / 2f, paint);
	}

	private Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Only one rendered bitmap is kept, tied to the drawable instance; a different drawable is
		// rendered again.
		if (drawable == lastDrawable && lastBitmap != null) {
			return lastBitmap;
		}
		// Drawables with no intrinsic size, such as plain colours, are rendered at the view's
		// padded size.
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		android.graphics.Rect old = drawable.copyBounds();
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(c);
		// The ImageView positions the drawable by its bounds, so the temporary bounds are undone.
		drawable.setBounds(old);
		lastDrawable = drawable;
		lastBitmap = bitmap;
		return bitmap;
	}
}
