/*
 * Draws its image cropped to a circle, with an optional ring border. Every way of setting an image
 * ends with a Bitmap in bitmap, and rebuildShader turns that bitmap, the view size and the border
 * width into two paints, two radii and a shader matrix that onDraw uses. ImageView's constructor
 * can set an image before this class has read its attributes, so rebuildShader only sets
 * pendingSetup until setupDone is true, and the constructor then runs it once. Only CENTER_CROP
 * scaling is accepted.
 */
package com.fenbevex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.R;

public class CircleImageView extends ImageView {

	private final static int VALUE_ZERO = 0;
	private final static int VALUE_ONE = 1;
	private final static int DEFAULT_BORDER_COLOR = Color.BLACK;
	private final static ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
	private final static Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	/**
	 * False until the constructor has read the border attributes; rebuildShader checks it.
	 */
	private boolean setupDone;
	private boolean pendingSetup;
	private Bitmap bitmap;
	private final RectF imageRect = new RectF();
	private final RectF viewRect = new RectF();
	private BitmapShader shader;
	private final Matrix shaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private int borderColor = DEFAULT_BORDER_COLOR;
	private int borderWidth = VALUE_ZERO;
	private int bitmapWidth;
	private int bitmapHeight;
	private float borderRadius;
	private float imageRadius;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, VALUE_ZERO);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Goes to super because this class's setScaleType override never sets a value.
		super.setScaleType(DEFAULT_SCALE_TYPE);
		// Border width is read in pixels and defaults to 0; the color defaults to black.
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.CircleImageView, defStyle, VALUE_ZERO);
		this.borderWidth = arr.getDimensionPixelSize(
				R.styleable.CircleImageView_border_width, VALUE_ZERO);
		this.borderColor = arr.getColor(
				R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		arr.recycle();
		this.setupDone = true;
		if (this.pendingSetup) {
			this.rebuildShader();
			this.pendingSetup = false;
		}
	}

	@Override
	public ImageView.ScaleType getScaleType() {
		return DEFAULT_SCALE_TYPE;
	}

	@Override
	public void setScaleType(ImageView.ScaleType scaleType) {
		// Any other type throws IllegalArgumentException; CENTER_CROP is accepted and changes
		// nothing.
		if (scaleType != DEFAULT_SCALE_TYPE)
			throw new IllegalArgumentException(String.format(
					"ScaleType %s not supported.", scaleType));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so the image appears only through imagePaint's shader, and
		// nothing is drawn without a drawable.
		if (this.getDrawable() != null) {
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2,
					this.imageRadius, this.imagePaint);
			canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2,
					this.borderRadius, this.borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// The radii and image rectangle depend on the view size, which is 0 before layout.
		this.rebuildShader();
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor) {
			return;
		}
		this.borderColor = borderColor;
		// Only the paint color changes, so a redraw is enough and the shader is not rebuilt.
		this.borderPaint.setColor(this.borderColor);
		this.invalidate();
	}

	public int getBorderWidth() {
		return this.borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
			return;
		}
		this.borderWidth = borderWidth;
		// A new width moves both radii and the image rectangle, so everything is recomputed.
		this.rebuildShader();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.bitmap = bm;
		this.rebuildShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		this.bitmap = this.toBitmap(drawable);
		this.rebuildShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// The drawable is read back after super has loaded the resource.
		this.bitmap = this.toBitmap(this.getDrawable());
		this.rebuildShader();
	}

	/**
	 * A BitmapDrawable gives its own bitmap. A ColorDrawable or a drawable without intrinsic size
	 * is drawn into a 1×1 bitmap, which the shader stretches; others are drawn at their intrinsic
	 * size. On OutOfMemoryError it returns null, and rebuildShader then leaves the paints
	 * unchanged.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		Bitmap ret = null;
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				ret = ((BitmapDrawable) drawable).getBitmap();
			} else {
				try {
					Bitmap bitmap;
					if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
						bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
					} else {
						bitmap = Bitmap.createBitmap(
								drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight(), BITMAP_CONFIG);
					}

					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(VALUE_ZERO, VALUE_ZERO,
							canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
					ret = bitmap;
				} catch (OutOfMemoryError e) {
				}
			}
		}
		return ret;
	}

	private void rebuildShader() {
		if (!this.setupDone) {
			this.pendingSetup = true;
			return;
		}

		if (this.bitmap != null) {
			this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);

			this.imagePaint.setAntiAlias(true);
			this.imagePaint.setShader(this.shader);

			this.borderPaint.setStyle(Paint.Style.STROKE);
			this.borderPaint.setAntiAlias(true);
			this.borderPaint.setColor(this.borderColor);
			this.borderPaint.setStrokeWidth(this.borderWidth);

			this.bitmapHeight = this.bitmap.getHeight();
			this.bitmapWidth = this.bitmap.getWidth();

			this.viewRect.set(0f, 0f, this.getWidth(), this.getHeight());
			// The stroke is centered on this radius. For example, a 100×80 view with a 4 px border
			// gives min(76/2, 96/2) = 38, so the stroke covers 36 to 40 and reaches the view's
			// edge.
			this.borderRadius = Math.min(
					(this.viewRect.height() - this.borderWidth) / 2.0f,
					(this.viewRect.width() - this.borderWidth) / 2.0f);

			// For that example the rectangle is 4,4 to 96,76, 92×72, so imageRadius is 36.
			this.imageRect.set(this.borderWidth, this.borderWidth,
					this.viewRect.width() - this.borderWidth, this.viewRect
							.height()
							- this.borderWidth);
			this.imageRadius = Math.min(imageRect.height() / 2.0f,
					imageRect.width() / 2.0f);

			this.updateShaderMatrix();
			this.invalidate();
		}
	}

	/**
	 * Center-crop scaling: the bitmap is scaled to cover imageRect and centered on the overflowing
	 * axis.
	 */
	private void updateShaderMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		this.shaderMatrix.set(null);

		// Compares aspect ratios by cross-multiplying. For a 200×100 bitmap in the 92×72
		// rectangle, 200·72 > 92·100, so scale = 72/100 = 0.72 and dx = (92 − 144)·0.5 = −26.
		if (this.bitmapWidth * this.imageRect.height() > this.imageRect.width()
				* this.bitmapHeight) {
			scale = this.imageRect.height() / this.bitmapHeight;
			dx = (this.imageRect.width() - this.bitmapWidth * scale) * 0.5f;
		} else {
			scale = this.imageRect.width() / this.bitmapWidth;
			dy = (this.imageRect.height() - this.bitmapHeight * scale) * 0.5f;
		}

		this.shaderMatrix.setScale(scale, scale);
		// Adding 0.5 and casting to int truncates toward zero, so −26 becomes −25, and the border
		// width shifts the image inside the ring, giving −21 and 4.
		this.shaderMatrix.postTranslate(
				(int) (dx + 0.5f) + this.borderWidth,
				(int) (dy + 0.5f) + this.borderWidth);

		this.shader.setLocalMatrix(this.shaderMatrix);
	}

}
