// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory: its data sources make an HTTP(S) GET
// with the factory's user agent and default request properties.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;
    private final RequestProperties defaultRequestProperties = new RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    public RequestProperties getDefaultRequestProperties() {
        return defaultRequestProperties;
    }

    /** The data source keeps the request properties as they are now. */
    @Override
    public DataSource createDataSource() {
        // ExoPlayer's HTTP data source reads its factory's request properties at each open, so
        // later changes still apply; this snapshot ignores them.
        return new HttpSource(userAgent, defaultRequestProperties.snapshot());
    }

    /** Header names and values sent with every request of this factory's data sources. */
    public static final class RequestProperties {
        private final Map<String, String> properties = new LinkedHashMap<>();

        public synchronized void set(String name, String value) {
            properties.put(name, value);
        }

        synchronized Map<String, String> snapshot() {
            return new LinkedHashMap<>(properties);
        }
    }

    private static final class HttpSource implements DataSource {
        private final String userAgent;
        private final Map<String, String> requestProperties;

        HttpSource(String userAgent, Map<String, String> requestProperties) {
            this.userAgent = userAgent;
            this.requestProperties = requestProperties;
        }

        @Override
        public InputStream open(Uri uri) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                connection.disconnect();
                // ExoPlayer throws InvalidResponseCodeException, which carries the code and
                // headers; this stub throws a plain IOException.
                throw new IOException("HTTP " + code + " for " + uri);
            }
            return connection.getInputStream();
        }
    }
}
