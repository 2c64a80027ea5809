// Stand-in for OkGo (com.lzy.okgo, not served): does the HTTP work through OkHttp 3.14.9.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Request parameters: plain values and files, in the order they were put. */
public class HttpParams {
    public final LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<File>> fileParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, int value) {
        urlParams.put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        fileParams.put(key, files);
    }

    public void addFileParams(String key, List<File> files) {
        List<File> list = fileParams.get(key);
        if (list == null) fileParams.put(key, list = new ArrayList<>());
        list.addAll(files);
    }

    @Override
    public String toString() {
        return urlParams.toString() + fileParams.toString();
    }
}
