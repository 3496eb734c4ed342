// Stand-in for ExoPlayer 2's RTMP extension RtmpDataSourceFactory: there is no RTMP reader here,
// so opening fails and the player reports onPlayerError.
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

public final class RtmpDataSourceFactory implements DataSource.Factory {
    public RtmpDataSourceFactory() {
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                throw new IOException("No RTMP reader here: " + uri);
            }
        };
    }
}
