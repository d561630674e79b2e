/*
 * Request definition whose endpoint path is empty and whose nested Bean class has no fields.
 */
package com.brasarix.ikan2.http.api;

import com.hjq.http.config.IRequestApi;

public final class CopyApi implements IRequestApi {

    @Override
    public String getApi() {
        return "";
    }

    public static final class Bean {
    }
}
