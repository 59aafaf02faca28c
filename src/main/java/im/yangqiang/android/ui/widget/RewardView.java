/*
 * Draws a list of source points as a chain of quadratic Bezier segments, scaled uniformly so the x
 * span from the first to the last point fills the available width, and centered vertically.
 * addPoint and addPoints cache the extreme and end points in setData and request a layout.
 * onMeasure then sizes the view and rebuilds the converted point list from those cached values,
 * and onDraw and the curve queries read only that converted list. Segments group points as start,
 * control, end, so odd-indexed points steer the curve rather than lie on it.
 */
package im.yangqiang.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import im.yangqiang.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按宽度等比缩放，并用二次贝塞尔曲线绘制点路径
 *
 */
public class RewardView extends View {

    private final boolean DEBUG = false;
    /**
     * Filled by setData from the source points; "highest" is the point with the smallest y and
     * "lowest" the one with the largest y, as in screen coordinates where y grows downward.
     */
    private PointF mHighestPoint = new PointF();
    private PointF mLowestPoint = new PointF();
    private PointF mFirstPoint = new PointF();
    private PointF mLastPoint = new PointF();

    private float mLineWidth;
    //路径颜色
    private int mLineColor;
    //左右边距
    private float mCanvasPadding;

    public RewardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    public RewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RewardView(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.RewardView, defStyle, 0);
        // Both dimension defaults are raw pixel values of 10, and the default color is a partly
        // transparent magenta.
        mLineWidth = typedArray.getDimension(
                R.styleable.RewardView_line_width, 10);
        mCanvasPadding = typedArray.getDimension(
                R.styleable.RewardView_padding, 10);
        mLineColor = typedArray.getColor(
                R.styleable.RewardView_line_color,
                Color.argb(100, 255, 0, 255));
        typedArray.recycle();

        // Stroke style makes the path an outline; a fill would close and paint the area under the
        // curve.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mLineColor);

        // Only the layout editor preview gets the demo points, so the preview shows a curve.
        if (isInEditMode()) {
            demo();
        }

