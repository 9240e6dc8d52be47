/*
 * Collects file parts for a multipart POST, each with a form key, a file name and a content type.
 * build hands them, together with the inherited url, tag and params, to a PostFileRequest. addFile
 * and addImage return the builder so calls can be chained; addFile marks the content as a binary
 * stream, addImage as PNG.
 */
package com.lannoro.lib.okhttp.builder;

import com.lannoro.lib.okhttp.request.HttpRequest;
import com.lannoro.lib.okhttp.request.PostFileRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PostFileBuilder extends PostBuilder {

    private static final String IMAGE_TYPE = "image/png";
    private static final String STREAM_TYPE = "application/octet-stream";

    /**
     * Keeps insertion order and allows duplicate keys; PostFileRequest writes the parts in this
     * order.
     */
    private List<FileInput> files = new ArrayList<>();

    @Override
    public HttpRequest build() {
        // If no file was added, PostFileRequest falls back to the plain POST request built by its
        // parent.
        return new PostFileRequest(url, tag, params, files).build();
    }

    public PostFileBuilder addFile(String key, String filename, File file) {
        files.add(new FileInput(key, filename, file));
        return this;
    }

    public PostFileBuilder addImage(String key, String filename, File file) {
        files.add(new FileInput(key, filename, file, IMAGE_TYPE));
        return this;
    }

    /**
     * Public fields are read directly by PostFileRequest; the three-argument constructor defaults
     * contentType to application/octet-stream.
     */
    public static class FileInput {
        public String key;
        public String filename;
        public File file;
        public String contentType;

        public FileInput(String name, String filename, File file) {
            this(name, filename, file, STREAM_TYPE);
        }

        public FileInput(String name, String filename, File file, String contentType) {
            this.key = name;
            this.filename = filename;
            this.file = file;
            this.contentType = contentType;
        }
    }
}
