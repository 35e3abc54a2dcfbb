/*
 * Scrolls the view back to the owner's saved vertical offset, with x fixed at 0. The info
 * callbacks reset that offset to 0, so new info opens at the top.
 */
package com.bradeza;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio44801 owner;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio44801 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
    }
}