        setWillNotDraw(false);
    }

    /**
     * These cached extremes feed both the measure and the convert math. They must be refreshed
     * after every add, and a layout and redraw requested, so the next layout uses the new bounds.
     */
    private void setData() {
        mHighestPoint = highestPoint();
        mLowestPoint = lowestPoint();
        mFirstPoint = firstPoint();
        mLastPoint = lastPoint();
        requestLayout();
        invalidate();
    }

    private void demo() {
        //demo
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(25.5f, 305.89f));
        list.add(new PointF(95.89f, 237.51f));
        list.add(new PointF(186.76f, 305.89f));
        list.add(new PointF(277.64f, 374.26f));
        list.add(new PointF(347.5f, 305.89f));
        addPoints(list);
    }

    private ArrayList<PointF> mSrcPoint = new ArrayList<>();
    private ArrayList<PointF> mConvertPoint = new ArrayList<>();

    public void addPoint(PointF point) {
        mSrcPoint.add(point);
        setData();
    }

    public void addPoints(List<PointF> pointFs) {
        mSrcPoint.addAll(pointFs);
        setData();
    }

    /**
     * Empties only the source list; the cached extremes and the converted list keep their values
     * until the next add and measure, so the last curve can still be drawn.
     */
    public void clearPoints() {
        mSrcPoint.clear();
    }

    /**
     * Returns null when there are no points, and setData stores that null into mFirstPoint.
     */
    public PointF firstPoint() {
        return (null == mSrcPoint || mSrcPoint.isEmpty()) ? null : mSrcPoint.get(0);
    }

    public PointF lastPoint() {
        return (null == mSrcPoint || mSrcPoint.isEmpty()) ? null : mSrcPoint.get(mSrcPoint.size() - 1);
    }

    /**
     * Scans for the smallest y, starting from a sentinel at Integer.MAX_VALUE that any real point
     * replaces; an empty list returns the sentinel, and on ties the earliest point wins because
     * the test is strict.
     */
    public PointF highestPoint() {
        PointF result = new PointF(Integer.MAX_VALUE, Integer.MAX_VALUE);

        for (PointF p : mSrcPoint) {
            if (p.y < result.y) {
                result = p;
            }
        }
        return result;
    }

    /**
     * Mirror of highestPoint: largest y wins, starting from an Integer.MIN_VALUE sentinel that is
     * returned when the list is empty.
     */
    public PointF lowestPoint() {
        PointF result = new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

        for (PointF p : mSrcPoint) {
            if (p.y > result.y) {
                result = p;
            }
        }
        return result;
    }

    public float getCanvasPadding() {
        return mCanvasPadding;
    }

    /**
     * 计算以宽度为准，等比例缩放后的坐标，
     * 并在垂直方向居中
     */
    private PointF convertPoint(PointF p) {
        // Example with the demo points, width 400, height 300, no view padding and canvas padding
        // 10: availableW 390, scaleX 390/322 ≈ 1.211, so x runs from 5 to 395; the y span 136.75
        // scales to about 165.6, giving offset (300 - 165.6)/2 ≈ 67.2.
        float padding = getPaddingLeft() + getPaddingRight() + getCanvasPadding();
        int availableW = (int) (getMeasuredWidth() - padding);
        float scaleX = availableW / (mLastPoint.x - mFirstPoint.x);
        float offset = (getMeasuredHeight() - (mLowestPoint.y - mHighestPoint.y) * scaleX) * 0.5f;
        return new PointF(padding / 2f + scaleX * (p.x - mFirstPoint.x),
                offset + scaleX * (p.y - mHighestPoint.y));
    }

    /**
     * 计算在x位置，二阶贝塞尔曲线的切线角度 (-90, 90)
     */
    public double getAngel(float x) {
        // Approximates the tangent by a forward difference over 3 px; when x+3 is at or past the
        // last converted point, getQuadY returns 0 for that second sample.
        double p0Y = getQuadY(x);
        float x1 = x + 3;
        double p1Y = getQuadY(x1);
        return Math.toDegrees(Math.atan((p1Y - p0Y) / (x1 - x)));
    }

    /**
     * 输入求点X 得到二次贝塞尔曲线上的Y
     */
    public double getQuadY(float xWanted) {
        // Works in converted view coordinates, so it needs onMeasure to have filled mConvertPoint;
        // at or beyond the last point's x it yields 0.
        PointF[] params = getKeyPointParams(xWanted);
        return getKeyPointY(params, xWanted);
    }

    /**
     * 输入是X和P0，P1，P2，先求出X对应的参数t，再输出t对应点的Y
     *
     * @param xWanted 曲线上点的X
     * @param p0
     * @param p1
     * @param p2
     *
     * @return X对应点的Y
     */
    private double getYWithXt(double xWanted, PointF p0, PointF p1, PointF p2) {
        //at2+bt+c=0
        double b = 2 * p1.x - 2 * p0.x;
        // Expanding x(t) = (1-t)²p0 + 2t(1-t)p1 + t²p2 gives a t² + b t + p0.x, and subtracting
        // xWanted gives c.
        double a = p0.x - 2 * p1.x + p2.x;
        double c = p0.x - xWanted;

        // Solves the x component of the quadratic Bezier for t. When a is 0, the control point
        // sits at the x midpoint and x is linear in t, so bt + c = 0 is solved instead.
        double t = a == 0 ? -c / b : (-b + Math.sqrt(Math.pow(b, 2) - 4 * a * c)) / (2 * a);

        // The + root is tried first and the - root is used only if it falls outside [0, 1].
        // Example: p0.x 0, p1.x 10, p2.x 40, xWanted 10 gives a 20, b 20, c -10, and the + root
        // (-20 + √1200)/40 ≈ 0.366 is kept.
        if (a != 0 && (t < 0d || t > 1d)) {
            t = (-b - Math.sqrt(Math.pow(b, 2) - 4 * a * c)) / (2 * a);
        }

        // Evaluates the y component of the same Bezier at the t just found.
        return (1 - t) * (1 - t) * p0.y
                + 2 * t * (1 - t) * p1.y
                + t * t * p2.y;
    }

    /**
     * A 0 result also means no segment covers x, because the y only changes when a full
     * three-point segment is given.
     */
    private float getKeyPointY(PointF[] keyPointParams, float x) {
        float y = 0f;
        if (null != keyPointParams && keyPointParams.length == 3) {
            y = (float) getYWithXt(x, keyPointParams[0], keyPointParams[1], keyPointParams[2]);
        }
        return y;
    }

    public ArrayList<PointF> getKeyPoints(int keyPointCount) {
        ArrayList<PointF> keyPoints = new ArrayList<>();
        // A single key point is just the first converted point, which requires at least one
        // converted point.
        if (keyPointCount == 1) {
            keyPoints.add(mConvertPoint.get(0));
            return keyPoints;
        }

        // Integer step across the width less the view paddings. Example: width 400, no padding,
        // count 5 gives step 100 and inner samples at x 100, 200, 300.
        final int horizontalPart = (getWidth() - getPaddingLeft() - getPaddingRight()) / (keyPointCount - 1);

        //增强关键点之间的x距离均匀度
        for (int i = 1; i < keyPointCount - 1; i++) {
            keyPoints.add(new PointF(horizontalPart * i,
                    getKeyPointY(getKeyPointParams(horizontalPart * i), horizontalPart * i)));
        }


        //首位关键点还是用最初的两个点，可能会造成整体不均匀，导致最后路径X不到终点
        if (mConvertPoint.size() > 1) {
            keyPoints.add(mConvertPoint.get(mConvertPoint.size() - 1));
            keyPoints.add(0, mConvertPoint.get(0));
        }
        return fineTuningPoints(keyPoints);
    }

    /**
     * 关键点微调
     */
    public ArrayList<PointF> fineTuningPoints(ArrayList<PointF> oldPoints) {
        // Returns the same list object unchanged; as a public non-final method, a subclass can
        // override it to adjust key points.
        return oldPoints;
    }

    private PointF[] getKeyPointParams(float xWanted) {
        PointF[] results = null;
        // Segments begin at even indices, matching how onDraw groups points as (start, control,
        // end); with an even point count the last control point is also its end. This returns the
        // first segment whose end x lies past xWanted, or null when xWanted is at or beyond the
        // last point.
        for (int i = 2; i <= mConvertPoint.size(); i += 2) {
            // Example: five points give segments (0,1,2) and (2,3,4); four points give (0,1,2) and
            // (2,3,3).
            PointF end = mConvertPoint.get(Math.min(i, mConvertPoint.size() - 1));
            if (xWanted < end.x) {
                results = new PointF[3];
                results[0] = mConvertPoint.get(i - 2);
                results[1] = mConvertPoint.get(i - 1);
                results[2] = end;
                break;
            }
        }
        return results;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        // The height starts as the offered size less the vertical paddings, whatever the height
        // mode.
        int height = heightSize - paddingTop - paddingBottom;

        // AT_MOST subtracts the horizontal paddings from the offered size, while EXACTLY and
        // UNSPECIFIED take it as given.
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            width = widthSize - paddingLeft - paddingRight;
        } else {
            width = widthSize;
        }

        // This uses getMeasuredWidth from the super.onMeasure call above, not the width just
        // chosen. The height grows to fit the scaled path when that is taller; with no points
        // there is no path.
        float pathH = mSrcPoint.isEmpty() ? 0 : (mLowestPoint.y - mHighestPoint.y) * (getMeasuredWidth() / (mLastPoint.x - mFirstPoint.x))
                - paddingTop - paddingBottom;
        // Example: measured width 400 over the demo x span 322 scales the y span 136.75 to about
        // 169.9, so an offered height of 100 with no padding grows to 169.
        height = (int) Math.max(height, pathH);

        // MUST CALL THIS
        setMeasuredDimension(width, height);

        // Conversion runs after setMeasuredDimension because convertPoint reads the measured width
        // and height; converting earlier would use the previous sizes.
        mConvertPoint.clear();
        for (PointF p : mSrcPoint) {
            mConvertPoint.add(convertPoint(p));
        }
    }

    private Path path = new Path();
    private Paint mPaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画路径
        if (mConvertPoint.isEmpty()) {
            return;
        }

        // The Path object is reused across draws, so its old segments must be cleared.
        path.reset();
        PointF firstPoint = mConvertPoint.get(0);
        path.moveTo(firstPoint.x, firstPoint.y);
        // Each step uses point i as control and i+1 as end, or point i as both when no i+1 exists.
        // Five points draw two quadTo calls, and a single point draws nothing past moveTo.
        for (int i = 1; i < mConvertPoint.size(); i += 2) {
            PointF controlPoint = mConvertPoint.get(i);
            PointF endPoint = mConvertPoint.get((i + 1 >= mConvertPoint.size()) ? i : (i + 1));
            path.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
        }
        mPaint.setStrokeWidth(mLineWidth);
        canvas.drawPath(path, mPaint);
    }

    /**
     * Draws a 30 px square centered on the point.
     */
    private void drawSquare(Canvas canvas, PointF point, Paint paint) {
        int r = 15;
        canvas.drawRect(point.x - r, point.y - r, point.x + r, point.y + r, paint);
    }

}
