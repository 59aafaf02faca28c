/*
 * Draws a chart's axis labels as a custom View: X labels along the bottom and Y labels up the left
 * side, placed from a computed origin point. init reads colours, font sizes and label gaps from
 * XML attributes. onMeasure sets the content size and the origin from the widest Y label and the
 * text height. onLayout (or the lazy axis getters) turn the label lists into pixel positions, and
 * onDraw paints each label at its position. Subclasses can use getOriginY and getCtrlPoint to map
 * data values onto the Y range and to smooth a line through points.
 */
package im.yangqiang.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import im.yangqiang.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 坐标轴
 */
public class AxisView extends View {

    // for debug
    private final boolean DEBUG = false;

    /**
     * x轴
     */
    private final ArrayList<Float> mXAxis = new ArrayList<Float>();

    /**
     * x轴数据
     */
    private final ArrayList<String> mXAxisData = new ArrayList<String>();
    /**
     * y轴
     */
    private final ArrayList<Float> mYAxis = new ArrayList<Float>();
    /**
     * y轴数据
     */
    private final ArrayList<String> mYAxisData = new ArrayList<String>();

    /**
     * 文字宽度
     */
    private float mTextWidth;
    private float mTextHeight;
    private int mLineSize = 0;
    private int mXExtra = 0;
    private int mYExtra = 0;


    /**
     * X轴字体颜色
     */
    private int mXAxisFontColor;
    /**
     * X轴字体大小
     */
    private float mXAxisFontSize;
    /**
     * Y轴字体颜色
     */
    private int mYAxisFontColor;
    /**
     * Y轴字体大小
     */
    private float mYAxisFontSize;
    /**
     * X轴标签距离Y轴的距离
     */
    private int mXAxisSpace;
    /**
     * Y轴标签距离X轴的距离
     */
    private int mYAxisSpace;

    public AxisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public AxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AxisView(Context context) {
        super(context);
        init(context, null, 0);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Font sizes default to 30 px and label gaps to 0 when the attribute is absent; the
        // TypedArray is recycled once all six values are read.
        final TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.AxisView,
                defStyle, 0);
        mXAxisFontColor = tArray.getColor(R.styleable.AxisView_x_axis_font_color, Color.BLACK);
        mXAxisFontSize = tArray.getDimensionPixelSize(R.styleable.AxisView_x_axis_font_size, 30);
        mXAxisSpace = tArray.getDimensionPixelSize(R.styleable.AxisView_x_axis_space, 0);

