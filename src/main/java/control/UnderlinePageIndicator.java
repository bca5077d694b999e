/*
 * Draws a bar under the ViewPager's current page that slides with the scroll offset, and can fade
 * the bar out once scrolling stops. setViewPager registers this view as the pager's page-change
 * listener. Each callback updates mCurrentPage and mPositionOffset, redraws, and forwards to the
 * listener set through setOnPageChangeListener; onPageSelected also notifies the ViewPagerSelected
 * callback. Fading is done by a Runnable that lowers the paint's alpha by mFadeBy every 30 ms
 * until it reaches 0. The fade starts mFadeDelay after the pager goes idle and is cancelled
 * whenever scrolling resumes.
 */
package control;

import Interface.ViewPagerSelected;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import xlk.market.R;

/**
 * ViewPager下方的指示线，选中页下画一条线，翻页时随之移动
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
	private static final int FADE_FRAME_MS = 30;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mFades;
	private int mFadeDelay;
	private int mFadeBy;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private ViewPagerSelected mViewPagerSelected;
	private int mScrollState;
	private int mCurrentPage;
	private float mPositionOffset;
	private float mLinePadding;// 线两端留白

	private final Runnable mFadeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mFades) {
				return;
			}
			// Alpha is clamped at 0, and the runnable stops reposting itself once it gets there.
			int alpha = Math.max(mPaint.getAlpha() - mFadeBy, 0);
			mPaint.setAlpha(alpha);
			invalidate();
			if (alpha > 0) {
				postDelayed(this, FADE_FRAME_MS);
			}
		}
	};

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiUnderlinePageIndicatorStyle);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator, defStyle, 0);

		mFades = a.getBoolean(R.styleable.UnderlinePageIndicator_fades,
				res.getBoolean(R.bool.default_underline_indicator_fades));
		mPaint.setColor(a.getColor(R.styleable.UnderlinePageIndicator_selectedColor,
				res.getColor(R.color.tab_under_line)));
		mFadeDelay = a.getInteger(R.styleable.UnderlinePageIndicator_fadeDelay,
				res.getInteger(R.integer.default_underline_indicator_fade_delay));
		int fadeLength = a.getInteger(R.styleable.UnderlinePageIndicator_fadeLength,
				res.getInteger(R.integer.default_underline_indicator_fade_length));
		// This is the alpha step per frame. Example: a 400 ms fade gives 400/30 = 13 frames and
		// 255/13 = 19 per step. Lengths under 30 ms give a single frame. Very long lengths still
		// step by at least 1.
		mFadeBy = Math.max(0xFF / Math.max(fadeLength / FADE_FRAME_MS, 1), 1);

		Drawable background = a.getDrawable(R.styleable.UnderlinePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		a.recycle();
	}

	/** 线两端各留的宽度(px) */
	public void setPadding(float padding) {
		mLinePadding = padding;
		invalidate();
	}

	public void setViewPagerSelected(ViewPagerSelected selected) {
		mViewPagerSelected = selected;
	}

	/** 重新显示指示线，等待一段时间后开始渐隐 */
	private void showAndFade() {
		if (!mFades) {
			return;
		}
		// The pending fade is cancelled so the line stays fully visible. A new fade is scheduled
		// here only when the pager is idle; otherwise onPageScrollStateChanged schedules it once
		// the pager reaches idle.
		removeCallbacks(mFadeRunnable);
		mPaint.setAlpha(0xFF);
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			postDelayed(mFadeRunnable, mFadeDelay);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		final int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// If the adapter shrank below the stored page, this jumps to the last page. setCurrentItem
		// invalidates, so drawing happens on the next pass.
		if (mCurrentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}

		// Example: a 300 px view with no padding and 3 pages gives 100 px per page. At page 1 with
		// offset 0.5 and mLinePadding 10, the bar spans from 160 to 240.
		final float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		final float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset) + mLinePadding;
		final float right = left + pageWidth - mLinePadding * 2;
		canvas.drawRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// view must not be null. The old pager's listener is cleared so that pager stops calling
		// this indicator.
		if (mViewPager != null && mViewPager != view) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		mPositionOffset = 0;
		invalidate();
		showAndFade();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mPositionOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page at the left edge and positionOffset is the fraction scrolled past
		// it, so the bar follows the finger. While scrolling, any fade is cancelled and alpha is
		// restored.
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		if (mFades) {
			removeCallbacks(mFadeRunnable);
			mPaint.setAlpha(0xFF);
		}
		invalidate();

		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// During a scroll, onPageScrolled already moves the bar, so the position is reset here
		// only for selections that happen while idle.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
			showAndFade();
		}
		if (mViewPagerSelected != null) {
			mViewPagerSelected.BeSelected(position);
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			showAndFade();
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
