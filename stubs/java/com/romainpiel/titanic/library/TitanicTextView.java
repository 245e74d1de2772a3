package com.romainpiel.titanic.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the Titanic library's text view, which no registry here serves: while sinking, its
 * text is filled with its colour below a water line that rises, falls and tilts with the phase,
 * and shows faintly above it.
 */
public class TitanicTextView extends TextView {

    private boolean sinking;
    private float phase;

    public TitanicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setSinking(boolean sinking) {
        this.sinking = sinking;
        if (!sinking) {
            getPaint().setShader(null);
        }
        invalidate();
    }

    void setPhase(float phase) {
        this.phase = phase;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sinking) {
            double angle = 2 * Math.PI * phase;
            float level = getHeight() * (0.5f + 0.3f * (float) Math.sin(angle));
            float tilt = 0.2f * (float) Math.cos(angle);
            float normalX = -(float) Math.sin(tilt);
            float normalY = (float) Math.cos(tilt);
            float centerX = getWidth() / 2f;
            int water = getCurrentTextColor();
            int air = (water & 0x00ffffff) | 0x40000000;
            // The water line here is a straight two-colour LinearGradient, unlike the Titanic
            // library, which fills the text through a bitmap shader of a wave image.
            getPaint().setShader(new LinearGradient(centerX - normalX, level - normalY, centerX + normalX, level + normalY,
                    air, water, Shader.TileMode.CLAMP));
        }
        super.onDraw(canvas);
    }
}
