/*
 * Request for the "update/image" endpoint that carries one image file, assigned through a setter
 * that returns this request for chaining.
 */
package com.brasarix.ikan2.http.api;

import com.hjq.http.config.IRequestApi;

import java.io.File;

public final class UpdateImageApi implements IRequestApi {

    @Override
    public String getApi() {
        return "update/image";
    }

    /** 更新图片 */
    private File image;

    public UpdateImageApi setImage(File image) {
        this.image = image;
        return this;
    }
}
