// Stand-in for ExoPlayer 2's MediaSource: a URI and the data source factory the stand-in player
// opens it through.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {
    Uri getUri();

    DataSource.Factory getDataSourceFactory();
}
