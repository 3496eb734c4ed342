// Stand-in for ExoPlayer 2's MediaSource: a URI and the data source factory the stand-in player
// opens it through. Every source factory makes one.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A concrete class here; in ExoPlayer, MediaSource is an interface.
 */
public final class MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public MediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }
}
