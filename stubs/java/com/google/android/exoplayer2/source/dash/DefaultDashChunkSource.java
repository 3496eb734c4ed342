// Stand-in for ExoPlayer 2's DefaultDashChunkSource: only its Factory, handed to
// DashMediaSource.Factory; the stand-in player loads no chunks.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
    private DefaultDashChunkSource() {
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
