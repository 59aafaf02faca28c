/*
 * Draws a donut chart in which each entry's value is a percentage of the full circle. Angles are
 * derived from the values when the view is built or data is set, and capped so their sum does not
 * pass 360 degrees. onDraw sweeps filled wedges clockwise from the start angle and places each
 * entry's text along an outer arc or beside the wedge's midpoint. It then covers the centre with a
 * filled oval, leaving a ring mArcWidth thick. onMeasure makes the view square and computes the
 * text height onDraw uses to inset the chart, so drawing relies on a prior measure.
 */
package im.yangqiang.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import im.yangqiang.android.ui.R;

import java.util.ArrayList;

public class SectorChartView extends View {
	private static final boolean DEBUG = false;
	/**
	 * Preferred side in dp, turned into pixels in onMeasure.
	 */
	private final int MIN_SIZE = 200;
	private ArrayList<Entry> mDatum = new ArrayList<Entry>();
	private Paint mPaint = new Paint();
	private TextPaint mFontPaint = new TextPaint();

	private float mStartAngel = 0.0f;
	/**
	 * Reset to mStartAngel at the start of each draw and advanced by every wedge's sweep.
	 */
	private float mCurrentAngel = 0.0f;
	private float mFontSpace = 10.0f;
	private float mFontSize = 30.0f;
	private float mArcWidth = 30.0f;
	private int mCenterColor = Color.BLACK;

	/**
	 * Height of one text line, set in onMeasure; it stays 0 until the first measure.
	 */
	private float mTextHeight = 0.0f;
	/**
	 * When true labels follow the outer arc; otherwise they are drawn level beside each wedge.
	 */
	private boolean mIsFontArc = false;

	public SectorChartView(Context context) {
		this(context, null, 0);
	}

