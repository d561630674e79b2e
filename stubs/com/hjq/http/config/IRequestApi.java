/* Stand-in for the EasyHttp library (com.hjq.http), which no registry serves: only the request-path contract the app's api classes implement. */
package com.hjq.http.config;

/**
 * A request whose path, relative to the configured server address, is given by {@link #getApi()}.
 */
public interface IRequestApi {

    /** The request path. */
    String getApi();
}
