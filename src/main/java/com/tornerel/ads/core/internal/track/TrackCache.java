/*
 * Saves tracking URLs that could not be sent, one file per URL, in a directory under the app's
 * files dir, and reads them back for resending. Writes and deletes run on a cached thread pool,
 * while loadCachedTracks reads on the caller's thread. The file-name prefix records whether the
 * stored string is a full URL or a path. A single instance is created lazily from the TorneRelAds
 * default context.
 */
package com.tornerel.ads.core.internal.track;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.internal.utils.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackCache {
    private static TrackCache instance;
    private final String tag = "TrackerCache";
    private Context context;
    private final String cacheDirName = "adsdk_track_cache";
    private final String trackPrefix = "track_";
    private final String domainPrefix = "domain_track_";
    private File cacheDir;
    private ExecutorService executor;

    /**
     * Creates the cache directory if absent before any read or write uses it.
     */
    private TrackCache() {
        context = TorneRelAds.getDefault().getContext().getApplicationContext();
        String dirPath = getCacheDirPath();
        cacheDir = new File(dirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Double-checked locking, so concurrent first calls build one instance.
     */
    public static TrackCache getInstance() {
        if (instance == null) {
            synchronized (TrackCache.class) {
                if (instance == null) {
                    instance = new TrackCache();
                }
            }
        }
        return instance;
    }

    private String getCacheDirPath() {
        return context.getFilesDir().getAbsolutePath()
                .concat(File.separator)
                .concat(cacheDirName);
    }

    private void logCache(String log) {
    }

    /**
     * One cached entry: fileName is kept for deletion and isDomain is read back from the prefix.
     */
    static class CachedTrack {
        String fileName;
        String url;
        boolean isDomain;
    }

    List<CachedTrack> loadCachedTracks() {
        File[] files = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                logCache("accept, " + dir.getAbsolutePath() + ", name: " + name);
                // Both prefixes are needed, since "domain_track_" does not start with "track_".
                return name.startsWith(trackPrefix) || name.startsWith(domainPrefix);
            }
        });

        List<CachedTrack> cachedTracks = new ArrayList<>();
        for (File file : files) {
            String url = FileUtil.readFile(file);
            // Files with empty content are skipped and left on disk.
            if (!TextUtils.isEmpty(url)) {
                CachedTrack cachedTrack = new CachedTrack();
                cachedTrack.fileName = file.getName();
                cachedTrack.url = url;
                cachedTrack.isDomain = isDomainTrack(cachedTrack.fileName);
                cachedTracks.add(cachedTrack);
            }
        }
        return cachedTracks;
    }

    /**
     * Empty URLs are dropped; the write runs in the background and any exception is printed, not
     * thrown.
     */
    void cacheTrack(final String url, final boolean isDomain) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    logCache("cacheTrack: " + url);
                    String fileName = buildFileName(url, isDomain);
                    FileUtil.writeFile(url, cacheDir, fileName, false);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletion runs in the background; a file that is already gone is skipped.
     */
    void removeTrack(final CachedTrack cachedTrack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    logCache("removeTrack: ".concat(cachedTrack.fileName));
                    File cachedFile = new File(cacheDir, cachedTrack.fileName);
                    if (cachedFile.exists()) {
                        boolean isSuccess = cachedFile.delete();
                        logCache("removeTrack Result: " + isSuccess);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String buildFileName(String url, boolean isDomain) {
        // 格式：(domain_)track_urlHashCode_timestamp
        StringBuilder sb = new StringBuilder();
        sb.append(isDomain ? domainPrefix : trackPrefix);
        // The hash plus the write time in ms keeps names apart, so the same URL cached twice gives
        // two files, and each is resent.
        sb.append(url.hashCode());
        sb.append("_");
        sb.append(System.currentTimeMillis());
        String fileName = sb.toString();
        logCache("getTrackFileName: " + fileName);
        return fileName;
    }

    /**
     * Recovers the flag stored by buildFileName from the name prefix.
     */
    private boolean isDomainTrack(String fileName) {
        return fileName.startsWith(domainPrefix);
    }
}
