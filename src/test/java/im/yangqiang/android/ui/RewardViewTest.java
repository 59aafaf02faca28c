/*
 * Tests for RewardView, which scales its points to its width and draws a quadratic path through
 * them. getQuadY gives the curve's y at an x, getAngel an angle at an x that is checked only for
 * sign or zero, and getKeyPoints gives n evenly spaced points across the width. Each view from
 * create() starts with the point (0,100), has 20 px padding and a 4 px green line, and is laid out
 * at 220 by 200.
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
import android.graphics.PointF;

import im.yangqiang.android.ui.widget.RewardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardViewTest {

    private static RewardView create(List<PointF> points) {
        RewardView view = new RewardView(context(), attrs(R.attr.line_width, "4px",
                R.attr.padding, "20px", R.attr.line_color, "#ff00ff00"));
        view.addPoint(new PointF(0, 100));
        view.addPoints(points);
        // 200 px of points across 220 - 20 px: scale 1, first point at x 10, y span 100 centred in 200
        return layout(view, 220, 200);
    }

    @Test
    public void scalesThePointsToTheWidthAndDrawsTheQuadraticPath() {
        RewardView view = create(Arrays.asList(new PointF(20, 50), new PointF(100, 100),
                new PointF(120, 150), new PointF(200, 100)));

        // (10,100) (30,50) (110,100): x = 30 at t = 1/3
        assertEquals(700 / 9.0, view.getQuadY(30), 1e-3);
        assertTrue(view.getAngel(20) < 0);
        assertTrue(view.getAngel(90) > 0);
        assertTrue(view.getAngel(150) < 0);

        List<PointF> keyPoints = view.getKeyPoints(3);
        assertEquals(3, keyPoints.size());
        // Three key points split 10..210 into steps of 100, and each lies at y 100 on this curve.
        assertEquals(new PointF(10, 100), keyPoints.get(0));
        assertEquals(new PointF(110, 100), keyPoints.get(1));
        assertEquals(new PointF(210, 100), keyPoints.get(2));

        Bitmap drawn = draw(view);
        // The 4 px line covers the key point at (110,100) and a pixel near the last point, while
        // (110,60) lies above the curve and stays clear.
        assertEquals(Color.GREEN, drawn.getPixel(110, 100));
        assertEquals(Color.GREEN, drawn.getPixel(208, 101));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(110, 60));
    }

    @Test
    public void evenlySpacedPointsGiveAFiniteYOnTheCurve() {
        RewardView view = create(Arrays.asList(new PointF(50, 50), new PointF(100, 100),
                new PointF(150, 150), new PointF(200, 100)));

        // (10,100) (60,50) (110,100): x is linear in t, so x = 60 is t = 1/2 and x = 35 is t = 1/4
        assertEquals(75, view.getQuadY(60), 1e-3);
        assertEquals(81.25, view.getQuadY(35), 1e-3);
        // x 160 is t = 1/2 on the segment (110,100) (160,150) (210,100), giving 0.25·100 + 0.5·150
        // + 0.25·100 = 125.
        assertEquals(125, view.getQuadY(160), 1e-3);
        assertEquals(0, view.getAngel(58.5f), 1e-3);
    }

    @Test
    public void twoPointsGiveBothEndsAsKeyPointsAndNoPointsKeepTheHeight() {
        RewardView view = create(Arrays.asList(new PointF(200, 100)));
        // the second point is its own control point, so the curve is the line between the two
        assertEquals(Arrays.asList(new PointF(10, 100), new PointF(110, 100), new PointF(210, 100)),
                view.getKeyPoints(3));

        // Built without attributes, unlike the views from create().
        RewardView empty = new RewardView(context());
        empty.addPoints(new ArrayList<PointF>());
        assertEquals(200, layout(empty, 220, 200).getHeight());
    }
}
