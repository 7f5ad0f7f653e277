/*
 * Draws eight small colored dots for a refresh header in two modes: a pulse mode where the dots
 * pop in one after another as the caller raises progress, and an orbit mode where they circle the
 * center of the bounds. The caller picks the mode through setOrbiting, finish and startFade, and
 * draw reads those flags on every frame. Orbit motion moves each dot by a fixed angle per draw, so
 * the repeating ValueAnimator is there only to call invalidateSelf each frame. All dots share one
 * Paint, so each dot sets its own color before it draws, and resetState puts the dots, paint alpha
 * and animator back to their starting state.
 */
package me.myfont.note.common.widget.refreshHeader;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.LinearInterpolator;

import com.qsmaxmin.qsbase.common.utils.QsHelper;

import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.util.DeviceInfo;

public class DotLoadingDrawable extends Drawable {
    private Paint         paint;
    private ValueAnimator animator;
    private boolean       orbiting;
    private boolean       finishing;
    private boolean       fading;
    /**
     * Filled once with eight dots, each told its index out of 8, which sets its color, start angle
     * and pulse threshold.
     */
    private ArrayList<Dot> dots;
    /**
     * Used by pulse mode only: dot i appears once progress reaches 0.15 * (i + 0.5).
     */
    private float          progress;

    public DotLoadingDrawable() {
        paint = new Paint();
        //设置画笔颜色
        Resources res = QsHelper.getInstance().getApplication().getResources();
        paint.setColor(res.getColor(R.color.colorAccent));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        dots = new ArrayList<>();
        int radius = DeviceInfo.dpToPx(2);
        for (int i = 0; i < 8; i++) {
            dots.add(new Dot(radius, i, 8));
        }
    }

