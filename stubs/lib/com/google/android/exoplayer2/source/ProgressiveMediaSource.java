// Stand-in for ExoPlayer (not served by any registry): a medium at a uri, and its factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class ProgressiveMediaSource implements MediaSource {
    public final Uri uri;
    public final Object tag;

    private ProgressiveMediaSource(Uri uri, Object tag) {
        this.uri = uri;
        this.tag = tag;
    }

    public static final class Factory {
        private final DefaultHttpDataSourceFactory dataSourceFactory;
        private Object tag;

        public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Records only uri and tag; ExoPlayer's source would load the medium through the data
         * source factory.
         */
        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri, tag);
        }
    }
}
