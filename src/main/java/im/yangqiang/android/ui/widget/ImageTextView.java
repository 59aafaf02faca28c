/*
 * ImageTextView draws a string by putting a bitmap in place of each character, looked up in a map
 * from one-character strings to bitmaps. The glyphs sit left to right with a fixed gap, and the
 * run is centered in the area inside the padding. setSrcResource decodes a map of drawable
 * resources into that bitmap map, or setSrcBitmap supplies the bitmaps directly. onMeasure works
 * out the glyph run's size and the content size, and onDraw needs both of those fields to center
 * the run. In the layout preview, sample glyphs for the digits, percent and dot are loaded.
 */
package im.yangqiang.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import im.yangqiang.android.ui.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 字符转图像显示
 */
public class ImageTextView extends View {
    /**
     * When true, onDraw overlays translucent rectangles on the text box and the content box.
     */
    private final boolean DEBUG = false;

    private String mText;//字符
    private float mLetterSpacing;//字间距
    /**
     * The first two are the glyph run's size and the last two are the measured size minus padding,
     * all set in onMeasure; onDraw centers the run using their difference.
     */
    private int mTextWidthDesired, mTextHeightDesired, mContentWidth, mContentHeight;//宽高
    //字-图像
    private Map<String, Integer> mSrcResource = new HashMap<>();
    /**
     * Read by both measuring and drawing; each char of mText is turned into a one-character string
     * key for lookup.
     */
    private Map<String, Bitmap> mBitmapData = new HashMap<>();

    /**
     * Only draws bitmaps and debug rectangles here, so its text size does not affect layout.
     */
    private Paint mTextPaint;

    public ImageTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // With attrs null, as from the one-argument constructor, values come only from the theme
        // and defStyle; an undefined text gives null, which measure and draw treat as empty.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ImageTextView, defStyle, 0);

        mText = typedArray.getString(R.styleable.ImageTextView_text);
        // getDimensionPixelSize rounds the spacing to whole pixels, which is then stored as a
        // float.
        mLetterSpacing = typedArray.getDimensionPixelSize(R.styleable.ImageTextView_letter_spacing,0);

        // The reads above must come before recycle, since the TypedArray may not be used after it.
        typedArray.recycle();


        // Gives the layout preview real glyphs instead of the 32-px-per-character fallback width.
        if (isInEditMode()) {
            demo();
        }

        // Set up a default Paint object
        mTextPaint = new Paint();
        mTextPaint.setTextSize(30);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setAntiAlias(true);

