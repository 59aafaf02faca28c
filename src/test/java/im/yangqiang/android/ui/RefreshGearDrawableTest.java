/*
 * Checks RefreshGearDrawable set as the background of a header view inside a FrameLayout. Pull
 * callbacks change what is drawn without starting anything. start() attaches an Animation to the
 * header, and each drawn frame advances it, while stop() removes it. end() with a listener makes
 * the next run stop and report its end to that listener.
 */
package im.yangqiang.android.ui;

import static im.yangqiang.android.ui.Views.context;
import static im.yangqiang.android.ui.Views.draw;
import static im.yangqiang.android.ui.Views.layout;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import im.yangqiang.android.ui.widget.RefreshGearDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefreshGearDrawableTest {

    @Test
    public void pullTurnsTheGearsAndStartRunsTheAnimationOnTheParent() {
        FrameLayout root = new FrameLayout(context());
        View header = new View(context());
        RefreshGearDrawable gears = new RefreshGearDrawable(context(), header);
        header.setBackground(gears);
        root.addView(header, 400, 300);
        layout(root, 400, 300);
        // The maximum height is set after layout, equal to the header's 300 px height.
        gears.setMaxHeight(300);

        // Pull fractions of 0.1 and 0.6 must give different bitmaps while isRunning stays false,
        // so pulling only redraws.
        gears.onPullCallback(0.1f);
        Bitmap pulled = draw(root);
        gears.onPullCallback(0.6f);
        Bitmap pulledFurther = draw(root);
        assertFalse(pulled.sameAs(pulledFurther));
        assertFalse(gears.isRunning());

        gears.start();
        // The drawable runs its Animation on the header view passed to its constructor, so the
        // test reads it from that view.
        Animation animation = header.getAnimation();
        assertNotNull(animation);
        Bitmap first = draw(root);
        assertTrue(gears.isRunning());
        // each frame of the running animation turns the gears back a little
        assertFalse(first.sameAs(draw(root)));
        // stop() clears the header's animation.
        gears.stop();
        assertNull(header.getAnimation());

        final List<Animation> ended = new ArrayList<>();
        gears.end(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                ended.add(a);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        // The same Animation instance read earlier is reused by this second start, so it is the
        // object expected in the ended list.
        gears.start();
        draw(root);
        assertTrue(gears.isRunning());
        // the frame 1.5 s after the first one ends the single pass that end() asks for
        animation.getTransformation(animation.getStartTime() + 1500, new Transformation());
        assertFalse(gears.isRunning());
        assertTrue(ended.contains(animation));
    }
}
