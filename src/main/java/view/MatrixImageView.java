/*
 * An ImageView drawn through a Matrix. Whenever the drawable or the view size changes, fitImage
 * scales the image to fit, centres it, and stores that scale in mFitScale. One finger drags and
 * two fingers pinch-zoom around their midpoint. Each move starts again from mSavedMatrix, the
 * matrix at the start of the gesture, so moves replace each other instead of adding up.
 */
package view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可缩放、拖动的ImageView，设置图片后按比例居中显示
 */
public class MatrixImageView extends ImageView {
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private static final float MAX_ZOOM = 4.0F;// 相对适配大小的最大倍数

	private Matrix mMatrix = new Matrix();
	private Matrix mSavedMatrix = new Matrix();
	private int mMode = MODE_NONE;
	private PointF mStart = new PointF();
	private PointF mMid = new PointF();
	private float mOldDist = 1.0F;
	private float mFitScale = 1.0F;

	public MatrixImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** 图片按比例缩放到控件内并居中 */
	private void fitImage() {
		Drawable d = getDrawable();
		// mMatrix is checked because the super constructor can call setImageDrawable before this
		// class's fields are initialised.
		if (d == null || mMatrix == null) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		int vw = getWidth();
		int vh = getHeight();
		// Before layout the size is 0, so fitting waits for onSizeChanged.
		if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) {
			return;
		}
		// Example: a 1000x500 image in a 500x500 view gives min(0.5, 1.0) = 0.5. The image becomes
		// 500x250 and is moved down by 125 to centre it.
		mFitScale = Math.min((float) vw / dw, (float) vh / dh);
		mMatrix.reset();
		mMatrix.setScale(mFitScale, mFitScale);
		mMatrix.postTranslate((vw - dw * mFitScale) / 2, (vh - dh * mFitScale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mSavedMatrix.set(mMatrix);
			mStart.set(event.getX(), event.getY());
			mMode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			// Fingers closer than 10 px apart are ignored, because a tiny starting distance would
			// make the zoom ratio jump.
			if (mOldDist > 10.0F) {
				mSavedMatrix.set(mMatrix);
				mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mMode = MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_DRAG) {
				mMatrix.set(mSavedMatrix);
				mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
			} else if (mMode == MODE_ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				if (newDist > 10.0F) {
					float[] values = new float[9];
					mSavedMatrix.getValues(values);
					float current = values[Matrix.MSCALE_X];
					// 缩放限制在适配大小到MAX_ZOOM倍之间
					float target = Math.max(mFitScale, Math.min(current * newDist / mOldDist, mFitScale * MAX_ZOOM));
					// Example: with a saved scale of 0.5, a fit scale of 0.5 and fingers moving
					// from 100 to 300 px apart, the target is 1.5, under the limit of 2.0. It is
					// applied to the saved matrix as 1.5/0.5 = 3.
					float scale = target / current;
					mMatrix.set(mSavedMatrix);
					mMatrix.postScale(scale, scale, mMid.x, mMid.y);
				}
			}
			setImageMatrix(mMatrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture, so a remaining finger does nothing until a new
			// touch begins.
			mMode = MODE_NONE;
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