    private void startAnimator() {
        if (animator == null) {
            // Created on first need and restarted later if it was canceled; its 30 s linear repeat
            // only keeps frames coming, because the update listener does nothing but invalidate.
            animator = ValueAnimator.ofFloat(30000f);
            animator.setDuration(30000);
            animator.setRepeatCount(Integer.MAX_VALUE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    invalidateSelf();
                }
            });
            animator.start();
        } else if (!animator.isRunning()) {
            animator.start();
        }
    }

    private void stopAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override public void draw(@NonNull Canvas canvas) {
        drawDots(canvas);
    }

    private void drawDots(Canvas canvas) {
        // Orbiting and finishing both keep the dots circling and the animator running; otherwise
        // the dots pulse, and each dot asks for another frame only while its radius is still
        // changing.
        if (orbiting) {
            for (Dot dot : dots) {
                if (dot != null) dot.drawOrbit(canvas);
            }
            startAnimator();
        } else if (finishing) {
            for (Dot dot : dots) {
                if (dot != null) dot.drawOrbit(canvas);
            }
            startAnimator();
        } else {
            for (Dot dot : dots) {
                if (dot != null) dot.drawPulse(canvas);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void startFade() {
        fading = true;
    }

    public void finish() {
        finishing = true;
    }

    public void reset() {
        resetState();
    }

    /**
     * Leaves orbiting as it was set; paint alpha is restored because fading lowers the alpha of
     * the shared paint.
     */
    public void resetState() {
        finishing = false;
        fading = false;
        progress = 0f;
        paint.setAlpha(255);
        for (Dot dot : dots) {
            if (dot != null) dot.reset();
        }
        stopAnimator();
    }

    /**
     * Both setters redraw only when the value really changes, so repeated equal calls during a
     * drag cost nothing.
     */
    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    public void setOrbiting(boolean orbiting) {
        if (this.orbiting != orbiting) {
            this.orbiting = orbiting;
            invalidateSelf();
        }
    }

    /**
     * Index modulo 8 picks one of eight opaque colors, with index 0 taking the default; setColor
     * also resets the paint alpha to opaque.
     */
    private int colorAt(int dot) {
        switch (dot % 8) {
            case 1:
                return 0xffa0cb51;
            case 2:
                return 0xffe06565;
            case 3:
                return 0xff7f5fcf;
            case 4:
                return 0xff65beb4;
            case 5:
                return 0xff74a5ce;
            case 6:
                return 0xffb166d0;
            case 7:
                return 0xfff17a4e;
            default:
                return 0xffe4b94a;
        }
    }

    private class Dot {
        float baseRadius;
        int   count;
        int   index;
        float maxRadius;
        float orbitRadius;
        float radius;
        float x;
        float y;
        double angle = -1;
        boolean expanded;
        int alpha;

        Dot(float radius, int index, int count) {
            this.alpha = 255;
            this.baseRadius = radius;
            // A pulse grows from 0.2x to 1.3x the base radius and then settles back to the base
            // radius.
            this.maxRadius = 1.3f * radius;
            this.radius = radius * 0.2f;
            this.index = index;
            this.count = count;
        }

        void drawPulse(Canvas canvas) {
            // each dot appears once the progress passes its own threshold
            float limit = 1.2F / count;
            float start = limit * (index + 0.5f);
            if (progress >= start) {
                initGeometry();
                paint.setColor(colorAt(index));
                // Each draw adds 0.3 until the radius is capped at maxRadius, then subtracts 0.15
                // until it drops to the base radius or below, where it snaps to base;
                // invalidateSelf asks for the next frame while the size is still changing.
                if (!expanded) {
                    radius += (0.3f);
                    if (radius > maxRadius) {
                        radius = maxRadius;
                        expanded = true;
                    }
                    invalidateSelf();
                } else if (radius > baseRadius && radius <= maxRadius) {
                    radius -= (0.15f);
                    invalidateSelf();
                } else {
                    radius = baseRadius;
                }
                canvas.drawCircle(x, y, radius, paint);
            }
        }

        void drawOrbit(Canvas canvas) {
            initGeometry();
            if (paint != null && canvas != null) {
                paint.setColor(colorAt(index));
                if (fading) {
                    // The compound division truncates to int, cutting alpha by about 7% per frame
                    // (255, 236, 218, ...) and stopping once it is 30 or below; meanwhile the dot
                    // drifts outward and grows, and rotation slows to 0.03 rad per frame.
                    if (alpha > 30) {
                        alpha /= 1.08;
                        orbitRadius += 0.05f;
                        if (radius < baseRadius) radius = baseRadius;
                        radius += 0.2f;
                    }
                    angle += 0.03f;
                    // Set after setColor, because setColor would otherwise restore full opacity.
                    paint.setAlpha(alpha);
                } else {
                    radius = baseRadius;
                    angle += 0.1f;
                }
                updatePosition();
                canvas.drawCircle(x, y, radius, paint);
            }
        }

        private void updatePosition() {
            // On the canvas y grows downward, so at angle PI/2 a dot sits straight below the
            // center.
            y = (float) (getBounds().centerY() + (orbitRadius * Math.sin(angle)));
            x = (float) (getBounds().centerX() + (orbitRadius * Math.cos(angle)));
        }

        private void initGeometry() {
            // Zero and -1 mark values that are not yet computed; reset restores them so the next
            // draw recomputes from the current bounds. Example: width 100 px and base radius 4 px
            // give (50 - 4) * 0.8 = 36.8.
            if (orbitRadius == 0) {
                orbitRadius = (getBounds().width() >> 1) - baseRadius;
                orbitRadius = orbitRadius * 8 / 10.0f;
            }
            // Spreads the dots evenly, 45 degrees apart for 8 dots, with dot 0 below the center.
            if (angle == -1) angle = Math.PI / 2 + (((Math.PI * 2) / count) * (double) index);
            if (orbitRadius > 0 && angle != -1) updatePosition();
        }

        void reset() {
            angle = -1;
            radius = baseRadius * 0.2f;
            expanded = false;
            orbitRadius = 0;
            alpha = 255;
        }
    }
}
