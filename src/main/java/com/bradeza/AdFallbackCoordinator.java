/*
 * Fans each Activity lifecycle call (resume, pause, destroy) out to every ad network field that is
 * not null, in one fixed order, while refreshAll and clearAll do nothing. As a FallbackListener it
 * keeps a static cursor: resetFallbackIndex sets it to 0, and showNextFallback advances it, scans
 * from there up to maxFallbackIndex for a network, marks any network it picks as a fallback
 * reporting to this coordinator, and displays it in the child view matching that network's view
 * id. All fields are static, so every instance shares the same networks and cursor.
 */
package com.bradeza;

import android.app.Activity;
import android.view.View;

/**
 * Lightweight listener for ad fallback management
 */
public final class AdFallbackCoordinator implements FallbackListener {
    /**
     * Networks start null, and each lifecycle method skips a null field. A network only receives
     * calls once something has created it, as showNextFallback does lazily for leadBoltNetwork.
     */
    private static FirstAdNetwork firstNetwork;
    private static SecondAdNetwork secondNetwork;
    private static ThirdAdNetwork thirdNetwork;
    private static FourthAdNetwork fourthNetwork;
    private static FifthAdNetwork fifthNetwork;
    private static LeadBoltNetwork leadBoltNetwork;
    private static SeventhAdNetwork seventhNetwork;
    private static EighthAdNetwork eighthNetwork;
    private static NinthAdNetwork ninthNetwork;
    private static NullAdNetwork nullNetwork;
    private static EleventhAdNetwork eleventhNetwork;
    private static TwelfthAdNetwork twelfthNetwork;
    private static ThirteenthAdNetwork thirteenthNetwork;

    /**
     * Static, so it is shared by every coordinator instance. It starts at 0, and showNextFallback
     * raises it before scanning, so the first scan after a reset begins at 1.
     */
    private static int currentFallbackIndex;
    private static final boolean skipNetworks = false;
    private static final boolean debugLogging = false;

    private static int firstSlot = -1;
    private static int secondSlot = -1;
    private static int thirdSlot = -1;
    private static int fourthSlot = -1;
    private static int fifthSlot = -1;
    private static int sixthSlot = 0;
    private static int seventhSlot = -1;
    private static int eighthSlot = -1;
    private static int ninthSlot = -1;
    private static int tenthSlot = -1;
    private static int eleventhSlot = -1;
    private static int twelfthSlot = -1;
    private static int thirteenthSlot = -1;
    private static int fourteenthSlot = -1;
    private static int fifteenthSlot = -1;
    private static int sixteenthSlot = -1;
    private static int seventeenthSlot = -1;
    private static int eighteenthSlot = -1;
    private static int nineteenthSlot = -1;
    private static int twentiethSlot = -1;
    private static int twentyFirstSlot = -1;
    private static int twentySecondSlot = -1;
    private static int twentyThirdSlot = -1;
    private static int twentyFourthSlot = -1;
    private static int twentyFifthSlot = -1;
    private static int twentySixthSlot = -1;

    private static boolean fallbackFlag;
    private static final int maxFallbackIndex;

    static {
        // With skipNetworks false this is Math.max(0, 7) = 7; with it true, Math.max(1, 7) is
        // still 7.
        maxFallbackIndex = Math.max(skipNetworks ? 1 : 0, 7);
    }

    /**
     * Calls go out in declaration order, and the Activity is passed unchanged to each network.
     */
    static void resumeAll(Activity activity) {
        if (firstNetwork != null)  firstNetwork.onResume(activity);
        if (secondNetwork != null)  secondNetwork.onResume(activity);
        if (thirdNetwork != null)  thirdNetwork.onResume(activity);
        if (fourthNetwork != null)  fourthNetwork.onResume(activity);
        if (fifthNetwork != null)  fifthNetwork.onResume(activity);
        if (leadBoltNetwork != null)  leadBoltNetwork.onResume(activity);
        if (seventhNetwork != null)  seventhNetwork.onResume(activity);
        if (eighthNetwork != null)  eighthNetwork.onResume(activity);
        if (ninthNetwork != null)  ninthNetwork.onResume(activity);
        if (nullNetwork != null) nullNetwork.onResume(activity);
        if (eleventhNetwork != null) eleventhNetwork.onResume(activity);
        if (twelfthNetwork != null) twelfthNetwork.onResume(activity);
        if (thirteenthNetwork != null) thirteenthNetwork.onResume(activity);
    }

