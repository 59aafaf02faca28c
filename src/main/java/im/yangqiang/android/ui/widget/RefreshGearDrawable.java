/*
 * RefreshGearDrawable draws five gear bitmaps, each scaled to a square of side twice its radius
 * around its center and rotated by its own angle. During a pull, onPullCallback sets every angle
 * in proportion to the pull fraction and the gear's speed. start runs a repeating 1.5 s Animation
 * on the parent view; its applyTransformation calls reverseGear, which keeps turning the gears and
 * shrinks the main gear late in each pass. setMaxHeight must run before draw, stop or rotation
 * changes, because it loads the bitmaps and sets the centers. Every gear change invalidates this
 * drawable through the shared callback.
 */
package im.yangqiang.android.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import im.yangqiang.android.ui.R;

import java.util.ArrayList;

/**
 * 下拉刷新齿轮
 */
public class RefreshGearDrawable extends Drawable {
	/**
	 * Linear, so the value reverseGear receives equals the elapsed fraction of each pass.
	 */
	private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

	/**
	 * Holds just the one animation from setupAnimators; isRunning scans it.
	 */
	private final ArrayList<Animation> mAnimators = new ArrayList<>();
	
	/**
	 * Stays -1 until setMaxHeight; half of it becomes the main gear's vertical center.
	 */
	private float mMaxHeight = -1;
	private Resources mResources;
	private Animation mAnimation;
	/**
	 * The animation runs on this view, so its frames advance only while the view is being drawn.
	 */
	private View mParent;
	private final Gear[] mGears;

