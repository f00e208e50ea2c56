// Stand-in for ExoPlayer (not served by any registry): audio attributes and their builder.
package com.google.android.exoplayer2.audio;

/**
 * An unset usage builds as 0 here, whereas ExoPlayer's builder starts it at USAGE_MEDIA.
 */
public final class AudioAttributes {
    public final int usage;
    public final int contentType;

    private AudioAttributes(int usage, int contentType) {
        this.usage = usage;
        this.contentType = contentType;
    }

    public static final class Builder {
        private int usage;
        private int contentType;

        public Builder setUsage(int usage) {
            this.usage = usage;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes(usage, contentType);
        }
    }
}
