// Stand-in for ExoPlayer (not served by any registry): media sources played one after another.
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.List;

public class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> mediaSources = new ArrayList<>();

    public void addMediaSource(MediaSource mediaSource) {
        mediaSources.add(mediaSource);
    }
}
