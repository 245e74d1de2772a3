package com.schibsted.spain.parallaxlayerlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Parallax Layer Layout, which no registry here serves: a FrameLayout whose children,
 * the rearmost first, are shifted by a translation from -1 to 1 times their depth, so nearer
 * layers move further. A TranslationUpdater drives the translation.
 */
public class ParallaxLayerLayout extends FrameLayout {

    public interface TranslationUpdater {
        void subscribe(ParallaxLayerLayout layout);

        void unSubscribe();
    }

    private final float offsetPerLayer;
    private TranslationUpdater translationUpdater;

    public ParallaxLayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        offsetPerLayer = 10 * getResources().getDisplayMetrics().density;
    }

    public void setTranslationUpdater(TranslationUpdater translationUpdater) {
        if (this.translationUpdater != null) {
            this.translationUpdater.unSubscribe();
        }
        this.translationUpdater = translationUpdater;
        translationUpdater.subscribe(this);
    }

    public void updateTranslations(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationX(x * (i + 1) * offsetPerLayer);
            child.setTranslationY(y * (i + 1) * offsetPerLayer);
        }
    }
}
