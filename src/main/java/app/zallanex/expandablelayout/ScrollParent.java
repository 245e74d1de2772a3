/*
 * Pairs a found list ancestor with its depth above the searched layout.
 */
package app.zallanex.expandablelayout;

import android.view.ViewGroup;

public class ScrollParent {
    ViewGroup scrollParent;
    int depth;
}
