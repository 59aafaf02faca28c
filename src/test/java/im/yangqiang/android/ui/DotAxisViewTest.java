package im.yangqiang.android.ui;

import static im.yangqiang.android.ui.Views.attrs;
import static im.yangqiang.android.ui.Views.context;
import static im.yangqiang.android.ui.Views.draw;
import static im.yangqiang.android.ui.Views.layout;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import im.yangqiang.android.ui.widget.chart.DotAxisView;
import im.yangqiang.android.ui.widget.chart.DotAxisView.P;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DotAxisViewTest {

    /**
     * Names the points "D0", "D1", …, and these names become the X labels.
     */
    private static List<P> series(float... values) {
        List<P> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            list.add(new P("D" + i, values[i]));
        }
        return list;
    }

    /**
     * No layout is done here: setData alone fills the Y labels.
     */
    private static List<String> yLabels(float... values) {
        DotAxisView view = new DotAxisView(context());
        view.setData(Arrays.asList(series(values)));
        return view.getYAxisData();
    }

    @Test
    public void drawsTheBaselineAndTheFilledDataCurveWithDots() {
        DotAxisView view = new DotAxisView(context(), attrs(R.attr.data_draw_color, "#ff00ffff",
                R.attr.data_line_color, "#ff000000", R.attr.baseline_line_color, "#ffff00ff",
                R.attr.data_line_size, "2px", R.attr.baseline_line_size, "2px"));
        view.setYFix("$", "k");
        view.setData(Arrays.asList(series(50, 50, 50, 50), series(32, 68, 45, 40)));
        layout(view, 400, 300);

        assertEquals(Arrays.asList("D0", "D1", "D2", "D3"), view.getXAxisData());
        // Data from 32 to 68 rounds out to 30..70 in steps of 10. Each label is wrapped in the
        // prefix and suffix from setYFix.
        assertEquals(Arrays.asList("$30k", "$40k", "$50k", "$60k", "$70k"), view.getYAxisData());
        List<Float> xAxis = view.getXAxis();
        List<Float> yAxis = view.getYAxis();

        Bitmap drawn = draw(view);
        // 68 lies 0.8 of a step above the label 60; its dot is drawn over the line
        PointF dot = new PointF(xAxis.get(1), yAxis.get(3) - 0.8f * (yAxis.get(3) - yAxis.get(4)));
        // The dot's own colour is none of the colours set in the attributes.
        assertEquals(Color.rgb(0, 90, 200), drawn.getPixel((int) dot.x, (int) dot.y));
        // the baseline's dot at 50, above the data curve in column 2
        assertEquals(Color.rgb(120, 120, 120), drawn.getPixel(xAxis.get(2).intValue(), yAxis.get(2).intValue()));
        // This point, 20 px right of the dot and 5 px above the X axis, lies under the curve, so
        // it is filled with data_draw_color.
        assertEquals(Color.CYAN, drawn.getPixel((int) dot.x + 20, (int) view.getO().y - 5));
        // In column 1 the fill reaches at least up to the tick of label 40.
        assertEquals(Color.CYAN, drawn.getPixel((int) dot.x, yAxis.get(1).intValue()));
        // The data line beside the dot is drawn in data_line_color.
        assertEquals(Color.BLACK, drawn.getPixel((int) dot.x + 9, (int) dot.y));
    }

    /**
     * Y labels run on rounded steps that take in the data's span.
     */
    @Test
    public void yLabelsRunOnRoundedSteps() {
        // a span under one unit is taken in tenths
        assertEquals(Arrays.asList("0.2", "0.4", "0.6", "0.8", "1"), yLabels(0.2f, 0.9f));
        // values over 100 are scaled down to pick the step, then back up
        assertEquals(Arrays.asList("0", "50", "100", "150"), yLabels(0, 150));
        // The span 120..2500 gives a step of 500 counted from 0.
        assertEquals(Arrays.asList("0", "500", "1000", "1500", "2000", "2500"), yLabels(120, 2500));
        // equal values get a label one below, so the axis has a range
        assertEquals(Arrays.asList("49", "50"), yLabels(50, 50));
    }

    @Test
    public void aFlatBaselineIsDrawnOnItsLabel() {
        DotAxisView view = new DotAxisView(context());
        // A flat series at 50 gets the labels 49 and 50, so index 1 is the tick for 50.
        view.setData(Arrays.asList(series(50, 50, 50)));
        layout(view, 400, 300);
        assertEquals(Color.rgb(120, 120, 120), draw(view).getPixel(view.getXAxis().get(1).intValue(),
                view.getYAxis().get(1).intValue()));
    }

    /**
     * Y labels take in every value of every list, whatever its length, and no values give none.
     */
    @Test
    public void yLabelsTakeInListsOfAnyLength() {
        DotAxisView view = new DotAxisView(context());
        view.setData(Arrays.asList(series(10, 20), series(30, 40, 90)));
        assertEquals(Arrays.asList("0", "20", "40", "60", "80", "100"), view.getYAxisData());
        view.setData(Arrays.asList(series(), series(5, 8)));
        assertEquals(Arrays.asList("5", "6", "7", "8"), view.getYAxisData());
        // When every list is empty, no values are taken in and no labels are made.
        view.setData(Arrays.asList(series(), series()));
        assertEquals(0, view.getYAxisData().size());
    }
}
