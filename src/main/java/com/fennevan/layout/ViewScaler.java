/*
 * Resizes a view tree to fill the screen. scaleRootView reads the root's pixel width and height
 * from its layout params, computes a target size from the screen size, optionally kept to the
 * root's aspect ratio, and applies it. Every descendant is then scaled, depth first, by the same
 * width and height ratios, so margins, positive sizes and text sizes keep their share of the root.
 * The original and scaled sizes are shared fields, so scaleView gives meaningful results only
 * after scaleRootView has set them.
 */
package com.fennevan.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewScaler
{
    private Context context;

    private View view;

    /**
     * When true, the target is the largest size that fits the screen at the root's original
     * width-to-height ratio; when false it is the full screen size.
     */
    private boolean keepAspectRatio;

    /**
     * Read from the root's layout params and used as the divisors in every scale; -1 until
     * scaleRootView runs.
     */
    private int originalWidth = -1;
    private int originalHeight = -1;

    private int scaledWidth = -1;
    private int scaledHeight = -1;

    public ViewScaler(final Context context, final View view)
    {
        this(context, view, true);
    }

    public ViewScaler(final Context context, final View view, final boolean keepAspectRatio)
    {
        this.context = context;
        this.view = view;

        this.keepAspectRatio = keepAspectRatio;   
    }

    /**
     * Scales by the display's dpi over the 160 dpi baseline and truncates: 10 dp at 480 dpi gives
     * 30 px.
     */
    public static int dpToPixels(final Context context, final int dp)
    {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int)(dp * (metrics.densityDpi / 160f));
    }

    /**
     * Post-order walk: a view's children are scaled before the view itself.
     */
    private void scaleChildren(final View view)
    {
        final ViewGroup viewGroup;
        if (view instanceof ViewGroup)
        {
            viewGroup = (ViewGroup)view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
            {
                scaleChildren(viewGroup.getChildAt(i));
            }
        }

        scaleView(view);
    }

    /**
     * Example: an 800x480 root on a 1920x1080 landscape screen has a ratio of about 1.667, giving
     * a height of 1152 that exceeds 1080, so the result is clamped to 1080 high and 1800 wide.
     */
    private void computeScaledSize()
    {
        final Point screenSize = getScreenSize();
        this.scaledWidth = screenSize.x;
        this.scaledHeight = screenSize.y;

        if (this.keepAspectRatio)
        {
            final float originalAspectRatio = (float)this.originalWidth / this.originalHeight;
            // In landscape the width is fixed first and in portrait the height, with a fallback to
            // the other side if the derived dimension overflows the screen.
            if (screenSize.x > screenSize.y)
            {
                this.scaledHeight = (int)(this.scaledWidth / originalAspectRatio);
                if (this.scaledHeight > screenSize.y)
                {
                    this.scaledHeight = screenSize.y;
                    this.scaledWidth = (int)(this.scaledHeight * originalAspectRatio);
                }
            }
            else
            {
                this.scaledWidth = (int)(this.scaledHeight * originalAspectRatio);
                if (this.scaledWidth > screenSize.x)
                {
                    this.scaledWidth = screenSize.x;
                    this.scaledHeight = (int)(this.scaledWidth / originalAspectRatio);
                }
            }
        }
    }

    public void scaleRootView()
    {
        // The root must be a ViewGroup with positive pixel sizes in its layout params;
        // MATCH_PARENT or WRAP_CONTENT would give negative originals and a meaningless ratio.
        final ViewGroup viewGroup = (ViewGroup)this.view;
        final ViewGroup.LayoutParams viewGroupLayoutParams = viewGroup.getLayoutParams();
        this.originalWidth = viewGroupLayoutParams.width;
        this.originalHeight = viewGroupLayoutParams.height;

        computeScaledSize();

        viewGroupLayoutParams.width = this.scaledWidth;
        viewGroupLayoutParams.height = this.scaledHeight;
        viewGroup.setLayoutParams(viewGroupLayoutParams);

        // Direct children are scaled here rather than calling scaleChildren on the root, so the
        // root's params, already set above, are not scaled a second time.
        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {
            scaleChildren(viewGroup.getChildAt(i));
        }
    }

    public void scaleView(final View view)
    {
        final ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
        ViewGroup.MarginLayoutParams viewMarginLayoutParams = null;
        // Params that are not FrameLayout params are cast to RelativeLayout params and each margin
        // scaled by its axis ratio, multiplying before dividing: a left margin of 20 with widths
        // 800 to 1800 becomes 45. If the cast fails the exception is swallowed,
        // viewMarginLayoutParams stays null and the view is left unchanged.
        try
        {
            // FrameLayout params get only size and text scaling; their margins stay as they are.
            if (viewLayoutParams instanceof FrameLayout.LayoutParams)
            {
                viewMarginLayoutParams = (FrameLayout.LayoutParams)viewLayoutParams;
            }
            else
            {
                ((RelativeLayout.LayoutParams)viewLayoutParams).setMargins(
                    this.scaledWidth * ((RelativeLayout.LayoutParams)viewLayoutParams).leftMargin / this.originalWidth,
                    this.scaledHeight * ((RelativeLayout.LayoutParams)viewLayoutParams).topMargin / this.originalHeight,
                    this.scaledWidth * ((RelativeLayout.LayoutParams)viewLayoutParams).rightMargin / this.originalWidth,
                    this.scaledHeight * ((RelativeLayout.LayoutParams)viewLayoutParams).bottomMargin / this.originalHeight
                );

                viewMarginLayoutParams = (RelativeLayout.LayoutParams)viewLayoutParams;
            }
        }
        catch (Exception e) {}

        if (viewMarginLayoutParams != null)
        {
            // Only explicit pixel sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative and
            // pass through unchanged.
            if (viewLayoutParams.height > 0) viewMarginLayoutParams.height = viewLayoutParams.height * this.scaledHeight / this.originalHeight;
            if (viewLayoutParams.width > 0) viewMarginLayoutParams.width = viewLayoutParams.width * this.scaledWidth / this.originalWidth;
            view.setLayoutParams(viewMarginLayoutParams);

            // Text is scaled in pixels by the height ratio alone: 24 px with heights 480 to 1080
            // becomes 54 px.
            if (view instanceof TextView)
            {
                ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)view).getTextSize() * this.scaledHeight / this.originalHeight);
            }
        }
    }

    /**
     * Returns the default display's size in pixels, using getSize from API 13 and the older width
     * and height getters before it.
     */
    public Point getScreenSize()
    {
        final WindowManager windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            display.getSize(size);
        }
        else
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }
}
