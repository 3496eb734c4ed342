// Stand-in for ExoPlayer 2's DefaultDataSourceFactory: http(s) URIs through an HTTP GET with the
// user agent, file URIs (or bare paths) from the file system, other URIs (content:,
// android.resource:) through the context's ContentResolver.
package com.google.android.exoplayer2.upstream;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        final DataSource httpSource = new DefaultHttpDataSourceFactory(userAgent).createDataSource();
        final ContentResolver resolver = context.getContentResolver();
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return httpSource.open(uri);
                }
                // What the resolver would do for a file URI; a bare path is a file too.
                if (scheme == null || "file".equalsIgnoreCase(scheme)) {
                    return new FileInputStream(uri.getPath());
                }
                // ExoPlayer's DefaultDataSource reads asset and rawresource URIs itself; here they
                // reach the ContentResolver like any other scheme.
                InputStream in = resolver.openInputStream(uri);
                if (in == null) {
                    throw new FileNotFoundException("Nothing at " + uri);
                }
                return in;
            }
        };
    }
}
