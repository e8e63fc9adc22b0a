/*
 * Short view animations driven by ValueAnimator. One is a repeated text-colour fade that ends on a
 * given colour. The other is a brief pressed-state flash that is either started at once or
 * returned for the caller to start.
 */
package jp.co.welrito.pflashad.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

public class AnimationUtil {

    public static void updateAnimation(TextView view, int startColor, int oriColor) {
        // Fades from startColor to 0, which is fully transparent, over 500 ms. With repeatCount 2
        // it plays three times, about 1.5 s, before the end listener restores oriColor.
        ValueAnimator anim = ValueAnimator.ofArgb(startColor, 0);
        anim.setDuration(500);
        anim.setRepeatCount(2);
        anim.addUpdateListener(animation -> view.setTextColor((int) animation.getAnimatedValue()));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTextColor(oriColor);
            }
        });
        anim.start();
    }

    public static ValueAnimator getTapAnimation(final View targetView) {
        // The animated value is unused. The animator only holds the view pressed for two 50 ms
        // passes and then releases it.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 0);
        anim.setDuration(50);
        anim.setRepeatCount(1);
        anim.addUpdateListener(animation -> targetView.setPressed(true));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                targetView.setPressed(false);
            }
        });

        return anim;
    }

    public static void setTapAnimation(View v) {
        ValueAnimator anim = getTapAnimation(v);
        anim.start();
    }
}
