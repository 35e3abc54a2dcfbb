package com.bradeza;

// Tables that map enum constants to switch case numbers
final class EnumSwitchMapHolder {
    /**
     * Each table is indexed by a constant's ordinal and sized by values().length. A switch on that
     * enum reads its case number from here. This table is indexed by PlaylistMode.
     */
    static final int[] $SwitchMap$com$bradeza$gn = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$bradeza$gt;
    static final int[] $SwitchMap$com$bradeza$cj;
    static final int[] $SwitchMap$com$bradeza$go;

    static {
        // NoSuchFieldError is swallowed, so a constant missing at run time leaves its slot at 0.
        // That slot matches no case and takes the default branch.
        try {
            // Case numbers start at 1, which keeps 0 free for an unmapped constant.
            $SwitchMap$com$bradeza$gn[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$gn[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$bradeza$gt = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$bradeza$gt[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$gt[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$gt[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$bradeza$cj = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$bradeza$cj[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$cj[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$cj[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$cj[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$bradeza$go = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$bradeza$go[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$go[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bradeza$go[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
