/*
 * Shows a horizontally scrolling row of text tabs, one per ViewPager page, and draws an indicator
 * line or block that slides with page scrolling. The tabs are TextViews in one weighted
 * LinearLayout, rebuilt from the adapter's page titles by setViewPager, with three placeholder
 * titles at construction. They are styled from XML attributes kept in fields, where -1 means
 * unset. The strip registers as the pager's page-change listener, stores the scroll position and
 * offset in fields that onDraw reads, and forwards every callback to an optional listener.
 */
package im.yangqiang.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yangqiang.android.ui.R;

/**
 * 与ViewPager联动的顶部tab
 */
public class UinPagerTabStrip extends HorizontalScrollView implements OnPageChangeListener {
    /**
     * Receives each page-change callback after the strip handles it, since the strip itself
     * occupies the pager's listener slot.
     */
    private OnPageChangeListener mOnPageChangeListener;
    private ViewPager mPager;
    /**
     * Holds only the tab TextViews, so a tab's child index equals its page position and its tag.
     */
    private LinearLayout mRootLayout;

    public UinPagerTabStrip(Context context) {
        super(context);
        init(context, null);
    }

    public UinPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UinPagerTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    //文字主题
    private int mTextAppearance = -1;
    //文字大小
    private int mTextSize = -1;
    //文字颜色
    private Integer mTextColor = null;
    //-------Padding----------
    //文字padding
    private int mTextPadding = -1;
    /**
     * Each per-side padding overrides the matching side of mTextPadding, because
     * setTextViewAppearance applies them afterwards.
     */
    private int mTextPaddingLeft = -1;
    private int mTextPaddingTop = -1;
    private int mTextPaddingRight = -1;
    private int mTextPaddingBottom = -1;

    /**
     * Shared by both indicator styles; blue unless the slideColor attribute is given.
     */
    private int mSlideColor = Color.BLUE;

    /**
     * The setters can make both flags true, or both false. onDraw checks them independently, so
     * both indicators or neither may be drawn.
     */
    private boolean isTabLine = true;
    //以色块显示
    private boolean isSlidBlock = false;

    /**
     * 底部横线类型还是色块类型，如果都设置为同一参数，则
     * 为误判
     */
    public boolean isTabLine() {
        return isTabLine;
    }

    public void setTabLine(boolean tabLine) {
        isTabLine = tabLine;
    }

    public boolean isSlidBlock() {
        return isSlidBlock;
    }

    public void setSlidBlock(boolean slidBlock) {
        isSlidBlock = slidBlock;
    }

    //-------Type-type-type-------
    public static final int BLOCK = 1;
    public static final int LINE = 2;

    /**
     * Reports LINE whenever isTabLine is set, even if isSlidBlock is also set.
     */
    public int getIndicatorType() {
        return isTabLine ? LINE : BLOCK;
    }

    private void init(Context context, AttributeSet attrs) {
        // Fill viewport stretches the tab row to the strip's width when the tabs would be
        // narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mRootLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mRootLayout.setGravity(Gravity.CENTER);
        mRootLayout.setLayoutParams(params);
        mRootLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The strip's horizontal padding is copied once here, so later padding changes don't reach
        // the tab row.
        mRootLayout.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        addView(mRootLayout);

        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.UinPagerTabStrip);
        // Only attributes present in the XML are visited, so the rest keep their -1 or null
        // "unset" values.
        if (typedArray != null) {
            int n = typedArray.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = typedArray.getIndex(i);
                if (attr == R.styleable.UinPagerTabStrip_textAppearance) {
                    mTextAppearance = typedArray.getResourceId(attr, -1);
                } else if (attr == R.styleable.UinPagerTabStrip_textSize) {
                    mTextSize = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == R.styleable.UinPagerTabStrip_textColor) {
                    mTextColor = typedArray.getColor(attr, -1);
                } else if (attr == R.styleable.UinPagerTabStrip_textPadding) {
                    mTextPadding = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == R.styleable.UinPagerTabStrip_textPaddingLeft) {
                    mTextPaddingLeft = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == R.styleable.UinPagerTabStrip_textPaddingTop) {
                    mTextPaddingTop = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == R.styleable.UinPagerTabStrip_textPaddingRight) {
                    mTextPaddingRight = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == R.styleable.UinPagerTabStrip_textPaddingBottom) {
                    mTextPaddingBottom = typedArray.getDimensionPixelSize(attr, -1);
                } else if (attr == R.styleable.UinPagerTabStrip_slideColor) {
                    mSlideColor = typedArray.getColor(attr, android.R.color.holo_blue_dark);
                } else if (attr == R.styleable.UinPagerTabStrip_type) {
                    // Any type value other than LINE selects the block, and here the two flags are
                    // always set as opposites.
                    isTabLine = typedArray.getInt(attr, LINE) == LINE;
                    isSlidBlock = !isTabLine;
                }
            }

