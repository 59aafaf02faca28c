/*
 * Robolectric tests, drawing natively, for AxisView. One test sets X and Y label lists and label
 * colours, lays the view out at 440 by 300, checks the tick positions it computes against its
 * origin, then scans the drawn bitmap for each label colour in given regions. The other measures
 * with height specs that are not exact and checks the measured height and content bottom against
 * the padding. The Views helpers are used in the order build, lay out, then draw.
 */
package im.yangqiang.android.ui;

import static im.yangqiang.android.ui.Views.attrs;
import static im.yangqiang.android.ui.Views.context;
import static im.yangqiang.android.ui.Views.draw;
import static im.yangqiang.android.ui.Views.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import im.yangqiang.android.ui.widget.chart.AxisView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AxisViewTest {

    /**
     * Scans the half-open rectangle from left to right and top to bottom, clamped to the bitmap,
     * for an exact ARGB match; an empty or fully off-bitmap rectangle finds nothing and returns
     * false.
     */
    private static boolean hasColor(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        for (int x = Math.max(0, left); x < Math.min(right, bitmap.getWidth()); x++) {
            for (int y = Math.max(0, top); y < Math.min(bottom, bitmap.getHeight()); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void placesTheLabelsOnEvenlySpacedTicks() {
        // Red X labels and blue Y labels, both 20 px, so the two label sets can be told apart by
        // exact pixel colour in the drawn bitmap.
        AxisView view = new AxisView(context(), attrs(R.attr.x_axis_font_color, "#ffff0000",
                R.attr.x_axis_font_size, "20px", R.attr.y_axis_font_color, "#ff0000ff",
                R.attr.y_axis_font_size, "20px"));
        view.getXAxisData().addAll(Arrays.asList("Jan", "Feb", "Mar", "Apr", "May"));
        view.getYAxisData().addAll(Arrays.asList("0", "50", "100"));
        layout(view, 440, 300);

        float originX = view.getO().x;
        float originY = view.getO().y;
        assertTrue(originX > 0 && originY > 0 && originY < 300);
        List<Float> xAxis = view.getXAxis();
        assertEquals(5, xAxis.size());
        for (int i = 0; i < 5; i++) {
            // Five ticks run from the origin to the full 440 px width in four equal gaps; with
            // originX 40, for example, they would be at 40, 140, 240, 340 and 440.
            assertEquals(originX + (440 - originX) / 4 * i, xAxis.get(i), 1e-3);
        }
        // Y ticks run upward from the origin row to the top edge, so three labels give originY,
        // half of it, and 0, compared exactly as floats.
        assertEquals(Arrays.asList(originY, originY / 2, 0f), view.getYAxis());

        Bitmap drawn = draw(view);
        // The loop stops before the fifth tick, which lies on the right edge at x 440.
        for (int i = 0; i < 4; i++) {
            int x = xAxis.get(i).intValue();
            // Each X label must show some red within 20 px either side of its tick, from the X
            // axis row down to the bottom.
            assertTrue(hasColor(drawn, Color.RED, x - 20, (int) originY, x + 20, 300));
        }
        // no X label between two ticks, and none above the X axis
        int between = (int) ((xAxis.get(1) + xAxis.get(2)) / 2);
        assertTrue(!hasColor(drawn, Color.RED, between - 3, (int) originY, between + 3, 300));
        assertTrue(!hasColor(drawn, Color.RED, 0, 0, 440, (int) originY - 1));
        // Y labels left of the origin, each just below its tick
        for (float y : view.getYAxis()) {
            // The band runs 20 px down from each tick's row, the label font size, and from the
            // left edge to the origin column.
            assertTrue(hasColor(drawn, Color.BLUE, 0, (int) y, (int) originX, (int) y + 20));
        }
        assertTrue(!hasColor(drawn, Color.BLUE, (int) originX, 0, 440, 300));
    }

    /**
     * Without an exact height the view takes 200dp, or the parent's limit when that is smaller, and
     * its content is that less the padding once.
     */
    @Test
    public void aHeightThatIsNotExactIsTheDefaultOrTheParentsLimit() {
        AxisView view = new AxisView(context());
        view.setPadding(0, 10, 0, 10);
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(width, View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.AT_MOST));
        // AT_MOST 150 is below the 200 px default, so the limit wins, and the content bottom is
        // 150 less the 10 px bottom padding.
        assertEquals(150, view.getMeasuredHeight());
        assertEquals(140, view.getContentBottom(), 0);
        // UNSPECIFIED sets no limit, so the 200dp default applies, 200 px at Robolectric's default
        // density, and the content bottom is 200 − 10 = 190.
        view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, view.getMeasuredHeight());
        assertEquals(190, view.getContentBottom(), 0);
    }
}
