/*
 * Animation settings: default duration 300, plus expanded and animating flags.
 */
package app.zallanex.expandablelayout;

public class ExpandConfig {
    int duration =300;
    boolean expanded;
    boolean animating;
}
