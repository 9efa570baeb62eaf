/*
 * Static helpers that start bounce-in slides on views and load view animations tied to dialogs.
 * The slide helpers animate translationX or translationY from an offset back to 0 with a
 * BounceInterpolator over 2200 ms and start at once. The loader helpers only build and return an
 * Animation; the caller must start it.
 */
package com.ralvatro.Ascrecorder;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;

public class AnimationTools {
    /**
     * A positive pixelsOut starts the view below its place, for example 200 starts it 200 pixels
     * lower, and it bounces up to rest after delay milliseconds.
     */
    public static void makeAnimationButtonsBounceStartFromDown(View view, float pixelsOut, long delay) {
        BounceInterpolator interpolator = new BounceInterpolator();
        ObjectAnimator ObjAnim = ObjectAnimator.ofFloat(view, "translationY", pixelsOut, 0);
        ObjAnim.setInterpolator(interpolator);
        ObjAnim.setStartDelay(delay);
        ObjAnim.setDuration(2200).start();

    }

    public static void makeAnimationButtonsBounceStartFromUp(View view, float pixelsOut, long delay) {
        BounceInterpolator interpolator = new BounceInterpolator();
        // The offset is negated, so the same positive pixelsOut starts the view above its place.
        ObjectAnimator ObjAnim = ObjectAnimator.ofFloat(view, "translationY", pixelsOut * -1, 0);
        ObjAnim.setInterpolator(interpolator);
        ObjAnim.setStartDelay(delay);
        ObjAnim.setDuration(2200).start();
    }

    /**
     * Uses a fixed 100 pixel offset to the left and no start delay.
     */
    public static void makeAnimationButtonsBounceStartFromLeft(View view) {
        BounceInterpolator interpolator = new BounceInterpolator();
        ObjectAnimator ObjAnim = ObjectAnimator.ofFloat(view, "translationX", -100, 0);
        ObjAnim.setInterpolator(interpolator);
        ObjAnim.setDuration(2200).start();
    }

    public static void makeAnimationButtonsBounceStartFromRight(View view, float pixelsOut, long delay) {
        BounceInterpolator interpolator = new BounceInterpolator();
        ObjectAnimator ObjAnim = ObjectAnimator.ofFloat(view, "translationX", pixelsOut, 0);
        ObjAnim.setInterpolator(interpolator);
        ObjAnim.setStartDelay(delay);
        ObjAnim.setDuration(2200).start();
    }

    /**
     * The dialog is dismissed only from onAnimationEnd, so it stays open until the returned
     * animation has been started and has finished.
     */
    public static Animation makeAnimationScaleDown(Context c, final Dialog d) {

        Animation animScale = AnimationUtils.loadAnimation(c, R.anim.scaledown);
        animScale.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                d.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        return animScale;
    }

    /**
     * The listener does nothing; how the animation repeats comes from the R.anim.scaleinfinite
     * resource.
     */
    public static Animation makeAnimationScaleDownInfinite(Context c) {
        Animation animScale = AnimationUtils.loadAnimation(c, R.anim.scaleinfinite);
        animScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        return animScale;
    }
}
