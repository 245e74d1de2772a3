package com.vaibhavlakhera.circularprogressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for vaibhavlakhera's CircularProgressView, which no registry here serves: a grey ring
 * with a blue arc from the top, clockwise, over the progress from 0 to 100.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private ValueAnimator animator;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            this.progress = progress;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircularProgressView.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Stroke colours are fixed here; the real library's ring and arc colours can be set
        // through its XML attributes, and this stub reads none of its own attributes.
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(bounds, paint);
        paint.setColor(Color.rgb(33, 150, 243));
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, paint);
    }
}
