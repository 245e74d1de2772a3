/*
 * Each toggle flips the expanded flag, measures the content's natural height, and animates the
 * layout height between zero and that height, then restores wrap-content. ExpandConfig holds the
 * expanded, animating and duration state that toggle and its animation listeners share. The
 * animating flag blocks a second toggle until the running animation ends.
 */
package app.zallanex.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical section that starts collapsed and opens or closes on toggle, growing or shrinking
 * its height over ExpandConfig's duration. Inside a list it scrolls the list by the part that
 * opens below the list's bottom edge.
 */
public class ExpandableLayout extends LinearLayout {

    private final ExpandConfig config = new ExpandConfig();

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(config.expanded ? VISIBLE : GONE);
    }

    public void toggle() {
        // Taps during an animation are dropped, so the flag and the height can't get out of step.
        if (config.animating) {
            return;
        }
        config.expanded = !config.expanded;
        config.animating = true;
        setVisibility(VISIBLE);
        // Measures with the parent's width as a cap and no height limit, so getMeasuredHeight is
        // the full content height whatever the current animated height is.
        measure(MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int fullHeight = getMeasuredHeight();
        ValueAnimator animator = config.expanded ? ValueAnimator.ofInt(0, fullHeight) : ValueAnimator.ofInt(fullHeight, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Wrap-content again after either direction, so later content changes resize the
                // section instead of keeping the last animated height.
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setVisibility(config.expanded ? VISIBLE : GONE);
                config.animating = false;
            }
        });
        animator.setDuration(config.duration);
        animator.start();

        ScrollParent scrollParent = ExpandHelper.findScrollParent(this);
        if (config.expanded && scrollParent != null) {
            int[] mine = new int[2];
            int[] list = new int[2];
            getLocationInWindow(mine);
            scrollParent.scrollParent.getLocationInWindow(list);
            // Pixels of the opened section that fall below the list's bottom edge: for a section
            // top at 900, height 300, list top 100 and list height 1000, 900 + 300 - 100 - 1000 =
            // 100 pixels are scrolled.
            int hidden = mine[1] + fullHeight - list[1] - scrollParent.scrollParent.getHeight();
            if (hidden > 0) {
                ExpandHelper.createAnimator(scrollParent.scrollParent, hidden, config.duration).start();
            }
        }
    }
}
