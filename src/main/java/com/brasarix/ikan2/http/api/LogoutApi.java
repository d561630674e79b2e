/*
 * Request definition pointing at the "user/logout" endpoint, with no parameters.
 */
package com.brasarix.ikan2.http.api;

import com.hjq.http.config.IRequestApi;

public final class LogoutApi implements IRequestApi {

    @Override
    public String getApi() {
        return "user/logout";
    }
}
