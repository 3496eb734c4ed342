// Stand-in for ExoPlayer 2's HlsMediaSource: the stand-in player opens the playlist URI (it reads
// no segments).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource {
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Returns a plain MediaSource rather than an HlsMediaSource.
         */
        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(uri, dataSourceFactory);
        }
    }
}
