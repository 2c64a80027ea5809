// Stand-in for OkGo (com.lzy.okgo, not served): does the HTTP work through OkHttp 3.14.9.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import okhttp3.ResponseBody;

/** Writes the answer's body to destFileDir/destFileName (folder created), reporting downloadProgress. */
public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response, Executor main) throws IOException {
        File dir = new File(destFileDir);
        dir.mkdirs();
        // The stub uses destFileName as given, so a null name throws here; OkGo instead takes a
        // name from the answer's headers or URL when none is given.
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        Progress progress = new Progress(body.contentLength());
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                report(progress.add(n, false), main);
            }
        }
        report(progress.add(0, true), main);
        return file;
    }

    private void report(Progress progress, Executor main) {
        if (progress != null) main.execute(() -> downloadProgress(progress));
    }
}
