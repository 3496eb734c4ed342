// Stand-in for ExoPlayer 2's DashMediaSource: the stand-in player opens the manifest URI through
// the manifest data source factory (it reads no chunks).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource {
    public static final class Factory {
        private final DataSource.Factory manifestDataSourceFactory;

        /**
         * The chunk source factory is ignored here; ExoPlayer loads segments through it.
         */
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(uri, manifestDataSourceFactory);
        }
    }
}
