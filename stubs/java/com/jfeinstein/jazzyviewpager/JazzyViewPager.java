// Stand-in for JazzyViewPager (com.jfeinstein.jazzyviewpager): a support ViewPager that takes a
// transition effect and keeps the adapter's page object for each position. Only the Standard
// effect exists here, which pages exactly as a plain ViewPager does.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager whose adapter reports each page object it instantiates with setObjectForPosition; the
 * objects are what the transitions animate, and Standard needs none of them.
 */
public class JazzyViewPager extends ViewPager {

    /**
     * Page transition effects. Standard is the plain ViewPager slide.
     */
    public enum TransitionEffect {
        Standard
    }

    private TransitionEffect transitionEffect = TransitionEffect.Standard;
    private final Map<Integer, Object> objects = new HashMap<>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        transitionEffect = effect;
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }
}
