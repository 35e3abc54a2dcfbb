/*
 * Runnable that starts the stored animation on a view, holding the view only weakly so this object
 * alone does not keep it from being collected.
 */
package com.bradeza;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = this.viewRef.get();
        // Skips when the view was collected, no animation was given, or the view is GONE; an
        // INVISIBLE view is still animated.
        if ((view==null)||(animation==null)||(view.getVisibility()==View.GONE)) {
            return;
        }
        view.startAnimation(animation);
    }
}
