/*
 * Holds the media files parsed from a VAST linear creative and picks the one whose size best fits
 * the current screen. getBestMediaFile reads the display through initializeScreenDimensions,
 * scores each file with calculateFitness, and caches the winner in mBestMediaFile so later calls
 * skip the work. The screen fields are shared state that must be filled before any score is
 * computed, which is why the scoring loop runs only after the initialization call.
 */
package com.tornerel.ads.exchange.inner.vast.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

public class MediaFiles {

    @SerializedName("MediaFile")
    private List<MediaFile> mediaFiles;

    /**
     * Cached pick; once non-null it is returned as is, even for another Context or after the list
     * is replaced.
     */
    private MediaFile mBestMediaFile;
    /**
     * Long side over short side, so it is at least 1 whatever the orientation.
     */
    private double mScreenAspectRatio;
    /**
     * Screen area in dp, truncated to int.
     */
    private int mScreenAreaDp;

    // 适合度计算权重
    private final double ASPECT_RATIO_WEIGHT = 70;
    private final double AREA_WEIGHT = 30;

    public List<MediaFile> getMediaFile() {
        return mediaFiles;
    }

    public void setMediaFile(List<MediaFile> mediaFile) {
        mediaFiles = mediaFile;
    }

    /**
     * 获取最适合的 MediaFile.
     * <p>
     * 根据 MediaFile 的尺寸以及当前屏幕的尺寸计算适合度,
     * 分别计算最终适合度 = |LN[宽高比/屏幕宽高比]| * (权重)70 + |LN[面积/屏幕面积]| * (权重)30 。
     * 如果计算值越小说明 MediaFile 的尺寸越符合当前屏幕, 越适合当前环境。
     * <p>
     * 主要计算步骤:
     * 1. 计算屏幕宽高比 和 屏幕面积.
     * 2. 获取 MediaFile 的适合度.
     * 3. 选取 MediaFile 列表里面最适合的.
     */
    public synchronized MediaFile getBestMediaFile(Context context) {
        // 计算过则直接返回
        if (mBestMediaFile != null) {
            return mBestMediaFile;
        }
        if (mediaFiles == null) {
            mBestMediaFile = null;
            return mBestMediaFile;
        }

        // 初始化 Screen 的宽高和面积
        initializeScreenDimensions(context);
        // Starting at infinity lets the first scorable file win; on ties the earlier file stays
        // because the test is strict less-than.
        double bestFitness = Double.POSITIVE_INFINITY;
        for (Iterator<MediaFile> iterator = mediaFiles.iterator(); iterator.hasNext();) {
            MediaFile file = iterator.next();
            if (file.getValue() == null) {
                // Files without a URL are removed from the list itself, so the caller's list
                // shrinks and the first-entry fallback below gets a file that has a URL.
                iterator.remove();
                continue;
            }
            Integer width = file.getWidth();
            Integer height = file.getHeight();
            // Missing or non-positive sizes are skipped because the log of zero or a negative
            // ratio is not finite.
            if (width == null || height == null || width <= 0 || height <= 0) continue;
            double fitness = calculateFitness(width, height);
            if (fitness < bestFitness) {
                mBestMediaFile = file;
                bestFitness = fitness;
            }
        }

        if (mBestMediaFile == null) {
            // Reached when no file had a usable size.
            mBestMediaFile = mediaFiles.get(0);
        }
        return mBestMediaFile;
    }

    /**
     * 计算 MediaFile 的适合度.
     */
    private double calculateFitness(int mediaFileWidth, int mediaFileHeight) {
        // Example: a 1080x1920 px screen at density 3 gives ratio 640/360 ≈ 1.78 and area 230400;
        // a 1280x720 file has the same ratio, so the first term is ln 1 = 0, and 921600/230400 = 4
        // gives |ln 4|·30 ≈ 41.6.
        double aspectRatio = ((double) mediaFileWidth / (double) mediaFileHeight);

        double fitnessAspectRatio = aspectRatio / mScreenAspectRatio;
        // The file's width times height is divided by the dp screen area with no density
        // conversion applied to the file.
        double fitnessArea = (double) (mediaFileWidth * mediaFileHeight) / mScreenAreaDp;
        // The absolute log scores a file twice too large the same as one half as large.
        return Math.abs(Math.log(fitnessAspectRatio)) * ASPECT_RATIO_WEIGHT
                + Math.abs(Math.log(fitnessArea)) * AREA_WEIGHT;
    }

    /**
     * 初始化屏幕的宽高和面积.
     */
    private void initializeScreenDimensions(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        float density = context.getResources().getDisplayMetrics().density;
        // A zero density would make the dp area undefined, so 1 is used instead.
        if (density <= 0) {
            density = 1;
        }
        // Ordering the sides keeps the ratio and area the same in both rotations.
        int shortSide = Math.min(screenWidth, screenHeight);
        int longSide = Math.max(screenWidth, screenHeight);
        mScreenAspectRatio = (double) longSide / shortSide;
        mScreenAreaDp = (int) (shortSide / density * (longSide / density));
    }
}
