/*
 * Tests for ImageTextView, which draws its text as one bitmap per character, taken from a map of
 * drawable resources or of bitmaps, with a letter spacing between characters. Each test builds the
 * view with text "11%" and 2 px spacing, installs a glyph map, measures it, and checks the size
 * and, in one case, the drawn pixels. The expected width is the sum of the glyph widths plus one
 * spacing between successive characters, and the height is the glyph height.
 */
package im.yangqiang.android.ui;

import static im.yangqiang.android.ui.Views.attrs;
import static im.yangqiang.android.ui.Views.context;
import static im.yangqiang.android.ui.Views.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View.MeasureSpec;

import im.yangqiang.android.ui.widget.ImageTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTextViewTest {

    /**
     * A solid bitmap 20 px high of the given width and colour, so each glyph's extent shows up as
     * a uniform block of colour.
     */
    private static Bitmap glyph(int width, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Measures under a 500 px AT_MOST limit on both axes, well above the glyph sizes, then lays
     * out at the measured size so getWidth and getHeight reflect it.
     */
    private static void measure(ImageTextView view) {
        int atMost = MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST);
        view.measure(atMost, atMost);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static ImageTextView create() {
        // The text "11%" has three glyphs and two 2 px gaps, the basis of every width expected
        // below.
        return new ImageTextView(context(), attrs(R.attr.text, "11%", R.attr.letter_spacing, "2px"));
    }

    @Test
    public void drawsTheTextAsGlyphBitmapsAndMeasuresFromThem() {
        ImageTextView fromResources = create();
        Map<String, Integer> resources = new HashMap<>();
        resources.put("1", R.drawable.ic_font_1);
        resources.put("%", R.drawable.ic_font_percent);
        fromResources.setSrcResource(resources);
        measure(fromResources);
        // ic_font_1 is 16 px wide, ic_font_percent 20 px, all 24 px high
        assertEquals(16 + 2 + 16 + 2 + 20, fromResources.getWidth());
        assertEquals(24, fromResources.getHeight());

        ImageTextView view = create();
        Map<String, Bitmap> bitmaps = new HashMap<>();
        bitmaps.put("1", glyph(10, Color.RED));
        bitmaps.put("%", glyph(14, Color.BLUE));
        view.setSrcBitmap(bitmaps);
        measure(view);
        // 10 + 2 + 10 + 2 + 14 = 38 px from the bitmap map, with the height taken from the 20 px
        // glyphs.
        assertEquals(10 + 2 + 10 + 2 + 14, view.getWidth());
        assertEquals(20, view.getHeight());

        // Drawing twice checks that a second draw gives the same pixels as the first.
        for (int pass = 0; pass < 2; pass++) {
            Bitmap drawn = draw(view);
            // x 5 lies in the first glyph (0–9), x 11 in the first gap (10–11), x 17 in the second
            // glyph (12–21) and x 30 in the percent glyph (24–37).
            assertEquals(Color.RED, drawn.getPixel(5, 10));
            assertEquals(Color.RED, drawn.getPixel(17, 10));
            assertEquals(Color.TRANSPARENT, drawn.getPixel(11, 10));
            assertEquals(Color.BLUE, drawn.getPixel(30, 10));
        }

        view.setText("1");
        // Changing the text requests a new layout, and remeasuring gives one 10 px glyph with no
        // spacing.
        assertTrue(view.isLayoutRequested());
        measure(view);
        assertEquals(10, view.getWidth());
    }

    /**
     * A parent with no limit gets the glyphs' size, and a glyph mapped to no bitmap is skipped.
     */
    @Test
    public void measuresWithoutALimitAndSkipsAGlyphWithNoBitmap() {
        ImageTextView view = create();
        Map<String, Bitmap> bitmaps = new HashMap<>();
        bitmaps.put("0", null);
        bitmaps.put("1", glyph(10, Color.RED));
        bitmaps.put("%", null);
        view.setSrcBitmap(bitmaps);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        // The two '1' glyphs give 10 px each plus two 2 px gaps; '%' maps to null, so it adds no
        // width, but the gap before it is still counted.
        assertEquals(10 + 2 + 10 + 2, view.getMeasuredWidth());
        assertEquals(20, view.getMeasuredHeight());
    }
}
