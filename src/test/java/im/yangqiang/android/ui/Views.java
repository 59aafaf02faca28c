package im.yangqiang.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

/**
 * What a layout pass and a draw do to a view, for the tests.
 */
final class Views {
    private Views() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Attributes as a layout XML gives them: pairs of an R.attr id and its value.
     */
    static AttributeSet attrs(Object... idsAndValues) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // The arguments must alternate Integer id and String value, with an even count; otherwise
        // the casts fail or i + 1 runs off the end.
        for (int i = 0; i < idsAndValues.length; i += 2) {
            builder.addAttribute((Integer) idsAndValues[i], (String) idsAndValues[i + 1]);
        }
        return builder.build();
    }

    static <V extends View> V layout(V view, int width, int height) {
        // Measuring comes before layout, and EXACTLY gives the view exactly this size whatever it
        // asks for.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    static Bitmap draw(View view) {
        // The view must already be laid out with a nonzero size, because createBitmap throws when
        // the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
