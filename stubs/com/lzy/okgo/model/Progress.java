// Stand-in for OkGo (com.lzy.okgo, not served): does the HTTP work through OkHttp 3.14.9.
package com.lzy.okgo.model;

/** Transfer progress; speed is the average in bytes per second. totalSize is -1 while unknown. */
public class Progress {
    public long currentSize;
    public long totalSize;
    public float fraction;
    public long speed;

    private final long startMs = System.currentTimeMillis();
    private long lastMs = startMs;
    private long reportedSize = -1;

    public Progress(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Counts bytes moved; returns a copy to report when one is due (every 100 ms, when all is moved,
     * or at the end), else null.
     */
    public synchronized Progress add(long count, boolean end) {
        currentSize += count;
        long now = System.currentTimeMillis();
        if (end && totalSize < 0) totalSize = currentSize;
        if (currentSize == reportedSize || !(end || currentSize == totalSize || now - lastMs >= 100)) return null;
        lastMs = now;
        reportedSize = currentSize;
        Progress copy = new Progress(totalSize);
        copy.currentSize = currentSize;
        copy.fraction = totalSize > 0 ? (float) currentSize / totalSize : (totalSize == 0 ? 1f : 0f);
        copy.speed = currentSize * 1000 / Math.max(1, now - startMs);
        return copy;
    }
}
