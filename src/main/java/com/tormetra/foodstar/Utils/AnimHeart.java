/*
 * Plays a heart pop on an image view: it makes the view visible, grows it from 10% to full size,
 * holds it, shrinks it to nothing and then hides it. The overload for home list rows passes the
 * row's heart view to the same path.
 */
package com.tormetra.foodstar.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter;

public class AnimHeart {


    /**
     * Slows the growth as it nears full size; the shrink uses the accelerating one to speed up
     * toward zero.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();


    public static void heart(ViewHolderAdapter.ViewHolderHome vh){
        heart(vh.homeHeart);
    }

    public static void heart(final ImageView iv){

        iv.setVisibility(View.VISIBLE);

        // Starting at the animators' first value keeps the view from flashing at full size before
        // the set begins.
        iv.setScaleY(0.1f);
        iv.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(iv, "scaleY", 0.1f, 1f);
        scaleUpY.setDuration(300);
        scaleUpY.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(iv, "scaleX", 0.1f, 1f);
        scaleUpX.setDuration(300);
        scaleUpX.setInterpolator(DECCELERATE_INTERPOLATOR);


        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 0f);
        scaleDownY.setDuration(200);
        scaleDownY.setInterpolator(ACCELERATE_INTERPOLATOR);

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 0f);
        scaleDownX.setDuration(200);
        scaleDownX.setInterpolator(ACCELERATE_INTERPOLATOR);


        animatorSet.playTogether(scaleUpY, scaleUpX);
        // The shrink waits for both the 550 ms delay and the end of scaleUpY, so growth runs 0–300
        // ms and shrink runs 550–750 ms.
        animatorSet.play(scaleDownY).with(scaleDownX).after(550).after(scaleUpY);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when the whole set finishes, about 750 ms after start, so the view stays
                // gone until the next call.
                stopHeart(iv);

            }
        });
        animatorSet.start();

    }

    private static void stopHeart(ImageView iv) {

        iv.setVisibility(View.GONE);
    }
}
