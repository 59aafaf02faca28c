/*
 * Tests for SectorChartView, which turns entry values, read as percentages, into angles of a ring
 * drawn from a start angle, with a filled centre and an optional label for each entry drawn
 * straight or along the arc. drawChart fixes the start angle, ring width, centre colour and font
 * attributes, lays the view out at 200 by 200 and draws it. Pixels are then sampled on the ring by
 * angle, and black pixels are counted to find labels. setData fills in each Entry's angle in
 * place, since the tests read the angles back from the same objects.
 */
package im.yangqiang.android.ui;

import static im.yangqiang.android.ui.Views.attrs;
import static im.yangqiang.android.ui.Views.context;
import static im.yangqiang.android.ui.Views.draw;
import static im.yangqiang.android.ui.Views.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import im.yangqiang.android.ui.widget.chart.SectorChartView;
import im.yangqiang.android.ui.widget.chart.SectorChartView.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SectorChartViewTest {

    /**
     * Colours go red, blue, green by index, so at most three values can be given; labels are L0,
     * L1 and so on.
     */
    private static ArrayList<Entry> entries(float... values) {
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN};
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            entries.add(new Entry(colors[i], values[i], "L" + i));
        }
        return entries;
    }

    private static Bitmap drawChart(ArrayList<Entry> data, String fontArc) {
        // A start angle of −90 puts the first sector at the top, matching the clockwise-from-top
        // angles that ringColor samples.
        SectorChartView view = new SectorChartView(context(), attrs(R.attr.start_angel, "-90",
                R.attr.arc_width, "20px", R.attr.center_color, "#ffffffff", R.attr.font_size, "12px",
                R.attr.font_space, "10px", R.attr.is_font_arc, fontArc));
        view.setData(data);
        return draw(layout(view, 200, 200));
    }

    /**
     * The colour at a point of the ring, at an angle clockwise from the top.
     */
    private static int ringColor(Bitmap drawn, double degrees) {
        double radians = Math.toRadians(degrees);
        // the ring lies inside the label band, about 56 to 76 px from the centre
        return drawn.getPixel((int) (100 + 65 * Math.sin(radians)), (int) (100 - 65 * Math.cos(radians)));
    }

    private static int countBlack(Bitmap drawn) {
        int count = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // A pixel counts as black when it is more than half opaque and its RGB bits are
                // all zero, so antialiased label edges with lower alpha are left out.
                count += Color.alpha(drawn.getPixel(x, y)) > 128 && (drawn.getPixel(x, y) & 0xffffff) == 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void drawsPercentValuesAsColouredSectorsOfARing() {
        ArrayList<Entry> data = entries(25, 25, 50);
        Bitmap straight = drawChart(data, "false");
        // 25, 25 and 50 percent become 90, 90 and 180 degrees.
        assertEquals(90, data.get(0).getAngel(), 0);
        assertEquals(90, data.get(1).getAngel(), 0);
        assertEquals(180, data.get(2).getAngel(), 0);

        // Each sample is taken inside a sector: 45° lies in red's 0–90, 135° in blue's 90–180, and
        // 200° and 340° both in green's 180–360.
        assertEquals(Color.RED, ringColor(straight, 45));
        assertEquals(Color.BLUE, ringColor(straight, 135));
        assertEquals(Color.GREEN, ringColor(straight, 200));
        assertEquals(Color.GREEN, ringColor(straight, 340));
        // The centre, and a point 45 px above it inside the ring, take the white centre colour.
        assertEquals(Color.WHITE, straight.getPixel(100, 100));
        assertEquals(Color.WHITE, straight.getPixel(100, 55));

        // labels in black, straight or along the arc
        Bitmap onArc = drawChart(entries(25, 25, 50), "true");
        assertTrue(countBlack(straight) > 20);
        assertTrue(countBlack(onArc) > 20);
        // Labels along the arc must change the drawn pixels compared with straight ones.
        assertFalse(straight.sameAs(onArc));
    }

    /**
     * The angles are cut at 360 degrees: the entry that reaches it gets what is left.
     */
    @Test
    public void anglesStopAtAFullCircle() {
        ArrayList<Entry> data = entries(60, 50, 10);
        drawChart(data, "false");
        // 60% gives 216°, leaving 144°; 50% would be 180°, so it is cut to 144, and the last entry
        // gets 0.
        assertEquals(Arrays.asList(216f, 144f, 0f),
                Arrays.asList(data.get(0).getAngel(), data.get(1).getAngel(), data.get(2).getAngel()));
    }

    /**
     * Entries with no label draw as sectors, new data asks for a redraw, and a parent with no
     * height limit gets the 200dp default.
     */
    @Test
    public void drawsEntriesWithoutTextRedrawsOnNewDataAndMeasuresWithoutALimit() {
        SectorChartView view = new SectorChartView(context());
        ArrayList<Entry> data = new ArrayList<>();
        // Entries built without a label.
        data.add(new Entry(Color.RED, 50));
        data.add(new Entry(Color.BLUE, 50));
        view.setData(data);
        Bitmap drawn = draw(layout(view, 200, 200));
        // With the view's default attributes, red is found 40 px below the centre and blue 40 px
        // above it.
        assertEquals(Color.RED, drawn.getPixel(100, 140));
        assertEquals(Color.BLUE, drawn.getPixel(100, 60));

        view.setData(entries(100));
        // setData on a view that has already been drawn marks it dirty, so it redraws.
        assertTrue(view.isDirty());

        // An exact width of 300 with no height limit gives the 200dp default, 200 px at the
        // default density.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, view.getMeasuredHeight());
    }
}
