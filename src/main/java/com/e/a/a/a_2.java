package com.e.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * Draws one glyph from the typeface of b_2, sized to the bounds, with a stateful alpha.
 */
public class a_2 extends Drawable {

    private final Context a;
    private final b_2.a_2 b;
    private TextPaint c;
    /**
     * Stays -1 until a size is set, so the intrinsic width and height read as -1 until then.
     */
    private int d = -1;
    private int e = 255;

    public a_2(Context context, b_2.a_2 iconData) {
        this.a = context;
        this.b = iconData;

        c = new TextPaint();
        c.setTypeface(b_2.a(context));
        c.setStyle(Paint.Style.STROKE);
        c.setTextAlign(Paint.Align.CENTER);
        c.setUnderlineText(false);
        c.setColor(Color.BLACK);
        c.setAntiAlias(true);
    }

    /**
     * Defaults to a size of 24, passed through c_2.a with the context before use.
     */
    public a_2 a() {
        return a(24);
    }

    public a_2 a(int size) {
        return b(c_2.a(a, size));
    }

    /**
     * The size is used as given for both sides of square bounds starting at 0,0.
     */
    public a_2 b(int size) {
        this.d = size;
        setBounds(0, 0, size, size);
        invalidateSelf();
        return this;
    }

    public a_2 c(int color) {
        c.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicHeight() {
        return d;
    }

    @Override
    public int getIntrinsicWidth() {
        return d;
    }

    @Override
    public void draw(Canvas canvas) {
        c.setTextSize(getBounds().height());
        Rect textBounds = new Rect();
        final String character = String.valueOf(b.iJ);
        c.getTextBounds(character, 0, 1, textBounds);
        // Centers the glyph vertically: with a height of 48, a glyph height of 30 and a bottom of
        // 4, the baseline lands at 9 + 30 - 4 = 35.
        final float offset = ((getBounds().height() - textBounds.height()) / 2f) + textBounds.height() - textBounds.bottom;
        canvas.drawText(character,
                getBounds().width() / 2f,
                offset,
                c);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public boolean setState(int[] stateSet) {
        int lastAlpha = c.getAlpha();
        // When c_2.a rejects the state set, the alpha drops to half the stored value, e.g. 255
        // becomes 127.
        int newAlpha = c_2.a(stateSet) ? this.e : this.e / 2;

        c.setAlpha(newAlpha);
        // Reports a change only when the alpha differs, so the caller redraws only when needed.
        return lastAlpha != newAlpha;
    }

    @Override
    public void setAlpha(int alpha) {
        // The stored alpha is the base that setState halves, so it must be set before later state
        // changes.
        this.e = alpha;
        c.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        c.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Returns the stored alpha, 0 to 255, not one of the PixelFormat opacity constants.
        return e;
    }

    @Override
    public void clearColorFilter() {
        c.setColorFilter(null);
    }
}
