// Stand-in for ExoPlayer (not served by any registry): the constants the app uses.
package com.google.android.exoplayer2;

public final class C {
    public static final int USAGE_MEDIA = android.media.AudioAttributes.USAGE_MEDIA;
    public static final int CONTENT_TYPE_MOVIE = android.media.AudioAttributes.CONTENT_TYPE_MOVIE;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
