/*
 * Tests for RewardLayout, a ViewGroup whose first child is a RewardView curve built from the
 * setDatum points. Point views and clickable point buttons are laid out centred on the curve's
 * evenly spaced key points, and an arrow image is placed between two of them. The expected child
 * order is the curve, then the point views, then the buttons, then the arrow. The second test adds
 * point views in two calls after setting the arrow index and checks that each still maps to its
 * own key point, then that new data requests a layout and that clearing drops every point.
 */
package im.yangqiang.android.ui;

import static im.yangqiang.android.ui.Views.context;
import static im.yangqiang.android.ui.Views.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import im.yangqiang.android.ui.widget.RewardLayout;
import im.yangqiang.android.ui.widget.RewardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardLayoutTest {

    @Test
    public void placesPointViewsAndButtonsOnTheKeyPointsOfTheCurve() {
        RewardLayout layout = new RewardLayout(context());
        // Five points rising and falling around y 300 over a 400 px span.
        layout.setDatum(Arrays.asList(new PointF(0, 300), new PointF(100, 200), new PointF(200, 300),
                new PointF(300, 400), new PointF(400, 300)));
        List<View> pointViews = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View view = new View(context());
            view.setMinimumWidth(20);
            view.setMinimumHeight(20);
            pointViews.add(view);
        }
        // Two 20 px square views become the first points; the two PointEntity drawables then
        // become ImageButtons that share one listener, and addToView puts them into the layout.
        layout.addPointsView(pointViews);
        final List<View> clicked = new ArrayList<>();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        };
        layout.addPoints(Arrays.asList(
                new RewardLayout.PointEntity(context().getDrawable(R.drawable.ic_axis_data_dot), listener),
                new RewardLayout.PointEntity(context().getDrawable(R.drawable.ic_axis_baseline_dot), listener)))
                .addToView();
        layout.setArrowIndex(1);
        // Two views plus two buttons; the arrow is not counted.
        assertEquals(4, layout.getPointCount());

        layout(layout, 600, 400);

        RewardView curve = (RewardView) layout.getChildAt(0);
        List<PointF> keyPoints = curve.getKeyPoints(4);
        // The curve, four point children and the arrow.
        assertEquals(6, layout.getChildCount());
        for (int i = 1; i <= 4; i++) {
            View child = layout.getChildAt(i);
            PointF p = keyPoints.get(i - 1);
            assertEquals(i > 2, child instanceof ImageButton);
            assertTrue(child.getWidth() > 0);
            // Key point x is shifted by the curve's left padding and y is used as is; the 1 px
            // tolerance allows for integer view bounds.
            assertEquals(curve.getPaddingLeft() + p.x, (child.getLeft() + child.getRight()) / 2f, 1);
            assertEquals(p.y, (child.getTop() + child.getBottom()) / 2f, 1);
            if (i == 2 || i == 3) {
                // evenly spaced key points between the ends, on the curve
                assertEquals(200 * (i - 1), p.x, 0);
                assertEquals(curve.getQuadY(p.x), p.y, 1e-3);
                assertTrue(p.y > 50 && p.y < 350);
            }
        }

        // the arrow sits halfway between key points 1 and 2, centred on the curve there
        ImageView arrow = (ImageView) layout.getChildAt(5);
        float x = (keyPoints.get(1).x + keyPoints.get(2).x) / 2;
        // The arrow's left edge, not its centre, sits at that x; its vertical centre follows the
        // curve's y there.
        assertEquals(x, arrow.getLeft(), 1);
        assertEquals(curve.getQuadY(x), (arrow.getTop() + arrow.getBottom()) / 2f, 1);
        assertEquals(20, arrow.getHeight());
        // Only that the rotation is a number is checked, not its value.
        assertFalse(Float.isNaN(arrow.getRotation()));

        // Child 4 is the second ImageButton, and the shared listener receives exactly that view.
        layout.getChildAt(4).performClick();
        assertEquals(Arrays.asList(layout.getChildAt(4)), clicked);

        // Clearing removes the point views, the buttons and the arrow, leaving only the curve.
        layout.clearPointsView();
        assertEquals(1, layout.getChildCount());
    }

    /**
     * Point views added in two calls after the arrow are all counted and each keeps its key point;
     * new data asks for a new layout.
     */
    @Test
    public void pointViewsAddedAfterTheArrowKeepTheirKeyPoints() {
        RewardLayout layout = new RewardLayout(context());
        layout.setDatum(Arrays.asList(new PointF(0, 300), new PointF(100, 200), new PointF(200, 300)));
        // The arrow index is set before any point views exist.
        layout.setArrowIndex(0);
        layout(layout, 600, 400);

        List<View> views = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            views.add(new View(context()));
        }
        layout.addPointsView(views.subList(0, 2));
        layout.addPointsView(views.subList(2, 3));
        // The two calls add up to three points.
        assertEquals(3, layout.getPointCount());
        // A second layout gives the newly added views their positions.
        layout(layout, 600, 400);
        List<PointF> keyPoints = ((RewardView) layout.getChildAt(0)).getKeyPoints(3);
        for (int i = 0; i < 3; i++) {
            // Each view's vertical centre is within 1 px of its key point's y, in the order the
            // views were added.
            assertEquals(keyPoints.get(i).y, (views.get(i).getTop() + views.get(i).getBottom()) / 2f, 1);
        }

        layout.setDatum(Arrays.asList(new PointF(0, 100), new PointF(100, 200), new PointF(200, 100)));
        assertTrue(layout.isLayoutRequested());
        layout.clearPointsView();
        assertEquals(0, layout.getPointCount());
    }
}
