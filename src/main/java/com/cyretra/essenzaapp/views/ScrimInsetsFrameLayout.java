/*
 * A frame layout that remembers the system window insets it receives and paints a scrim drawable
 * over those edge strips, on top of its children. The drawable comes from the insetForeground
 * attribute. Drawing is switched on only once insets arrive and a drawable exists, and an optional
 * callback hears of each inset change.
 */
package com.cyretra.essenzaapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import memberclicks.aira.org.R;

public class ScrimInsetsFrameLayout extends FrameLayout {
    private Drawable scrimDrawable;
    /**
     * Reused for every strip on every draw, so drawing allocates nothing.
     */
    private Rect tmpBounds = new Rect();
    /**
     * A copy of the latest insets, null until fitSystemWindows first runs, so draw paints no scrim
     * before then.
     */
    private Rect lastInsets;
    private OnInsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The scrim is the insetForeground attribute of the ScrimInsetsView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsView, defStyle, 0);
        if (a != null) {
            scrimDrawable = a.getDrawable(R.styleable.ScrimInsetsView_insetForeground);
            a.recycle();

            // Drawing stays off until fitSystemWindows, which turns it on only when a scrim
            // drawable exists.
            setWillNotDraw(true);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        lastInsets = new Rect(insets);
        setWillNotDraw(scrimDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);

        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }

        // Returning true marks the insets as consumed by this view.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Take a 1080 by 1920 view with insets top 75 and bottom 144. The top strip covers 0..75
        // and the bottom 1776..1920, both across the full width. The side strips span only
        // 75..1776, so corners are not painted twice, and with zero side insets they are empty.
        if (lastInsets != null && scrimDrawable != null) {
            // The canvas is shifted by the scroll offset so the strips stay on the visible edges,
            // and restoreToCount undoes the shift.
            int restoreCount = canvas.save();
            canvas.translate(getScrollX(), getScrollY());

            // Top
            tmpBounds.set(0, 0, width, lastInsets.top);
            scrimDrawable.setBounds(tmpBounds);
            scrimDrawable.draw(canvas);

            // Bottom
            tmpBounds.set(0, height - lastInsets.bottom, width, height);
            scrimDrawable.setBounds(tmpBounds);
            scrimDrawable.draw(canvas);

            // Left
            tmpBounds.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
            scrimDrawable.setBounds(tmpBounds);
            scrimDrawable.draw(canvas);

            // Right
            tmpBounds.set(width - lastInsets.right, lastInsets.top, width, height - lastInsets.bottom);
            scrimDrawable.setBounds(tmpBounds);
            scrimDrawable.draw(canvas);

            canvas.restoreToCount(restoreCount);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // The callback lets an animated or changing drawable invalidate this view; it is
            // cleared on detach so the drawable stops referring to the view.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback callback) {
        insetsCallback = callback;
    }

    public interface OnInsetsCallback {
        public void onInsetsChanged(Rect insets);
    }
}
