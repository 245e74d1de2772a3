/*
 * Helps expandable layouts scroll. createAnimator builds a ValueAnimator that scrolls a view
 * vertically by a total of intervals pixels over the given duration, one step per frame.
 * findScrollParent climbs the view tree to the nearest enclosing RecyclerView or AbsListView and
 * reports how far up it was.
 */
package app.zallanex.expandablelayout;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

class ExpandHelper {

    static ValueAnimator createAnimator (final View view,int intervals,long duration) {
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0,intervals);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            int lastValue;
            int delta;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Scrolls only by the change since the previous frame, so the steps add up to
                // exactly intervals; e.g. values 0, 40, 100 give scrolls of 40 then 60.
                delta = (Integer) animation.getAnimatedValue() - lastValue;
                lastValue = (Integer) animation.getAnimatedValue();
                view.scrollBy(0, delta);
            }
        });
        valueAnimator.setDuration(duration);

        return  valueAnimator;
    }

    static ScrollParent findScrollParent(ViewGroup parent) {

        ViewParent curParent = parent.getParent();
        // Depth 0 means parent's own parent is the list; each level higher adds one, and null is
        // returned when no such ancestor exists.
        int depth = 0;
        while (curParent != null) {
            if (curParent instanceof RecyclerView || curParent instanceof AbsListView){
                ScrollParent scrollParent = new ScrollParent();
                scrollParent.scrollParent = (ViewGroup) curParent;
                scrollParent.depth = depth;
                return scrollParent;
            }
            depth++;
            curParent = curParent.getParent();
        }

        return null;
    }
}
