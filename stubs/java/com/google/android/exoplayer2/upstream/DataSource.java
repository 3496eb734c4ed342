// Stand-in for ExoPlayer 2's DataSource: what the stand-in player reads a source's URI through.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    /** Opens the URI for reading; called on the player's worker thread. */
    InputStream open(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
