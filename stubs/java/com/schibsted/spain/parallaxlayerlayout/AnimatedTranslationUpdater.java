package com.schibsted.spain.parallaxlayerlayout;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Stand-in for Parallax Layer Layout's animated updater (the library is not served here): it moves
 * the layers round a circle of radius maxTranslation, once every four seconds.
 */
public class AnimatedTranslationUpdater implements ParallaxLayerLayout.TranslationUpdater {

    private final float maxTranslation;
    private ValueAnimator animator;

    public AnimatedTranslationUpdater(float maxTranslation) {
        this.maxTranslation = maxTranslation;
    }

    @Override
    public void subscribe(final ParallaxLayerLayout layout) {
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(4000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (Float) animation.getAnimatedValue();
                layout.updateTranslations(maxTranslation * (float) Math.cos(angle), maxTranslation * (float) Math.sin(angle));
            }
        });
        animator.start();
    }

    @Override
    public void unSubscribe() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
