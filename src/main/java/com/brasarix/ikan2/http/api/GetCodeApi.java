/*
 * Request for the "code/get" endpoint that carries a phone number, set through a chained setter
 * that returns this instance.
 */
package com.brasarix.ikan2.http.api;

import com.hjq.http.config.IRequestApi;

public final class GetCodeApi implements IRequestApi {

    @Override
    public String getApi() {
        return "code/get";
    }

    private String phone;

    public GetCodeApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }



}