        // Makes sure onDraw is called even when the view has no background.
        setWillNotDraw(false);
    }

    private void demo(){
        mSrcResource.put("0",R.drawable.ic_font_0);
        mSrcResource.put("1",R.drawable.ic_font_1);
        mSrcResource.put("2",R.drawable.ic_font_2);
        mSrcResource.put("3",R.drawable.ic_font_3);
        mSrcResource.put("4",R.drawable.ic_font_4);
        mSrcResource.put("5",R.drawable.ic_font_5);
        mSrcResource.put("6",R.drawable.ic_font_6);
        mSrcResource.put("7",R.drawable.ic_font_7);
        mSrcResource.put("8",R.drawable.ic_font_8);
        mSrcResource.put("9",R.drawable.ic_font_9);
        mSrcResource.put("%",R.drawable.ic_font_percent);
        mSrcResource.put(".",R.drawable.ic_font_dot);

        Iterator<String> iterator = mSrcResource.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            if (mSrcResource.containsKey(key))
                mBitmapData.put(key,BitmapFactory.decodeResource(getResources(),mSrcResource.get(key)));
        }
    }

    /**
     * Keeps the caller's map by reference and decodes each entry on the calling thread;
     * mBitmapData is not cleared first, so glyphs for keys absent from src remain. Neither this
     * nor setSrcBitmap requests a layout, so sizes refresh only at the next measure, e.g. after
     * setText.
     */
    public void setSrcResource(Map<String, Integer> src){
        mSrcResource = src;

        Iterator<String> iterator = mSrcResource.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            if (mSrcResource.containsKey(key))
                mBitmapData.put(key,BitmapFactory.decodeResource(getResources(),mSrcResource.get(key)));
        }

    }

    /**
     * Replaces every glyph with the entries of src; mSrcResource is left as it was.
     */
    public void setSrcBitmap(Map<String, Bitmap> src){
        if (null == mBitmapData) mBitmapData = new HashMap<>();

        mBitmapData.clear();
        mBitmapData.putAll(src);
    }

    /**
     * Asks for a new layout and a redraw, so the new text is measured and shown.
     */
    public void setText(String text) {
        mText = text;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(null == mBitmapData) return;

        canvas.save();

        // The difference is integer division before the float widening: content 201 wide, text
        // 150, left padding 10 gives 10 + 25 = 35.
        float left = getPaddingLeft() + ( mContentWidth - mTextWidthDesired ) / 2;
        float top = getPaddingTop() + ( mContentHeight - mTextHeightDesired ) / 2;

        float bmpLeft = left;
        float bmpTop = top;

        // Characters with no bitmap are skipped without moving the x position, which matches
        // getWidthDesired adding nothing for them.
        for (char ch : null == mText ? new char[0] : mText.toCharArray()){
            if (mBitmapData.containsKey(String.valueOf(ch))){
                Bitmap bmp = mBitmapData.get(String.valueOf(ch));

                if(null == bmp) continue;

                // Every glyph shares the same top, so glyphs of different heights line up at their
                // top edges.
                canvas.drawBitmap(bmp,bmpLeft,bmpTop,mTextPaint);

                // Spacing is also added after the last glyph, but nothing is drawn after it, so it
                // only matters for glyphs that follow.
                bmpLeft += bmp.getWidth() + mLetterSpacing;
            }
        }

        if (DEBUG){
            mTextPaint.setColor(Color.argb(100,0,0,255));
            canvas.drawRect(left,
                    top,
                    left + mTextWidthDesired,
                    top + mTextHeightDesired,
                    mTextPaint);

            mTextPaint.setColor(Color.argb(100, 255, 255, 0));
            canvas.drawRect(getPaddingLeft(),
                    getPaddingTop(),
                    getPaddingLeft() + mContentWidth,
                    getPaddingTop() + mContentHeight,
                    mTextPaint);
        }

        canvas.restore();
    }



    /**
     * The height is taken from whichever non-null bitmap the HashMap yields first, so mixed glyph
     * heights give an arbitrary one. With no bitmaps it falls back to 53 px.
     */
    private float getHeightDesired() {
        Iterator<Bitmap> iterator = mBitmapData.values().iterator();
        while (iterator.hasNext()) {
            Bitmap bmp = iterator.next();
            if (null != bmp) return bmp.getHeight();
        }
        return  53;
    }

    /**
     * Sums glyph widths plus one gap after every character except the final one in the string.
     * Example "1.5" with widths 20, 8, 20 and spacing 4 gives 24 + 12 + 20 = 56. With no bitmaps
     * at all it guesses 32 px per character, and gives 0 for null text.
     */
    private int getWidthDesired() {
        if(null != mBitmapData && !mBitmapData.isEmpty() && mBitmapData.values().iterator().hasNext()){
            int w = 0;
            for (int i = 0; (null != mText) && i < mText.length(); i++) {
                String key = String.valueOf(mText.charAt(i));
                Bitmap bmp = mBitmapData.get(key);
                if (null != bmp){
                    // The compound assignment casts the float sum back to int at each step,
                    // dropping any fractional spacing.
                    w += bmp.getWidth() + (i == mText.length() - 1 ? 0 : mLetterSpacing);
                }
            }
            return w;
        }
        return null == mText ? 0 : 32 * mText.length();
    }

    @Override
    protected  void  onMeasure(int  widthMeasureSpec ,  int  heightMeasureSpec )  {
        // Account for padding
        final  int  paddingLeft  =  getPaddingLeft() ;
        final  int  paddingTop  =  getPaddingTop() ;
        final  int  paddingRight  =  getPaddingRight() ;
        final  int  paddingBottom  =  getPaddingBottom() ;

        int  widthMode  =  MeasureSpec.getMode(widthMeasureSpec);
        int  widthSize  =  MeasureSpec.getSize(widthMeasureSpec);

        int  heightMode  =  MeasureSpec.getMode(heightMeasureSpec);
        int  heightSize  =  MeasureSpec.getSize(heightMeasureSpec);

        int  desireWidth  = 0 ;
        int  desireHeight  = 0 ;

        int  parentWidth  = 0 ;
        int  parentHeight  = 0 ;

        int  width  = 0 ;
        int  height  = 0 ;

        // Measure  Width
        parentWidth  =  paddingLeft  +  paddingRight ;
        parentHeight  =  paddingTop  +  paddingBottom ;
        // These two fields are stored because onDraw reads them for centering.
        mTextWidthDesired = getWidthDesired();
        mTextHeightDesired = (int)getHeightDesired();

        // An EXACTLY size is used as given; AT_MOST caps the desired size; UNSPECIFIED takes the
        // desired size.
        if  (widthMode  ==  MeasureSpec.EXACTLY)  {
            // Must  be  this  size
            width  =  MeasureSpec.getSize(widthMeasureSpec);
        }  else  {
            desireWidth  =  mTextWidthDesired  +  parentWidth;
            // Example with padding 10 on each side, desired width 56, AT_MOST 100: width 76; a
            // desired width of 120 gives 100, so the content is 80 and the run starts 20 px left
            // of the content edge.
            if  (widthMode  ==  MeasureSpec.AT_MOST)  {
                // Can't  be  bigger  than  ...
                width  =  Math.min(desireWidth,  widthSize);
            }  else  {
                width  =  desireWidth;
            }
        }
        if  (heightMode  ==  MeasureSpec.EXACTLY)  {
            // Must  be  this  size
            height  =  MeasureSpec.getSize(heightMeasureSpec);
        }  else  {
            desireHeight  =  mTextHeightDesired  +  parentHeight;
            if  (heightMode  ==  MeasureSpec.AT_MOST)  {
                // Can't  be  bigger  than  ...
                height  =  Math.min(desireHeight,  heightSize);
            }  else  {
                height  =  desireHeight;
            }
        }

        // Can be negative when an EXACTLY size is smaller than the padding.
        mContentWidth = width - parentWidth;
        mContentHeight = height - parentHeight;

        //  MUST CALL THIS
        setMeasuredDimension(width,  height);
    }
}
