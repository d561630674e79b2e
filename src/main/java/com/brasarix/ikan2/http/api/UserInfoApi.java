/*
 * Request definition for the "user/info" endpoint, with an empty nested Bean class.
 */
package com.brasarix.ikan2.http.api;

import com.hjq.http.config.IRequestApi;

public final class UserInfoApi implements IRequestApi {

    @Override
    public String getApi() {
        return "user/info";
    }

    public final class Bean {

    }
}