	/**
	 * 回调
	 */
	private final Callback mCallback = new Callback() {

		@Override
		public void invalidateDrawable(Drawable d) {
			invalidateSelf();
		}

		@Override
		public void scheduleDrawable(Drawable d, Runnable what, long when) {
			scheduleSelf(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable d, Runnable what) {
			unscheduleSelf(what);
		}
	};

    /**
     * 初始化齿轮
     */
	public RefreshGearDrawable(Context context, View parent) {
		mParent = parent;
		mResources = context.getResources();

		mGears = new Gear[5];
		for (int i = 0; i < mGears.length; i++) {
			mGears[i] = new Gear(mCallback);
		}

		// Done at construction so start and end have mAnimation even before setMaxHeight.
		setupAnimators();
	}

    /**
     * 设置最大高度
     */
	public void setMaxHeight(float height) {
		mMaxHeight = height;
		// Each call decodes all the bitmaps again and recomputes every center.
		setupGear();
	}

    /**
     * 初始化齿轮相关数据
     */
	private void setupGear() {
		mGears[0].setBitmap(R.mipmap.gear1);
		// The radius equals the bitmap width, so the main gear is drawn at twice its bitmap's
		// width; the other gears get two and three times that radius, and negative speeds turn the
		// other way.
		int radius = mGears[0].getBitmap().getWidth();
		mGears[0].setRadius(radius);
		mGears[0].setSpeed(5.5f);

		mGears[1].setBitmap(R.mipmap.gear2);
		mGears[1].setRadius(radius * 2);
		mGears[1].setSpeed(-3f);

		mGears[2].setBitmap(R.mipmap.gear2);
		mGears[2].setRadius(radius * 2);
		mGears[2].setSpeed(-3f);

		mGears[3].setBitmap(R.mipmap.gear3);
		mGears[3].setRadius(radius * 3);
		mGears[3].setSpeed(3f);

        mGears[4].setBitmap(R.mipmap.gear3);
        mGears[4].setRadius(radius * 3);
        mGears[4].setSpeed(3f);

        DisplayMetrics dm = mResources.getDisplayMetrics();

		// Horizontally 20 px right of the display's center, taken from display metrics rather than
		// getBounds.
		Point center0 = new Point(dm.widthPixels / 2 + 20, (int)mMaxHeight / 2);
		mGears[0].setCenter(center0);

		// Example with radius 30 and center0 at (560, 100): (560 - 60 - 2, 100 + 60 + 2) = (498,
		// 162).
		Point center1 = new Point((int)(center0.x - mGears[0].getRadius() * 2 - 2), (int)(center0.y + mGears[0].getRadius() * 2 + 2));
		mGears[1].setCenter(center1);

		Point center2 = new Point((int)(center0.x + mGears[0].getRadius() * 2 + 2), (int)(center0.y - mGears[0].getRadius() * 2 - 1));
		mGears[2].setCenter(center2);

		Point center3 = new Point((int)(center0.x - mGears[1].getRadius() * 2 + 1), (int)(center0.y - mGears[1].getRadius() * 1.2) );
		mGears[3].setCenter(center3);

		// Placed relative to gear 2's center, so gear 2 must be set first.
		Point center4 = new Point((int)(mGears[2].getCenter().x + mGears[4].getRadius() / 2 + mGears[2].getRadius()), (int)(center0.y + mGears[0].getRadius() * 1.4));
		mGears[4].setCenter(center4);

	}

	private double getCircumference(float r) {
		return 2 * Math.PI * r;
	}

	/**
	 * percent 0.5 gives the main gear 360 * 0.5 * 5.5 * 0.2 = 198 degrees and gears 1 and 2 -108
	 * degrees.
	 */
	public void onPullCallback(float percent) {
		setGearRotation(percent);
	}

    /**
     * 设置齿轮转动
     */
	private void setGearRotation(float per) {
		for (Gear gear : mGears) {
			gear.setRotation(360 * per * gear.getSpeed() * 0.2f);
		}
	}

    /**
     * 齿轮反向
     */
	private void reverseGear(float per) {
		if(per <= 0.8f) {
			for (Gear gear : mGears) {
				gear.setRotation(gear.getRotation() - gear.getSpeed() * (0.6f - per));
			}
		} else if(per <= 0.99f) {
			// 收缩主齿轮
			mGears[0].setRadius(mGears[0].getRadius() - mGears[0].getRadius() * (1 - per));
		}
	}
	@Override
	public void draw(Canvas c) {
		// Each gear gets a new square bounds from its center plus or minus its radius; getBounds
		// is not used.
		final int saved = c.save();
		for (Gear gear : mGears) {
			float l = gear.getCenter().x - gear.getRadius();
			float t = gear.getCenter().y - gear.getRadius();
			float r = gear.getCenter().x + gear.getRadius();
			float b = gear.getCenter().y + gear.getRadius();
			gear.draw(c, new RectF(l, t, r, b));
		}
		c.restoreToCount(saved);
	}

	/**
	 * Alpha and color filter are ignored, and the paint is never changed by them.
	 */
	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * True while the animation from setupAnimators has started on the parent and not ended.
	 */
	public boolean isRunning() {
		final ArrayList<Animation> animators = mAnimators;
		final int N = animators.size();
		for (int i = 0; i < N; i++) {
			final Animation animator = animators.get(i);
			if (animator.hasStarted() && !animator.hasEnded()) {
				return true;
			}
		}
		return false;
	}

	public void start() {
		// stop clears any running animation and restores the main radius; reset makes the pass
		// start from time zero.
		stop();
		mAnimation.reset();
		mParent.startAnimation(mAnimation);
	}

	public void stop() {
		mParent.clearAnimation();
        mGears[0].setRadius(mGears[0].getBitmap().getWidth());
	}

    /**
     * Does not start anything; it changes the shared animation to a single 1.5 s pass with this
     * listener. Nothing here sets the repeat count back to INFINITE, so a later start also runs
     * just one pass.
     */
    public void end(Animation.AnimationListener listener) {
        mAnimation.setDuration(1500);
        mAnimation.setRepeatCount(0);
        mAnimation.setAnimationListener(listener);
    }

	private void setupAnimators() {
		Animation animation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				reverseGear(interpolatedTime);
			}
		};
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		animation.setInterpolator(LINEAR_INTERPOLATOR);
		mAnimation = animation;
		mAnimators.add(animation);
	}

    /**
     * 齿轮
     */
	private class Gear {
		
		/**
		 * Reused on every draw to avoid a new allocation for the bounds.
		 */
		private final RectF mTempBounds = new RectF();
		private final Paint mPaint = new Paint();
        private final Drawable.Callback mCallback;
	    private Bitmap mBitmap;
	    private Point mCenter;
	    private float mRadius, mSpeed;
	    private float mCurrentRotation;
		
	    public Gear(Drawable.Callback callback) {
			mCallback = callback;

		    mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
	    }

	    public Bitmap getBitmap() {
	        return mBitmap;
	    }

	    public void setBitmap(int  resId) {
	        this.mBitmap = BitmapFactory.decodeResource(mResources, resId);
	    }

        public Point getCenter() {
            return mCenter;
        }

        public void setCenter(Point center) {
            mCenter = center;
        }

	    public float getRadius() {
	        return mRadius;
	    }

	    public void setRadius(float radius) {
	        mRadius = radius;
            invalidateSelf();
	    }

	    public float getSpeed() {
	    	return mSpeed;
	    }

	    public void setSpeed(float speed) {
	    	mSpeed = speed;
	    }

	    /**
	     * The matrix scales the bitmap to the bounds, moves its center to the origin, rotates it
	     * there, and then moves the center to the bounds' center. Example: a 30 px bitmap in 60 px
	     * bounds has ratio 2 and offset 30.
	     */
	    public void draw(Canvas c, RectF bounds) {
	        final Paint paint = mPaint;
	        final RectF arcBounds = mTempBounds;
	        arcBounds.set(bounds);
            paint.setColor(Color.WHITE);
            Matrix mat = new Matrix();

            float widthRatio = arcBounds.width() / mBitmap.getWidth();
            float heightRatio = arcBounds.height() / mBitmap.getHeight();
            mat.postScale(widthRatio,heightRatio);
            float bitmapCenterOffsetX = (widthRatio * mBitmap.getWidth()) / 2;
            float bitmapCenterOffsetY = (heightRatio * mBitmap.getHeight()) / 2;
            mat.postTranslate(-bitmapCenterOffsetX, -bitmapCenterOffsetY);
            mat.postRotate(mCurrentRotation);
            mat.postTranslate(arcBounds.left + bitmapCenterOffsetX, arcBounds.top + bitmapCenterOffsetY);
            c.drawBitmap(mBitmap,mat,paint);
	    }

	    public float getRotation() {
	    	return mCurrentRotation;
	    }

	    public void setRotation(float rotation) {
	    	mCurrentRotation = rotation;
	        invalidateSelf();
	    }

	    private void invalidateSelf() {
	        // Passing null is fine because the outer callback ignores its argument.
	        mCallback.invalidateDrawable(null);
	    }
	}
}
