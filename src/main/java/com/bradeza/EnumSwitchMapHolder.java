/*
 * Holds four lookup tables, one per enum, each mapping a constant's ordinal to a case number
 * starting at 1. The static block fills them in textual order, after the PlaylistMode table's
 * field initializer has already allocated that table.
 */
package com.bradeza;

// Tables that map enum constants to switch case numbers
final class EnumSwitchMapHolder {
    /**
     * Each table is indexed by a constant's ordinal and sized by values().length. A switch on that
     * enum reads its case number from here. This table is indexed by PlaylistMode.
     */
    static final int[] $SwitchMap$com$bradeza$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$bradeza$PlaylistStatus;
    static final int[] $SwitchMap$com$bradeza$PlaybackState;
    static final int[] $SwitchMap$com$bradeza$RepeatMode;

    static {
        // Each store sits in its own try. A NoSuchFieldError for a constant absent at run time
        // then skips only that entry and leaves it 0, a number no case here uses, while the rest
        // of the class still initializes.
        try {
            $SwitchMap$com$bradeza$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Arrays are sized by values().length, so every ordinal has a slot. For example,
        // PlaylistStatus.ERROR_EXPANDING maps to 3, and any constant not listed stays 0.
        $SwitchMap$com$bradeza$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$bradeza$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$bradeza$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$bradeza$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$bradeza$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$bradeza$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
