/*
 * Builds a multipart/form-data POST whose text parts come from params and whose file parts come
 * from the FileInput list, each file part carrying its key, file name and content type. With no
 * files it uses PostRequest's request instead. The body goes onto the builder the base class
 * prepared with url and tag.
 */
package com.lannoro.lib.okhttp.request;

import android.support.v4.util.ArrayMap;

import com.lannoro.lib.okhttp.builder.PostFileBuilder;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * @description Post请求(附带文件)
 */
public final class PostFileRequest extends PostRequest {

    private List<PostFileBuilder.FileInput> files;

    public PostFileRequest(String url, Object tag, ArrayMap<String, String> params, List<PostFileBuilder.FileInput> files) {
        super(url, tag, params);
        this.files = files;
    }

    @Override
    protected Request buildRequest() {
        // A null or empty file list skips multipart entirely, so the parent's body is used.
        if (files == null || files.isEmpty()) return super.buildRequest();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        //添加键值对
        if (params != null) {
            // Text parts are written before file parts, in the map's iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        //添加附带文件
        for (PostFileBuilder.FileInput fileInput : files) {
            // RequestBody.create with a File reads the file when the body is written, not here; an
            // unparsable contentType gives a null MediaType.
            multipartBuilder.addFormDataPart(
                    fileInput.key,
                    fileInput.filename,
                    RequestBody.create(MediaType.parse(fileInput.contentType), fileInput.file));//body
        }
        RequestBody multipartBody = multipartBuilder.build();
        return builder.post(multipartBody).build();
    }

}
