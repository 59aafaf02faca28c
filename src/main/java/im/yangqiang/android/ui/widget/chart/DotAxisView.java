/*
 * Draws line charts on top of AxisView's axes from a list of value series: the first series is a
 * baseline, and each later series is drawn as a shaded, smoothed curve. setData stores the series
 * and fills the X labels from the first series' x strings. It also builds Y tick values and labels
 * spanning every value of every series, then requests layout. onDraw paints a nine-patch frame
 * around the content area, then draws series 0 as vertical background strips, a curve and dots.
 * Each later series follows as a shaded area, a curve and dots. One Paint is shared by all drawing
 * steps, so each step sets the style, color and width it relies on.
 */
package im.yangqiang.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;

import im.yangqiang.android.ui.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DotAxisView extends AxisView {
	private static final String TAG = "DotAxisView";

	/**
	 * While true, setData logs every point of every series before building the axes.
	 */
	private final boolean DEBUG = true;

	private Paint mPaint;
	private int mDataDrawColor;
	private int mDataLineColor;
	private int mDataLineSize;
	private int mBaselineColor;
	private int mBaseLineSize;
	/**
	 * Index 0 is the baseline series; X positions for every series come from index 0's labels,
	 * matched by position.
	 */
	private List<List<P>> mSrcData;
	private NinePatchDrawable mBackground;
	private Bitmap mDataDotBitmap;
	private Bitmap mBaselineBitmap;
	private Bitmap mBaseDotBitmap;
	/**
	 * Y tick values from getYData in ascending order; the first and last bound the value range
	 * that getOriginYValue maps onto the view.
	 */
	private Double[] mYAxisData;

	public DotAxisView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public DotAxisView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public DotAxisView(final Context context) {
		super(context);
		init(context, null, 0);
	}

	/**
	 * Bitmaps are loaded first, then the attributes are read, falling back to a cyan fill, a black
	 * data line, a gray baseline and 20 px line widths; in the layout editor sample data is set so
	 * a preview appears.
	 */
	private void init(final Context context, final AttributeSet attrs,
			final int defStyle) {
		initResource();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.DotAxisView);

		mDataDrawColor = typedArray.getColor(
				R.styleable.DotAxisView_data_draw_color, Color.CYAN);
		mDataLineColor = typedArray.getColor(
				R.styleable.DotAxisView_data_line_color, Color.BLACK);
		mBaselineColor = typedArray.getColor(
				R.styleable.DotAxisView_baseline_line_color, Color.GRAY);
		mDataLineSize = typedArray.getDimensionPixelSize(
				R.styleable.DotAxisView_data_line_size, 20);
		mBaseLineSize = typedArray.getDimensionPixelSize(
				R.styleable.DotAxisView_baseline_line_size, 20);
		typedArray.recycle();
		if (isInEditMode()){
			demo();
		}
	}

	private void initResource() {
		mBackground = (NinePatchDrawable) getResources().getDrawable(
				R.drawable.bg_axis);
		mDataDotBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_axis_data_dot);
		mBaselineBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_axis_bg_line);
		mBaseDotBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_axis_baseline_dot);
	}
	
	/**
	 * Series 0 is a flat baseline at 250 and series 1 runs from 100 to 300; setData turns these
	 * into Y ticks 100, 150, 200, 250 and 300.
	 */
	private void demo(){
		float[] srcData = {100,200,300,100,200,100,200,200,300};
		float[] baseData = {250,250,250,250,250,250,250,250,250};
		List<List<P>> data = new ArrayList<List<P>>();
		ArrayList<P> dataP = new ArrayList<P>();
		for (int i = 0; i < srcData.length; i++){
			dataP.add(new P("X" + i, srcData[i]));
		}
		ArrayList<P> base = new ArrayList<P>();
		for (int i = 0; i < baseData.length; i++){
			base.add(new P("Y" + i, baseData[i]));
		}
		data.add(base); //基准线数据
		data.add(dataP); //其他绘制数据
		setData(data);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		doDraw(canvas);
	}


	/**
	 * 第0个列表元素表示基准线
	 * @param canvas
	 */
	private void doDraw(final Canvas canvas) {
		// The frame is drawn first so strips and curves paint over it, and series 0 comes before
		// the others so data curves sit on top of the baseline.
		drawAxisBackground(canvas);
		if (null != mSrcData && mSrcData.size() > 0) {
			drawBackgroundLine(canvas,mSrcData.get(0));
			drawBaseData(canvas, mSrcData.get(0));
		}

		if (null != mSrcData && mSrcData.size() > 1) {
			for (int i = 1; i < mSrcData.size(); i++) {
				drawData(canvas, mSrcData.get(i));
			}
		}
	}

	/**
	 * 在X轴和Y轴围城的矩形外面畫一圈陰影
	 * @param canvas
	 */
	private void drawAxisBackground(final Canvas canvas) {
		if (null != mBackground) {
			float strokeWidth = 1;
			float factor = getResources().getDisplayMetrics().density;
			// One density-scaled pixel plus 0.5 for rounding; at density 2 this is 2.5, truncated
			// when cast for the bounds. The bottom edge gets twice this margin.
			float space = strokeWidth * factor + 0.5f;
			mBackground.setBounds((int) (getO().x - space),
					(int) (getContentTop() - space),
					(int) (getContentRight() + space),
					(int) (getO().y + space * 2));
			mBackground.draw(canvas);
		}

	}

	private void drawData(final Canvas canvas, final List<P> data) {
		List<PointF> points = convertPoints(data);
		// convertPoints returns an empty list for null or empty input, so a series with nothing to
		// plot ends drawing here.
		if (null == data || data.size() < 1 || null == points
				|| points.isEmpty()) {
			return;
		}
		// 画阴影
		final Path path = new Path();
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(mDataDrawColor);
		// The shaded shape starts on the origin's y at the first point's x, rises to the first
		// point, follows the same cubic segments as the stroked curve and drops back to the
		// origin's y at the last point, so the fill covers the area between curve and X axis.
		path.moveTo(points.get(0).x, getO().y);
		path.lineTo(points.get(0).x, points.get(0).y);
		for (int i = 1; i < points.size(); i++) {
			PointF[] ctrlPoint = getCtrlPoint(points, i - 1);
			path.cubicTo(ctrlPoint[0].x, ctrlPoint[0].y, ctrlPoint[1].x,
					ctrlPoint[1].y, points.get(i).x, points.get(i).y);
		}
		path.lineTo(points.get(points.size() - 1).x, getO().y);
		canvas.drawPath(path, mPaint);
		path.reset();

		// 画线

		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(mDataLineColor);
		mPaint.setStrokeWidth(mDataLineSize);
		drawCubic(canvas, points, mPaint);

		// 绘制数据小圆点
		float halfPointSize = mDataDotBitmap.getHeight() * 0.5f;
		for (int i = 0; i < points.size(); i++) {
			final PointF p = points.get(i);
			canvas.drawBitmap(mDataDotBitmap, p.x - halfPointSize, p.y
					- halfPointSize, mPaint);
		}
	}

	/**
	 * 绘制背景吓线
	 * 
	 * @param canvas
	 */
	private void drawBackgroundLine(final Canvas canvas,final List<P> data) {
		mPaint.setStrokeWidth(1f);
		mPaint.setColor(Color.WHITE);
		List<PointF> baselinePoints = convertPoints(data);
		for (int i = 0; i < baselinePoints.size(); i++) {
			final PointF p = baselinePoints.get(i);
			// Each strip is stretched from the content top to 15 px below the origin's y and
			// centred on the point's x.
			int dstHeight = (int) (getO().y - getContentTop() + 15);
			final Bitmap bitmap = Bitmap.createScaledBitmap(mBaselineBitmap,
					mBaselineBitmap.getWidth(), dstHeight, false);
			canvas.drawBitmap(bitmap,
					p.x - mBaselineBitmap.getWidth() * 0.5f, getContentTop(),
					mPaint);
		}
	}

	/**
	 * 绘制基准线，第一条数据
	 * 
	 * @param canvas
	 */
	private void drawBaseData(final Canvas canvas, List<P> data) {
		if (null == data || data.size() < 1) {
			return;
		}
		final List<PointF> baselinePoints = convertPoints(data);
		// The baseline gets its own color and width but the same cubic smoothing as data curves.
		mPaint.setStrokeWidth(mBaseLineSize);
		mPaint.setColor(mBaselineColor);
		mPaint.setStyle(Style.STROKE);
		drawCubic(canvas, baselinePoints, mPaint);
		// 绘制基准线上的小圆点
		float halfPointSize = mBaseDotBitmap.getHeight() * 0.5f;
		for (int i = 0; i < baselinePoints.size(); i++) {
			final PointF point = baselinePoints.get(i);
			canvas.drawBitmap(mBaseDotBitmap, point.x - halfPointSize, point.y
					- halfPointSize, mPaint);
		}
	}

	/**
	 * Starts at the first point and joins each following point with a cubic segment whose two
	 * control points getCtrlPoint gives for the preceding index; a single point yields a path with
	 * only a move.
	 */
	private void drawCubic(final Canvas canvas, final List<PointF> points,
			final Paint paint) {
		if (null == points || points.isEmpty()) {
			return;
		}
		Path p = new Path();
		p.moveTo(points.get(0).x, points.get(0).y);
		for (int i = 1; i < points.size(); i++) {
			PointF[] ctrlPoint = getCtrlPoint(points, i - 1);
			p.cubicTo(ctrlPoint[0].x, ctrlPoint[0].y, ctrlPoint[1].x,
					ctrlPoint[1].y, points.get(i).x, points.get(i).y);
		}
		canvas.drawPath(p, paint);
	}

	/**
	 * Pairs the i-th value with the i-th X axis position and stops at the shorter list, so values
	 * past the baseline series' length are not plotted.
	 */
	private List<PointF> convertPoints(final List<P> points) {
		final List<PointF> result = new ArrayList<PointF>();
		if (null == points || points.isEmpty()) {
			return result;
		}
		final ArrayList<Float> xAxis = getXAxis();
		for (int i = 0; i < points.size() && i < xAxis.size(); i++) {
			result.add(new PointF(getOriginX(xAxis.get(i)),
					getOriginYValue(points.get(i).y)));
		}
		return result;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * Maps a data value to a view Y using the first and last Y axis labels, which keep a range when
	 * every value is equal; before setYAxisData runs, both label bounds are 0.
	 */
	protected float getOriginYValue(final float value) {
		float maxY = 0.0f;
		float minY = 0.0f;
		if (null != mYAxisData && mYAxisData.length > 0) {
			maxY = mYAxisData[mYAxisData.length - 1].floatValue();
			minY = mYAxisData[0].floatValue();

		}

		return getMinY()
				+ getOriginY(value, maxY, minY, maxY, minY);
	}

	private float getMinY() {
		return 0f;
	}

	private float getMaxY() {
		return 0f;
	}

	/**
	 * data is walked for the debug log, so it must not be null; Y labels are built here, so
	 * setYFix must be called first for its prefix and suffix to appear.
	 */
	public void setData(final List<List<P>> data) {
		mSrcData = data;
		if (DEBUG) {
			String ts = "";
			for (int i = 0; i < data.size(); i++) {
				ts += "\n";
				for (int j = 0; j < data.get(i).size(); j++) {
					ts += "," + data.get(i).get(j).toString();
				}
			}
			Log.d(TAG, "图表数据:" + ts);
		}
		// 添加X轴数据
		setXAxisData();
		setYAxisData();
		requestLayout();

	}

	private String mYPrefix = "";
	private String mYSuffix = "";

	public void setYFix(final String prefix, final String suffix) {
		mYPrefix = prefix;
		mYSuffix = suffix;
	}

	public List<List<P>> getData() {
		return mSrcData;
	}

	/**
	 * Refills the shared X label list from series 0 only; with no series the existing labels are
	 * left in place.
	 */
	private void setXAxisData() {
		if (null == mSrcData || mSrcData.size() < 1) {
			return;
		}
		final ArrayList<String> xAxisData = getXAxisData();
		xAxisData.clear();
		// 只取第一个list的数据
		final List<P> data = mSrcData.get(0);
		for (int i = 0; i < data.size(); i++) {
			xAxisData.add(data.get(i).getX());
		}

	}

	private void setYAxisData() {
		if (null == mSrcData || mSrcData.size() < 1) {
			return;
		}

		int count = 0;
		// 计算有多少个数；
		for (int i = 0; i < mSrcData.size(); i++) {
			count += mSrcData.get(i).size();
		}
		// If every list is empty, there are no values and no Y labels.
		if (count == 0) {
			getYAxisData().clear();
			return;
		}
		float[] tempY = new float[count];
		int index = 0;
		for (int i = 0; i < mSrcData.size(); i++) {
			// Every value of every list is read, whatever the list's length.
			for (P p : mSrcData.get(i)) {
				tempY[index++] = p.getY();
			}
		}

		// Swap sort into ascending order so tempY[0] is the smallest value and the last element
		// the largest; only those two are used.
		for (int i = 0; i < tempY.length; i++) {
			for (int j = i; j < tempY.length; j++) {
				if (tempY[i] > tempY[j]) {
					float t = tempY[j];
					tempY[j] = tempY[i];
					tempY[i] = t;
				}
			}
		}
		final float min = tempY[0];
		final float max = tempY[tempY.length - 1];
		final ArrayList<String> yAxisData = getYAxisData();

		yAxisData.clear();
		final Double[] yData = getYData(min, max);
		mYAxisData = yData;
		// Pattern 0.## prints at most two decimals and drops trailing zeros, so 150.0 becomes 150.
		final DecimalFormat format = new DecimalFormat("0.##");
		for (Double aYData : yData) {
			yAxisData.add(mYPrefix + format.format(aYData) + mYSuffix);
		}

	}

	/**
	 * Returns 1 when value is at most threshold; otherwise 10 to the power of the count of
	 * divisions by 10 needed to reach threshold, e.g. 2500 needs two divisions, giving 100.
	 */
	private float getDiv(final float value, final int threshold) {
		if (value <= threshold) {
			return 1.0f;
		}
		float temp = value;
		int result = 0;
		for (int len = 0; len < String.valueOf((int) value).length()
				&& temp > threshold; len++) {
			temp /= 10.0f;
			result++;
		}
		return (int) Math.pow(10, result);
	}

	/**
	 * Scales values down by getDiv so max is at most 100, picks the first step from 1, 2, 5, 10,
	 * 20 that splits the rounded range into at most five parts, widens the range out to multiples
	 * of the step, then scales ticks back up. Example: min 100 and max 300 give div 10, range 10
	 * to 30, step 5 and ticks 100, 150, 200, 250, 300.
	 */
	private Double[] getYData(float min, float max) {
		final float div = getDiv(max, 100);
		min = min / div;
		max = max / div;
		final List<Double> tempArray = new ArrayList<Double>();
		int maxSeg = 5;
		int[] steps = { 1, 2, 5, 10, 20 };
		double minInteger = Math.floor(min);
		double maxInteger = Math.ceil(max);
		double realSeg = 0.0;
		double ratio = 1.0;
		// A range of at most 1 is worked in tenths, so the steps become 0.1, 0.2 or 0.5.
		if ((max - min) <= 1.0f) {
			ratio = 10.0;
			steps = new int[3];
			steps[0] = 1;
			steps[1] = 2;
			steps[2] = 5;
			minInteger = Math.floor(min * ratio);
			maxInteger = Math.ceil(max * ratio);
		}

		int step = 0;
		for (int stp : steps) {
			if (((maxInteger - minInteger) / stp) <= maxSeg) {
				step = stp;
				break;
			}
		}
		double realMaxY;
		if (maxInteger % step == 0) {
			realMaxY = maxInteger / ratio;
		} else {
			realMaxY = (maxInteger + step - (maxInteger % step)) / ratio;
		}
		final double realMinY = (minInteger - (minInteger % step)) / ratio;
		final double realStep = step / ratio;
		realSeg = (float) ((realMaxY - realMinY) / realStep);

		// When all values are equal realSeg is 0, so one tick below is added, or 0 if that would
		// not be positive; all values 50 give ticks 49 and 50.
		if (realSeg == 0.0) {
			if ((realMinY - 1) > 0) {
				tempArray.add((realMinY - 1) * div);
			} else {
				tempArray.add(0.0);
			}
		}

		for (int i = 0; i < realSeg + 1; i++) {
			tempArray.add(div * (realMinY + realStep * i));
		}
		return tempArray.toArray(new Double[0]);
	}

	/**
	 * One chart point: x is an axis label string and y the plotted value; only series 0's labels
	 * reach the X axis.
	 */
	public static class P {
		private final float y;
		private String x;

		public P(String x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getY() {
			return y;
		}

		public String getX() {
			return x;
		}

		public void setX(String x) {
			this.x = x;
		}

		@Override
		public String toString() {
			return "P{" + "y=" + y + ", x='" + x + '\'' + '}';
		}
	}
}