            typedArray.recycle();
        }

        // Placeholder titles fill the strip until setViewPager replaces them with real page
        // titles.
        addDemoData();
    }

    private void addDemoData() {
        CharSequence[] pageTitle = new CharSequence[3];
        for (int i = 0; i < pageTitle.length; i++) {
            pageTitle[i] = "Text" + (i + 1);
        }
        addChildView(pageTitle);
    }

    public void setViewPager(ViewPager viewPager) {
        mPager = viewPager;
        mPager.setOnPageChangeListener(this);

        // Titles come from the adapter attached at this moment. The tabs are built only here, so
        // later adapter changes do not rebuild them, and a null title gives an empty tab.
        if (null != mPager && null != mPager.getAdapter()) {
            PagerAdapter adapter = mPager.getAdapter();
            int count = adapter.getCount();
            CharSequence[] pageTitle = new CharSequence[count];
            for (int i = 0; i < count; i++) {
                pageTitle[i] = adapter.getPageTitle(i);
            }
            addChildView(pageTitle);
        }
    }

    private boolean isUse(int field) {
        // -1 marks an unset attribute. The text color, where -1 is opaque white, is null when unset.
        return field != -1;
    }

    private OnTabClickListener mOnTabClickListener;

    public void setOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    /**
     * Replaces every existing tab; a null array leaves the current tabs untouched.
     */
    private void addChildView(CharSequence[] pageTitle) {
        if (null == pageTitle) return;
        //移除旧的child
        mRootLayout.removeAllViews();

        //创建子View
        for (int i = 0; i < pageTitle.length; i++) {
            final TextView child = new TextView(getContext());
            child.setText(pageTitle[i]);
            // The tab's index is stored as its tag, and the click handler reads it back to choose
            // the page.
            child.setTag(i);
            setTextViewAppearance(child);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer currPage = (Integer) v.getTag();
                    if (null != mPager) mPager.setCurrentItem(currPage);

                    //callback click
                    if (null != mOnTabClickListener) {
                        mOnTabClickListener.onTabClick(child, currPage);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Every tab gets weight 1 so the tabs spread across the row.
            params.weight = 1f;
            child.setGravity(Gravity.CENTER);
            mRootLayout.addView(child, params);
        }

        if (mRootLayout.getChildCount() > 0) {
            // The first tab starts selected to match page 0. The indicator waits for
            // onPageScrolled, because mScrollIndex starts at -1.
            mRootLayout.getChildAt(0).setSelected(true);
        }

        invalidate();
    }

    /**
     * Doubles the existing left padding, e.g. 12 px becomes 24 px; setLastPadding does the same on
     * the right.
     */
    protected void setFirstPadding(TextView child) {
        child.setPadding(child.getPaddingLeft() * 2,
                child.getPaddingTop(),
                child.getPaddingRight(),
                child.getPaddingBottom());
    }

    protected void setLastPadding(TextView child) {
        child.setPadding(
                child.getPaddingLeft(),
                child.getPaddingTop(),
                child.getPaddingRight() * 2,
                child.getPaddingBottom());
    }

    /**
     * The text appearance is applied after size and color, so a style that sets either replaces
     * those attribute values. The uniform padding goes first, and each per-side value then
     * overwrites one side.
     */
    private void setTextViewAppearance(TextView child) {
        if (isUse(mTextSize)) {
            child.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        if (null != mTextColor) {
            child.setTextColor(mTextColor);
        }
        if (isUse(mTextAppearance)) {
            child.setTextAppearance(getContext(), mTextAppearance);
        }

        if (isUse(mTextPadding)) {
            child.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
        }
        if (isUse(mTextPaddingLeft)) {
            child.setPadding(mTextPaddingLeft, child.getPaddingTop(), child.getPaddingRight(),
                    child.getPaddingBottom());
        }

        if (isUse(mTextPaddingTop)) {
            child.setPadding(child.getPaddingLeft(), mTextPaddingTop, child.getPaddingRight(),
                    child.getPaddingBottom());
        }

        if (isUse(mTextPaddingRight)) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), mTextPaddingRight,
                    child.getPaddingBottom());
        }

        if (isUse(mTextPaddingBottom)) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(),
                    mTextPaddingBottom);
        }

        child.setFocusable(true);
        child.setSingleLine();
    }

    /**
     * V_PGAP widens the block by 10 px on each side and is also its corner radius.
     */
    private final int H_PGAP = 10;
    private final int V_PGAP = 10;
    private RectF mOutRect = new RectF();
    private Paint mPaint = new Paint();
    private Rect mContentRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == mRootLayout) {
            return;
        }
        // While mScrollIndex is -1, getChildAt returns null, so nothing is drawn before the pager
        // first scrolls.
        View child = mRootLayout.getChildAt(mScrollIndex);
        if (null == child) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();

        final int left = child.getLeft();
        final int right = child.getRight();

        final int childPLeft = child.getPaddingLeft();
        final int childPRight = child.getPaddingRight();
        final int childPBottom = child.getPaddingBottom();
        final int childPTop = child.getPaddingTop();

        int width = getWidth();
        int rootHeight = mRootLayout.getHeight();

        // The visible content area follows the horizontal scroll, so the indicator is clamped to
        // what of the strip is on screen.
        mContentRect.set(paddingLeft + getScrollX(), paddingTop,
                width - paddingRight + getScrollX(), rootHeight + paddingTop);
        // Indicator edges follow the tab's text area, shifted by the scrolled distance, and the
        // right edge also adds mOffsetDistance so the width morphs toward the next tab. Example:
        // tab 0..200 with padding 20, offset 0.5, next tab 300 wide and no strip padding gives
        // left 120 and right 330, before clamping.
        mOutRect.left = getLimitLeft(left + childPLeft + paddingLeft + mDynPositionLeft);
        mOutRect.right = getLimitRight(right - childPRight + paddingLeft + mDynPositionLeft + mOffsetDistance);

        if (isTabLine) {
            // The line is 6 px tall at the row's bottom and extends back over the tab's side
            // paddings to span the whole tab.
            mOutRect.top = mRootLayout.getBottom() - 6;
            mOutRect.bottom = mRootLayout.getBottom();
            mOutRect.left -= childPLeft;
            mOutRect.right += childPRight;

            mPaint.setColor(mSlideColor);
            canvas.drawRect(mOutRect, mPaint);
        }

        if (isSlidBlock) {
            mPaint.setColor(mSlideColor);

            // When isTabLine is also set, these edges start from the line's widened edges.
            mOutRect.left = getLimitLeft(mOutRect.left - V_PGAP);

            mOutRect.right = getLimitRight(mOutRect.right + V_PGAP);

            // The block fills the content height less the tab's top and bottom padding.
            mOutRect.top = mContentRect.top + childPTop;
            mOutRect.bottom = mContentRect.bottom - childPBottom;
            canvas.drawRoundRect(mOutRect, V_PGAP, V_PGAP, mPaint);
        }
    }

    /**
     * 不能超出可见内容区域左边界
     */
    private int getLimitLeft(float left) {
        return (int) Math.max(mContentRect.left, left);
    }

    /**
     * 不能超出可见内容区域右边界
     */
    private int getLimitRight(float right) {
        return (int) Math.min(mContentRect.right, right);
    }

    /**
     * mDynPositionLeft is how far the current tab is scrolled past, in pixels, and mOffsetDistance
     * is the width difference to the next tab scaled by the same page offset.
     */
    private int mDynPositionLeft = 0;
    private float mOffsetDistance = 0f;
    private int mScrollIndex = -1;

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

        //底部滚动条位置
        mScrollIndex = position;
        View pageIndexView = mRootLayout.getChildAt(position);
        if (null != pageIndexView) {
            // Example: offset 0.25 on a 200 px tab gives distance 50.
            int distance = (int) (positionOffset * pageIndexView.getWidth());

            // Scrolls the strip so the moving indicator sits about 50 px in from the left edge, as
            // far as the scroll range allows.
            this.smoothScrollTo(distance + pageIndexView.getLeft() - 50, 0);

            mDynPositionLeft = distance;

            // On the last tab there is no next one, so it compares with itself and mOffsetDistance
            // becomes 0.
            int nextIndex = mRootLayout.getChildCount() > (position + 1) ? (position + 1) :
                    position;
            View nextChild = mRootLayout.getChildAt(nextIndex);
            mOffsetDistance = (nextChild.getWidth() - pageIndexView.getWidth()) * positionOffset;

            //绘制
            this.invalidate();
        }

        if (null != mOnPageChangeListener) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears every tab's selected flag before setting the new one, so one tab ends up
        // selected; the position must have a matching tab.
        View currView = mRootLayout.getChildAt(position);
        resetSelectState();
        currView.setSelected(true);
        if (null != mOnPageChangeListener) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    protected void resetSelectState() {
        for (int i = 0; i < mRootLayout.getChildCount(); i++) {
            View view = mRootLayout.getChildAt(i);

            view.setSelected(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (null != mOnPageChangeListener) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Called from a tab's click handler with that tab and its index, after the attached pager, if
     * any, has been moved to that page.
     */
    public interface OnTabClickListener {
        void onTabClick(View v, int pos);
    }
}