    static void refreshAll() {
    }

    static void pauseAll(Activity activity) {
        if (firstNetwork != null)  firstNetwork.onPause(activity);
        if (secondNetwork != null)  secondNetwork.onPause(activity);
        if (thirdNetwork != null)  thirdNetwork.onPause(activity);
        if (fourthNetwork != null)  fourthNetwork.onPause(activity);
        if (fifthNetwork != null)  fifthNetwork.onPause(activity);
        if (leadBoltNetwork != null)  leadBoltNetwork.onPause(activity);
        if (seventhNetwork != null)  seventhNetwork.onPause(activity);
        if (eighthNetwork != null)  eighthNetwork.onPause(activity);
        if (ninthNetwork != null)  ninthNetwork.onPause(activity);
        if (nullNetwork != null) nullNetwork.onPause(activity);
        if (eleventhNetwork != null) eleventhNetwork.onPause(activity);
        if (twelfthNetwork != null) twelfthNetwork.onPause(activity);
        if (thirteenthNetwork != null) thirteenthNetwork.onPause(activity);
    }

    static void clearAll() {
    }

    /**
     * The fields keep their references after onDestroy; nothing here sets them back to null.
     */
    static void destroyAll(Activity activity) {
        if (firstNetwork != null)  firstNetwork.onDestroy(activity);
        if (secondNetwork != null)  secondNetwork.onDestroy(activity);
        if (thirdNetwork != null)  thirdNetwork.onDestroy(activity);
        if (fourthNetwork != null)  fourthNetwork.onDestroy(activity);
        if (fifthNetwork != null)  fifthNetwork.onDestroy(activity);
        if (leadBoltNetwork != null)  leadBoltNetwork.onDestroy(activity);
        if (seventhNetwork != null)  seventhNetwork.onDestroy(activity);
        if (eighthNetwork != null)  eighthNetwork.onDestroy(activity);
        if (ninthNetwork != null)  ninthNetwork.onDestroy(activity);
        if (nullNetwork != null) nullNetwork.onDestroy(activity);
        if (eleventhNetwork != null) eleventhNetwork.onDestroy(activity);
        if (twelfthNetwork != null) twelfthNetwork.onDestroy(activity);
        if (thirteenthNetwork != null) thirteenthNetwork.onDestroy(activity);
    }

    /**
     * Resets the fallback index to the start.
     */
    @Override
    public final void resetFallbackIndex() {
        currentFallbackIndex = 0;
    }

    /**
     * Picks the next fallback network and shows it inside the given view.
     */
    @Override
    public final void showNextFallback(View view) {
        // A null view returns before the cursor moves, so the call leaves the index unchanged.
        if (view == null) {
            return;
        }

        AdNetwork adNetwork = null;

        // Advancing first means repeated calls never rescan from the same index. For example,
        // after a reset the calls scan from 1, then from 2, and so on; the eighth call starts at
        // 8, which is above maxFallbackIndex of 7, so the loop body does not run and nothing is
        // shown.
        currentFallbackIndex++;
        for (int index = currentFallbackIndex; index <= maxFallbackIndex; index++) {
            // Only LeadBolt can be chosen, and only when enabled
            if (skipNetworks && index == -1) {
                // Created on first pick and kept in the static field for later calls.
                if (leadBoltNetwork == null) leadBoltNetwork = new LeadBoltNetwork();
                adNetwork = leadBoltNetwork;
                break;
            }
        }

        // This runs before display, so the network already holds this coordinator as its
        // fallbackListener and has isFallback set when display runs.
        if (adNetwork != null) {
            adNetwork.fallbackListener = this;
            adNetwork.isFallback = true;
        }
        if (adNetwork != null) {
            // The ad view is looked up by the network's own view id inside the given view. If none
            // is found, display is not called, and the cursor stays advanced.
            View adView = Views.find(view, adNetwork.getViewId());
            if (adView != null) {
                adNetwork.display(adView);
            }
        }
    }
}
