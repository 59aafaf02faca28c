/*
 * RewardLayout is a RelativeLayout with a RewardView curve at index 0 that fills it, plus point
 * views layered above. On each layout, it asks the curve for getPointCount key points and centers
 * each point child, in child order, on one of them. Point children come either ready-made from
 * addPointsView, or as ImageButtons built by addToView from entities recorded by addPoints. An
 * optional arrow is placed on the curve between the key points at the arrow index and the next
 * one, and turned to the curve's angle there.
 */
package im.yangqiang.android.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import im.yangqiang.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏布局
 */
public class RewardLayout extends RelativeLayout {

    private RewardView mView;

    public RewardLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RewardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RewardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Gets the layout's own XML attributes, so curve settings can be written on this layout.
        mView = new RewardView(context, attrs, defStyleAttr);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(params);

        addView(mView);
    }

    /**
     * 设置原始数据
     */
    public void setDatum(List<PointF> pointFs) {

        mView.clearPoints();
        mView.addPoints(pointFs);
    }

    /**
     * Counted in getPointCount as soon as added, even before addToView creates their buttons;
     * clearPointsView does not empty it.
     */
    private List<RewardLayout.PointEntity> mPointEntities = new ArrayList<>();

    /**
     * 添加额外的点
     */
    public RewardLayout addPoints(List<RewardLayout.PointEntity> pointEntityList) {
        mPointEntities.addAll(pointEntityList);
        return this;
    }

    private int mKeyPointCount = 0;

    /**
     * 直接添加自定义好的控件布局
     */
    public void addPointsView(List<View> pointViews) {
        // A second call adds to the count, as the earlier views stay in place.
        mKeyPointCount += pointViews.size();

        for (View v : pointViews) {
            addView(v);
        }

        requestLayout();
    }

    public void clearPointsView() {
        // This also detaches the arrow, which stays cached and is added again by the next
        // addArrow; the curve view goes back to index 0.
        removeAllViews();
        mKeyPointCount = 0;

        addView(mView);
    }

    /**
     * 使用自带的方式 根据Drawable和OnClickListener
     */
    public void addToView() {

        for (int i = 0; i < mPointEntities.size(); i++) {
            ImageButton view = new ImageButton(getContext());

            RewardLayout.PointEntity entity = mPointEntities.get(i);

            view.setImageDrawable(entity.getDrawable());
            view.setOnClickListener(entity.getListener());

            addView(view);
            view.bringToFront();
        }
    }

    /**
     * 获取绘制的总动点数
     */
    public int getPointCount() {
        return mPointEntities.size() + mKeyPointCount;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        ArrayList<PointF> keyPoints = mView.getKeyPoints(getPointCount());

        // Children after the curve view at index 0 take the key points in order; the arrow, where
        // it stands among them, takes none.
        int keyPointIndex = 0;
        // super.onLayout has already sized each child, so getWidth and getHeight give this pass's
        // size before the child is re-centered.
        for (int i = 1; i < getChildCount(); i++) {

            View childAt = getChildAt(i);

            //跳过曲线视图
            if (childAt instanceof RewardView) continue;
            //跳过箭头
            if (childAt == mArrowView) continue;

            PointF p = keyPoints.get(keyPointIndex++);
            int x = (int) (mView.getPaddingLeft() + p.x);

            // Example: point (100, 50), curve left padding 10, child 40x20 gives bounds (90, 40,
            // 130, 60); y is not offset by the top padding.
            childAt.layout(x - childAt.getWidth() / 2, (int) p.y - childAt.getHeight() / 2,
                    x + childAt.getWidth() / 2, (int) p.y + childAt.getHeight() / 2);

        }

        // An arrow is drawn only for a set index that has a following key point. addArrow measures
        // the arrow it adds during layout, so its first placement has the image's size.
        if (keyPoints.size() > mArrowIndex + 1 && mArrowIndex != -1)
            addArrow(keyPoints.get(mArrowIndex), keyPoints.get(mArrowIndex + 1));

    }

    /**
     * Takes effect at the next layout; -1 turns the arrow off.
     */
    public void setArrowIndex(int arrowIndex) {
        this.mArrowIndex = arrowIndex;
    }

    private int mArrowIndex = -1;

    private ImageView mArrowView;

    /**
     * 在两点之间的曲线上添加箭头
     *
     * @param p0 起点
     * @param p1 终点
     */
    public void addArrow(PointF p0, PointF p1) {
        if (null == mArrowView) {
            mArrowView = new ImageView(getContext());
            mArrowView.setImageResource(R.drawable.ic_guess_arrow);
        }

        if (mArrowView.getParent() == null) {
            addView(mArrowView);
            // Zero specs are UNSPECIFIED with size 0, so the arrow measures at its image's own
            // size.
            measureChild(mArrowView, 0, 0);
        }

        // The arrow's left edge sits at the midpoint x, and it is centered vertically on the
        // curve's y there.
        float arrowX = p0.x + (p1.x - p0.x) / 2;
        float arrowY = (float) mView.getQuadY(arrowX) - mArrowView.getMeasuredHeight() / 2;

        mArrowView.layout((int) arrowX, (int) arrowY,
                (int) (arrowX + mArrowView.getMeasuredWidth()), (int) (arrowY + mArrowView.getMeasuredHeight()));

        // Turns the arrow a further quarter turn from the angle the curve reports at that x.
        mArrowView.setRotation(
                (float) mView.getAngel(arrowX) + 90);

    }

    /**
     * Holds an image and an optional click listener; setListener only affects buttons that
     * addToView builds after it.
     */
    public static class PointEntity {
        private Drawable drawable;
        private OnClickListener listener;

        public PointEntity(Drawable drawable) {
            this.drawable = drawable;
        }

        public PointEntity(Drawable drawable, OnClickListener listener) {
            this.drawable = drawable;
            this.listener = listener;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public OnClickListener getListener() {
            return listener;
        }

        public void setListener(OnClickListener listener) {
            this.listener = listener;
        }
    }
}
