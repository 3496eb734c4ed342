// Stand-in for ExoPlayer 2's ExtractorMediaSource (progressive media): the stand-in player opens
// the media URI itself.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Returns a plain MediaSource, not an ExtractorMediaSource as ExoPlayer does.
         */
        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(uri, dataSourceFactory);
        }
    }
}
