/*
 * Robolectric tests for ViewScaler on a 360x640 dp screen at xxhdpi, a density of 3, which gives
 * 1080x1920 px. A root designed at 720x1280 px is resized to fit the screen at the same aspect
 * ratio. Its children's sizes, margins and text sizes are multiplied by the same factor.
 */
package com.fennevan.layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ViewScalerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private RelativeLayout root() {
        RelativeLayout root = new RelativeLayout(context);
        // A 720x1280 design size has the same 9:16 ratio as the portrait screen.
        root.setLayoutParams(new FrameLayout.LayoutParams(720, 1280));
        return root;
    }

    @Test
    public void dpToPixelsUsesTheScreenDensity() {
        // 10 dp times a density of 3 gives 30 px.
        assertEquals(30, ViewScaler.dpToPixels(context, 10));
    }

    @Test
    public void scaleRootViewFillsThePortraitScreenAndScalesChildren() {
        RelativeLayout root = root();
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 100);
        params.setMargins(10, 20, 30, 40);
        root.addView(text, params);
        TextView wide = new TextView(context);
        root.addView(wide, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));

        // The factor is 1080 / 720 = 1.5. So 200x100 becomes 300x150, margins 10, 20, 30, 40
        // become 15, 30, 45, 60, and text at 40 px becomes 60 px.
        new ViewScaler(context, root).scaleRootView();

        assertEquals(1080, root.getLayoutParams().width);
        assertEquals(1920, root.getLayoutParams().height);
        RelativeLayout.LayoutParams scaled = (RelativeLayout.LayoutParams) text.getLayoutParams();
        assertEquals(300, scaled.width);
        assertEquals(150, scaled.height);
        assertEquals(15, scaled.leftMargin);
        assertEquals(30, scaled.topMargin);
        assertEquals(45, scaled.rightMargin);
        assertEquals(60, scaled.bottomMargin);
        assertEquals(60f, text.getTextSize(), 0.01f);
        // MATCH_PARENT is kept rather than scaled, while the height of 100 still becomes 150.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, wide.getLayoutParams().width);
        assertEquals(150, wide.getLayoutParams().height);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    public void scaleRootViewKeepsTheRatioAndFitsTheHeightInLandscape() {
        RelativeLayout root = root();
        // The landscape screen is 1920x1080 px, so the height limits the fit. The factor is 1080 /
        // 1280 = 0.84375, and the width is 720 × 0.84375 = 607.5, which is expected as 607.
        new ViewScaler(context, root).scaleRootView();
        assertEquals(607, root.getLayoutParams().width);
        assertEquals(1080, root.getLayoutParams().height);
    }
}