        mYAxisFontColor = tArray.getColor(R.styleable.AxisView_y_axis_font_color, Color.BLACK);
        mYAxisFontSize = tArray.getDimensionPixelSize(R.styleable.AxisView_y_axis_font_size, 30);
        mYAxisSpace = tArray.getDimensionPixelSize(R.styleable.AxisView_y_axis_space, 0);
        tArray.recycle();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        mTextPaint.setAntiAlias(true);
        // In the layout editor the label lists start empty, so five placeholder labels per axis
        // are added to give the preview something to draw.
        if (isInEditMode()) {
            demo();
        }
        // This flag is cleared so that onDraw is called for this View.
        setWillNotDraw(false);
    }

    private void demo() {
        for (int i = 0; i < 5; i++) {
            mXAxisData.add("X" + i);
            mYAxisData.add("Y" + i);
        }
    }

    /**
     * 计算X轴坐标
     */
    private void calculateXAxis() {
        if (null == mXAxisData || true == mXAxisData.isEmpty()) {
            return;
        }
        mXAxis.clear();
        int count = mXAxisData.size();

        // The labels are spread evenly from the origin to the right content edge. For example,
        // right 500, origin x 100 and 5 labels give a spacing of 100 and positions 100, 200, 300,
        // 400 and 500, with mXExtra added to each step. With one label only the origin is stored.
        final float spacing = (getContentRight() - getO().x) / (count - 1) + mXExtra;
        mXAxis.add(mO.x);
        for (int i = 1; i < count; i++) {
            mXAxis.add(mO.x + spacing * i);
        }

    }

    /**
     * 计算Y轴坐标
     */
    private void calculateYAxis() {
        if (null == mYAxisData || true == mYAxisData.isEmpty()) {
            return;
        }
        mYAxis.clear();
        final int count = mYAxisData.size();

        // The labels run upward from the origin, so each position is smaller than the one before.
        // For example, origin y 400, top 0 and 5 labels give a spacing of 100 and positions 400,
        // 300, 200, 100 and 0, less mYExtra per step.
        final float spacing = (mO.y - getContentTop()) / (count - 1) - mYExtra;
        mYAxis.add(mO.y);
        for (int i = 1; i < count; i++) {
            mYAxis.add(mO.y - spacing * i);
        }

    }

    /**
     * 坐标原点（界面坐标）
     */
    private PointF mO = new PointF();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Positions depend on mO and the content size, so they are rebuilt here after onMeasure
        // has set them.
        calculateXAxis();
        calculateYAxis();
        super.onLayout(changed, left, top, right, bottom);
    }

    private Paint mPaint = new Paint();
    private TextPaint mTextPaint = new TextPaint();

    /**
     * 取得坐标点最大的文字的宽
     */
    private float getMaxTextWidth() {
        float value = 0;
        float width = 0;
        // The text size is left at the Y font size on return, so the text height that onMeasure
        // reads next is measured at that size.
        mTextPaint.setTextSize(mYAxisFontSize);
        List<String> axisData = getYAxisData();
        for (String data : axisData) {
            width = getTextWidth(mTextPaint, data);
            value = width > value ? width : value;
        }
        return value;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doDraw(canvas);
    }

    /**
     * 实际绘制
     */
    private void doDraw(Canvas canvas) {
        String text;
        //X
        mTextPaint.setTextSize(mXAxisFontSize);
        mTextPaint.setColor(mXAxisFontColor);
        // Each X label is centred on its position, and its baseline sits mXAxisSpace below the
        // content bottom.
        for (int i = 0; i < mXAxisData.size() && i < mXAxis.size(); i++) {
            text = mXAxisData.get(i);
            canvas.drawText(text, mXAxis.get(i) - getTextWidth(mTextPaint, text) * 0.5f, getContentBottom() + mXAxisSpace, mTextPaint);
        }

        //Y
        mTextPaint.setTextSize(mYAxisFontSize);
        mTextPaint.setColor(mYAxisFontColor);
        ArrayList<Float> yAxis = getYAxis();
        for (int i = 0; i < mYAxisData.size() && i < yAxis.size(); i++) {
            // Because the origin x already includes the widest label width, each Y label starts at
            // the left padding when the line size and gap are zero. Ascent is negative, so
            // subtracting half of descent plus ascent moves the baseline down to centre the label
            // on its tick.
            canvas.drawText(mYAxisData.get(i), mO.x - mTextWidth - mLineSize - mYAxisSpace,
                    yAxis.get(i) - mTextHeight * 0.5f, mTextPaint);
        }

    }

    private float mYDataBaseLine = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // The width is taken from the spec whatever its mode, so an unspecified mode can give 0.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = 0;


        int cWidth;
        int cHeight;
        int width;
        int height;

        // 左右、上下的padding之和
        cWidth = paddingLeft + paddingRight;
        cHeight = paddingTop + paddingBottom;

        {//height
            if (heightMode == MeasureSpec.EXACTLY) {
                // view的高满足约束，则取父视图给定的高
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                // 不满足约束，使用默认的200dp
                int desired = (int) (200 * getResources().getDisplayMetrics().density + 0.5f);
                heightSize = desired;
                if (heightMode == MeasureSpec.AT_MOST) {
                    heightSize = Math.min(desired, MeasureSpec.getSize(heightMeasureSpec));
                }
            }
        }

        width = widthSize - paddingLeft - paddingRight;
        // 减去padding
        height = heightSize - cHeight;
        mContentWidth = width;
        mContentHeight = height;

        mTextWidth = getMaxTextWidth();
        mTextHeight = getTextHeight(mTextPaint);
        // The origin sits right of the widest Y label and one text height plus two line sizes
        // above the content bottom, which leaves a row for the X labels.
        mO.set(paddingLeft + mTextWidth,
                getContentBottom() - Math.abs(mTextHeight) - mLineSize * 2);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * 得到坐标原点X轴的坐标，这里的原点指的是数值原点，不是界面原点
     */
    protected float getOriginX(float width) {
        return width;
    }

    /**
     * 得到坐标原点Y轴的坐标，这里的原点指的是数值原点，不是界面原点
     */
    protected float getOriginY(float value, float yMax, float yMin,
                               float maxValue, float minValue) {
        // The value is first rescaled from the data range to the axis range, then converted to
        // pixels per axis unit. For example, value 50 in 0 to 100 with an axis range of 10 scales
        // to 5; with origin y 400, top 0 and no extra, each unit is 40 px, giving 400 − 200 = 200.
        value = (value - minValue) * ((yMax - yMin) / (maxValue - minValue));
        float unit = (mO.y - getContentTop() - mYExtra) / (yMax - yMin);
        return mO.y - value * unit;
    }


    /**
     * Gives the two cubic Bezier control points for the segment from point i to point i + 1, so i
     * + 1 must be a valid index. Each control point is offset from its end point by 0.18 of the
     * vector between that point's neighbours. The neighbour indices are clamped to the first and
     * last points.
     */
    protected PointF[] getCtrlPoint(List<PointF> linePoint, int i) {
        PointF ctrP1;
        PointF ctrP2;

        // 贝塞尔曲线上两个控制点的坐标
        final float l1 = 0.18F;
        final float l2 = 0.18F;

        // 控制点的方向处理（此处的处理方式比直接使用前后两个点做线的方式好一点）
        int t;
        //前一个点的下标
        t = i - 1 <= 0 ? 0 : i - 1;
        //控制点1的x轴坐标
        float ctX1 = linePoint.get(i).x + l1 * (linePoint.get(i + 1).x - linePoint.get(t).x);
        //控制点1的ys轴坐标
        float ctY1 = linePoint.get(i).y + l1 * (linePoint.get(i + 1).y - linePoint.get(t).y);

        //若i+2超出坐标最大下标，则取坐标最大下标，否则取i+2
        t = i + 2 >= linePoint.size() ? linePoint.size() - 1 : i + 2;
        //控制点2的x轴坐标
        float ctX2 = linePoint.get(i + 1).x - l2 * (linePoint.get(t).x - linePoint.get(i).x);
        //控制点2的y轴坐标
        float ctY2 = linePoint.get(i + 1).y - l2 * (linePoint.get(t).y - linePoint.get(i).y);

        ctrP1 = new PointF(ctX1, ctY1);
        ctrP2 = new PointF(ctX2, ctY2);

        return new PointF[]{ctrP1, ctrP2};
    }


    /**
     * When the list is empty the positions are computed on first use. The internal list itself is
     * returned, so changes by callers affect drawing.
     */
    public ArrayList<Float> getXAxis() {
        if (mXAxis.isEmpty()) {
            calculateXAxis();
        }
        return mXAxis;
    }

    public ArrayList<String> getXAxisData() {
        return mXAxisData;
    }

    public ArrayList<Float> getYAxis() {
        if (mYAxis.isEmpty()) {
            calculateYAxis();
        }
        return mYAxis;
    }

    public ArrayList<String> getYAxisData() {
        return mYAxisData;
    }

    public float getTextWidth() {
        return mTextWidth;
    }

    public float getTextHeight() {
        return mTextHeight;
    }

    public PointF getO() {
        return mO;
    }


    /**
     * 该内容区域的宽
     */
    private float mContentWidth;
    /**
     * 该内容区域的高
     */
    private float mContentHeight;

    /**
     * 取得paint写字的高
     */
    private float getTextHeight(TextPaint paint) {
        // With ascent negative, this sum is the signed gap between ascent and descent rather than
        // the full line height, hence the Math.abs in onMeasure.
        return paint.descent() + paint.ascent();
    }

    /**
     * 计算文字宽
     */
    private float getTextWidth(TextPaint textPaint, String text) {
        return textPaint.measureText(text);
    }

    /**
     * 该区域的内容区域距离底
     */
    public float getContentBottom() {
        // Content edges are built from padding and the sizes stored by onMeasure, so the bottom
        // and right equal the top and left padding until the first measure.
        return mContentHeight + getContentTop();
    }

    /**
     * 该区域的内容区域距离左
     */
    public float getContentLeft() {
        return getPaddingLeft();
    }

    /**
     * 该区域的内容区域距离右
     */
    public float getContentRight() {
        return mContentWidth + getContentLeft();
    }

    /**
     * 该区域的内容区域距离顶
     */
    public float getContentTop() {
        return getPaddingTop();
    }
}