	public SectorChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SectorChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SectorChartView, defStyle, 0);
		mStartAngel = typedArray.getFloat(
				R.styleable.SectorChartView_start_angel, 0.0f);
		mFontSpace = typedArray.getDimension(
				R.styleable.SectorChartView_font_space, 10.0f);
		mFontSize = typedArray.getDimensionPixelSize(
				R.styleable.SectorChartView_font_size, 30);
		mArcWidth = typedArray.getDimension(
				R.styleable.SectorChartView_arc_width, 30f);
		mCenterColor = typedArray.getColor(
				R.styleable.SectorChartView_center_color, Color.BLACK);
		mIsFontArc = typedArray.getBoolean(
				R.styleable.SectorChartView_is_font_arc, false);
		typedArray.recycle();
		mPaint.setAntiAlias(true);
		mFontPaint.setAntiAlias(true);
		mFontPaint.setTextSize(mFontSize);
		// Sample entries are added before entryValueToAngel runs so the editor preview gets
		// angles.
		if (isInEditMode()){
			demo();
		}
		mCurrentAngel = mStartAngel;
		entryValueToAngel();
	}
	
	private void demo(){
		mDatum.add(new Entry(Color.RED, 10,"1Hello"));
		mDatum.add(new Entry(Color.BLUE, 20,"2Hello"));
		mDatum.add(new Entry(Color.GREEN, 40,"3Hello"));
		mDatum.add(new Entry(Color.GRAY, 15,"4Hello"));
		mDatum.add(new Entry(Color.YELLOW, 15,"5Hello"));
	}

	/**
	 * The list is kept as given and the computed angles are written into its entries.
	 */
	public void setData(ArrayList<Entry> data) {
		mDatum = data;
		entryValueToAngel();
		invalidate();
	}

	private RectF mDrawOval = new RectF();
	private Path mTempPath = new Path();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		mCurrentAngel = mStartAngel;

		// The wedge rectangle is inset by padding, label gap and text height so labels outside it
		// stay within the view.
		float left = getPaddingLeft() + mFontSpace + mTextHeight;
		float top = getPaddingTop() + mFontSpace + mTextHeight;
		float right = getMeasuredWidth() - getPaddingRight() - mFontSpace
				- mTextHeight;
		float bottom = getMeasuredHeight() - getPaddingBottom() - mFontSpace
				- mTextHeight;
		mDrawOval.set(left, top, right, bottom);
		final RectF rawRect = mDrawOval;// 用来画扇形

		// Labels use a rectangle mFontSpace larger on each side, so they sit just outside the
		// wedges.
		RectF fontRect = new RectF(
				rawRect.left - mFontSpace,
				rawRect.top - mFontSpace,
				rawRect.right + mFontSpace,
				rawRect.bottom + mFontSpace);// 用来放文字的区域
		for (Entry entry : mDatum) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(entry.getColor());

			// Canvas arcs run clockwise from the 3 o'clock direction, each starting where the
			// previous wedge ended.
			canvas.drawArc(rawRect, mCurrentAngel, entry.getAngel(), true,
					mPaint);// 画扇形
			mTempPath.reset();
			mTempPath.addArc(fontRect, mCurrentAngel, entry.getAngel());
			mCurrentAngel += entry.getAngel();
			mPaint.setColor(entry.getColor());
			// An entry made without text has no label.
			if (null == entry.getText()) continue;
			// The width feeds the arc offset, half the arc length less half the text width to
			// centre text along its wedge, and the side shift below.
			float textWidth = getTextWidth(mFontPaint, entry.getText());

			// 计算水平便宜量，到圆心的弧长/2在扣除一半的文字宽度
			float hOffset = (float) getArcLength(entry.getAngel(),
					fontRect.width() / 2.0f) / 2.0f - textWidth / 2.0f;
			if (mIsFontArc) {
				canvas.drawTextOnPath(entry.getText(), mTempPath, hOffset,
						0.0f, mFontPaint);
				continue;
			}

			// mCurrentAngel already includes this wedge, so this angle is the negated midpoint,
			// negated because getArcPoint turns counter-clockwise; start 0 and sweep 36 give -18,
			// a point 18 degrees below the right-hand axis.
			PointF point = getArcPoint(fontRect.centerX(), fontRect.centerY(),
					fontRect.width() / 2.0f,
					-mCurrentAngel + entry.getAngel() / 2.0f);
			float fontX = point.x - textWidth / 2.0f;
			float fontY = point.y;
			// Text left of centre moves a further half width left so it ends at the point, and
			// text right of centre starts at it; Y moves half a line away from centre the same
			// way.
			fontX += (fontX <= rawRect.centerX() ? -1 : 1) * textWidth / 2.0f;
			fontY += (fontY <= rawRect.centerY() ? -1 : 1) * mTextHeight / 2.0f;

			canvas.drawText(entry.getText(), fontX, fontY, mFontPaint);

		}
		// 画中间被挖掉的圆
		mPaint.setColor(mCenterColor);
		mPaint.setStyle(Paint.Style.FILL);

		// The hole's radii are the wedge radii less mArcWidth, leaving a ring of that thickness.
		float arcWidth = rawRect.width() / 2.0f - mArcWidth;
		float arcHeight = rawRect.height() / 2.0f - mArcWidth;

		mDrawOval.set(rawRect.centerX() - arcWidth,
				rawRect.centerY() - arcHeight, rawRect.centerX() + arcWidth,
				rawRect.centerY() + arcHeight);
		canvas.drawOval(mDrawOval, mPaint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int viewPaddingWidth = paddingLeft + paddingRight;
		int viewPaddingHeight = paddingTop + paddingBottom;
		// 如果没有设置父视图确定宽、高值，则使用这个最小的宽、高值
		int desiredWidth = (int) (MIN_SIZE * getResources()
				.getDisplayMetrics().density + 0.5f);
		// Both preferred sides are 200 dp rounded to pixels, 400 at density 2.
		int desiredHeight = desiredWidth;

		// Measure Width
		if (widthMode == MeasureSpec.EXACTLY) {
			// Must be this size
			widthSize = MeasureSpec.getSize(widthMeasureSpec);
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			widthSize = Math.min(desiredWidth, widthSize - viewPaddingWidth);
		} else {
			// UNSPECIFIED takes the preferred size, while AT_MOST takes the smaller of it and the
			// space left after padding.
			widthSize = desiredWidth;
		}

		// Measure Height
		if (heightMode == MeasureSpec.EXACTLY) {
			// Must be this size
			heightSize = MeasureSpec.getSize(heightMeasureSpec);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			heightSize = Math.min(desiredHeight, heightSize
					- viewPaddingHeight);
		} else {
			heightSize = desiredHeight;
		}
		// The smaller side is used for both, keeping the chart square; EXACTLY 500 by 300 measures
		// 300 by 300.
		int min = Math.min(widthSize, heightSize);
		setMeasuredDimension(min, min);
		// Computed here so onDraw's insets follow the current font size.
		mTextHeight = getTextHeight(mFontPaint);
	}

	/**
	 * Angle in degrees, counter-clockwise from the positive x axis; the sine is subtracted because
	 * screen y grows downward.
	 */
	private PointF getArcPoint(float x, float y, float r, float angel) {
		double x1 = x + r * Math.cos(angel * Math.PI / 180);
		double y1 = y - r * Math.sin(angel * Math.PI / 180);
		return new PointF((float) x1, (float) y1);
	}

	private float getTextHeight(TextPaint paint) {
		// ascent is negative, so the difference is the full line height.
		return (paint.descent() - paint.ascent());
	}

	private float getTextWidth(TextPaint paint, String text) {
		return paint.measureText(text);
	}

	private double getArcLength(float angel, float r) {
		// Arc length for a sweep given in degrees: angle × π × r / 180.
		return (angel * Math.PI * r) / 180;
	}

	/**
	 * Converts each value to degrees in order against a 360 budget. The first entry whose angle
	 * reaches what remains gets only the remainder, and later entries keep their old angles.
	 * Example: 10, 20, 40, 15, 15 give 36, 72, 144, 54, and the last 54 equals the remaining
	 * budget.
	 */
	private void entryValueToAngel() {
		float surplusAngel = 360.0f;
		for (Entry entry : mDatum) {
			float angel = percentToAngel(entry.getValue());
			if (angel >= surplusAngel) {
				entry.setAngel(surplusAngel);
				break;
			}
			if ((surplusAngel - angel) <= 0.0f) {
				entry.setAngel(surplusAngel);
				break;
			}
			entry.setAngel(angel);
			surplusAngel -= angel;
		}

	}

	private float percentToAngel(float value) {
		return 360.0f * value / 100.0f;
	}

	/**
	 * One wedge: its color, its value as a percentage, a sweep angle the view fills in, and
	 * optional label text.
	 */
	public static class Entry {
		private int color;
		private float value;
		private float angel = 0.0f;
		private String text;

		public Entry(int color, float value) {
			this.color = color;
			this.value = value;
		}

		public Entry(int color, float value, String text) {
			this.color = color;
			this.value = value;
			this.text = text;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public float getValue() {
			return value;
		}

		public void setValue(float value) {
			this.value = value;
		}

		public float getAngel() {
			return angel;
		}

		public void setAngel(float angel) {
			this.angel = angel;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
