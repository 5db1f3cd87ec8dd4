/*
 * Coin-rain view. A list of Flake positions, in units relative to the view, is moved by an
 * endlessly repeating ValueAnimator: every frame, each coin moves by its speed times the elapsed
 * seconds, and the view redraws. addFlakes starts the animator on first use. pause and resume
 * reset the clock so a paused gap does not make coins jump, and stop clears everything.
 */
package baseframe.core.custom.red;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.kaopudian.spbike.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 红包金币雨：金币从顶部落下，落到底部再从顶部落下，直到stop
 */
public class FlakeView extends View {

    /**
     * 一枚金币：横向位置是宽度的比例，下落速度是每秒落下的高度比例
     */
    private static class Flake {
        /**
         * x and y are fractions from 0 to 1 of the view's width and height, and speed is a
         * fraction of the height per second.
         */
        float x, y, speed;
    }

    private final List<Flake> flakes = new ArrayList<>();
    private final Random random = new Random();
    private final Bitmap coin;
    /**
     * The animated value from 0 to 1 is never read; the animator only supplies the per-frame
     * callbacks.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    private long prevTime;

    public FlakeView(Context context) {
        super(context);
        coin = BitmapFactory.decodeResource(getResources(), R.mipmap.red_coin);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // Real elapsed time drives the movement, not the animated fraction. For example,
                // speed 0.5 over a 16 ms frame moves y by 0.008.
                float secs = (now - prevTime) / 1000f;
                prevTime = now;
                for (Flake flake : flakes) {
                    flake.y += flake.speed * secs;
                    // Once past the bottom (y > 1), a coin restarts at y = 0, where onDraw places
                    // it just above the top edge.
                    if (flake.y > 1)
                        flake.y = 0;
                }
                invalidate();
            }
        });
    }

    /**
     * 加入quantity枚金币，从顶部开始落下
     */
    public void addFlakes(int quantity) {
        for (int i = 0; i < quantity; i++) {
            Flake flake = new Flake();
            flake.x = random.nextFloat();
            // Speeds fall between 0.3 and 0.8, so a coin takes about 1.25 to 3.3 seconds to cross
            // the view.
            flake.speed = 0.3f + random.nextFloat() * 0.5f;
            flakes.add(flake);
        }
        // Only the first batch starts the animator, and later batches join the running loop.
        // prevTime is set just before start, so the first frame does not count the time since
        // construction.
        if (!animator.isStarted()) {
            prevTime = System.currentTimeMillis();
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Flake flake : flakes) {
            // The x position spans the width minus the coin width, so the coin stays horizontally
            // inside the view. Subtracting the coin height puts the coin's bottom edge at y, so at
            // y = 0 the coin is just out of sight above.
            canvas.drawBitmap(coin, flake.x * (getWidth() - coin.getWidth()), flake.y * getHeight() - coin.getHeight(), null);
        }
    }

    public void pause() {
        animator.pause();
    }

    public void resume() {
        // prevTime is reset so the first frame after resume moves coins by one frame's worth, not
        // by the whole paused time.
        prevTime = System.currentTimeMillis();
        animator.resume();
    }

    /**
     * 停止下落并清掉所有金币
     */
    public void stop() {
        // After cancel, isStarted is false, so a later addFlakes starts the loop again.
        animator.cancel();
        flakes.clear();
        invalidate();
    }
}
