/*
 * Each call builds a new client around its own connection pool. The scheme registry sends "http"
 * addresses through plain sockets on port 80 and "https" through the platform SSL socket factory
 * on port 443. The same params feed both the pool and the client, so the caller's timeouts apply
 * to each.
 */
package com.lordetra.business;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Builds the client HttpsDownLoad uses: plain HTTP on port 80 and HTTPS on 443 with the platform's
 * certificate and host name checks.
 */
public class ConnectionManager {

    public static HttpClient getNewHttpClient(HttpParams params) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe manager lets one client serve requests from several pool threads at
        // once.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(manager, params);
    }
}
