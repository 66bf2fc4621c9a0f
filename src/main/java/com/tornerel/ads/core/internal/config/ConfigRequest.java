/*
 * Fetches, caches and serves two kinds of remote configuration: one global config and one config
 * per ad unit. Each public request runs on a thread pool and first compares the last request time,
 * kept in shared preferences, with the global config's valid period. Inside that period it answers
 * from the encoded copy in the app's files directory. Otherwise it builds a query URL and goes
 * through requestJson, whose envelope yields an encoded "data" string that is decoded with the app
 * id, parsed and passed to the callback, then saved to disk with a new timestamp. The global
 * config is also kept in memory, and its base URL and valid period drive the ad-unit requests.
 */
package com.tornerel.ads.core.internal.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.GlobalConfig;
import com.tornerel.ads.core.internal.config.http.HttpRequest;
import com.tornerel.ads.core.internal.utils.AppVersionUtil;
import com.tornerel.ads.core.internal.utils.DataDecoder;
import com.tornerel.ads.core.internal.utils.FileUtil;
import com.tornerel.ads.core.internal.utils.NetworkUtil;
import com.tornerel.ads.core.internal.utils.SpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRequest {

    /**
     * Preferences file that holds the millisecond timestamps of the last request, one for the
     * global config and one per ad unit.
     */
    private final String prefsName = "shared_pref_adsdk_hidden_config";
    private final String globalRequestTimeKey = "adglobal_request_time";
    /**
     * Each ad unit gets its own timestamp key; id "abc" gives "adunit_request_time_abc".
     */
    private final String adUnitRequestTimeFormat = "adunit_request_time_%s";
    /**
     * Both getGlobalPath and saveGlobalToLocal build from this name, so reads and writes reach the
     * same file.
     */
    private final String globalFileName = "adsdk_hidden_global.txt";
    /**
     * Work runs on pool threads, so callbacks in the cached and offline paths fire on a pool
     * thread rather than on the caller's thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Set by a fresh local read, a successful download or the offline fallback; getGlobal returns
     * it before touching disk.
     */
    private GlobalConfig globalConfig;

    private static volatile ConfigRequest instance;

    private ConfigRequest() {}

    /**
     * Id "abc" gives "adsdk_hidden_adunit_abc.txt"; getAdUnitPath and saveAdUnitToLocal both use
     * this name.
     */
    private String getAdUnitFileName(String adUnitId) {
        return String.format("adsdk_hidden_adunit_%s.txt", adUnitId);
    }

    /**
     * Lazy singleton with a double check; instance is volatile, so no thread sees it half built.
     */
    public static ConfigRequest getInstance() {
        if (instance == null) {
            synchronized (ConfigRequest.class) {
                if (instance == null) {
                    instance = new ConfigRequest();
                }
            }
        }
        return instance;
    }


    /**
     * Returns at once. The callback gets the local config while it is fresh, or otherwise whatever
     * doRequestGlobal produces, which can be null.
     */
    public void requestGlobal(final Context context, final GlobalCallback callback) {
        LogUtil.d("ConfigRequest", "requestGlobal");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                GlobalConfig localGlobal = getLocalGlobal(context);
                if (localGlobal != null) {
                    LogUtil.d("ConfigRequest", "Has Local Global");
                    // With no saved time this reads 0, so the interval equals the current epoch
                    // time and the config counts as expired unless its period is larger.
                    long lastTime = getLastRequestTime(context, globalRequestTimeKey);
                    long current = System.currentTimeMillis();
                    log("LastTime: " + lastTime + "ms, CurrentTime: " + current + "ms");
                    long timeInterval = current - lastTime;
                    log("TimeInterval: " + timeInterval + "ms, ValidPeriod: " + localGlobal.getValidPeriod() + "ms");

                    // The comparison is strict: last 1,000 ms, now 61,000 ms and period 60,000
                    // give an interval of 60,000, which is not less, so a request follows.
                    if (timeInterval < localGlobal.getValidPeriod()) {
                        LogUtil.d("ConfigRequest", "Global Is Valid, Finish");
                        globalConfig = localGlobal;
                        if (callback != null) {
                            callback.onFinish(localGlobal);
                        }
                        return;
                    } else {
                        LogUtil.d("ConfigRequest", "Global Is Expired, Need Request");
                    }
                } else {
                    LogUtil.d("ConfigRequest", "Don't Has Local Global, Need Request");
                }

                // The expired or absent local config is passed on so the offline branch can still
                // answer with it.
                doRequestGlobal(context, localGlobal, callback);
            }
        });
    }

    private void doRequestGlobal(Context context, GlobalConfig localGlobal, GlobalCallback callback) {
        LogUtil.d("ConfigRequest", "doRequestGlobal");
        if (NetworkUtil.isNetworkConnected(context)) {
            LogUtil.d("ConfigRequest", "Network Is Connected");
            // getGlobal falls back from memory to the file to GlobalConfig.getDefault(), so a base
            // URL exists even before any download.
            GlobalConfig global = getGlobal(context);
            String baseUrl = global.getBaseUrl();
            String appId = TorneRelAds.getDefault().getAppId();
            String appVersion = AppVersionUtil.getAppVersion(context);
            int sdkVersion = 3;
            String uuid = SpUtil.getDefault().getString("uuid");
            // The base URL is joined directly to the path, so it must end with a slash; the values
            // are inserted without URL encoding.
            String url = String.format("%sv2/ska/skc/?app_id=%s&app_ver=%s&sdk_ver=%d&uid=%s",
                    baseUrl, appId, appVersion, sdkVersion, uuid);
            requestGlobalImpl(context, url, callback);
        } else {
            LogUtil.d("ConfigRequest", "Network Is Not Connected");
            // When offline, an expired local config is still kept in memory and handed to the
            // callback; with no file the callback gets null.
            if (localGlobal != null) {
                globalConfig = localGlobal;
            }
            if (callback != null)
                callback.onFinish(localGlobal);
        }
    }

    /**
     * Request timeout is 15 seconds. The callback receives the parsed config, or null on any
     * failure, and never receives the local copy.
     */
    private void requestGlobalImpl(final Context context ,String url, final GlobalCallback callback) {
        LogUtil.d("ConfigRequest", "requestGlobalImpl");
        requestJson(url, 15, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String encodedData) {
                String decodedData;
                GlobalConfig newGlobal;
                if (!TextUtils.isEmpty(encodedData)) {
                    // decodePayload returns "" on failure, so the emptiness check below also
                    // catches decode errors.
                    decodedData = decodePayload(encodedData);
                    LogUtil.d("ConfigRequest", "Request Global Success");
                    log("Global: " + decodedData);
                    if (!TextUtils.isEmpty(decodedData)) {
                        newGlobal = GlobalConfig.parse(decodedData);
                        // Memory is updated before the callback, so getGlobal inside the callback
                        // already returns the new config.
                        globalConfig = newGlobal;
                        if (callback != null) {
                            // The raw encoded string is written to disk, not the decoded text, so
                            // a later getLocalGlobal decodes it again; the timestamp is written
                            // after the file.
                            callback.onFinish(newGlobal);
                        }
                        //save to local
                        saveGlobalToLocal(context, encodedData);
                        //save request time
                        saveRequestTime(context, globalRequestTimeKey);
                        return;
                    }
                } else {
                    LogUtil.d("ConfigRequest", "Request Global Success, Is Empty");
                }
                // Reached when the payload or its decoding is empty: nothing is stored and the
                // timestamp is left unchanged, so the next call requests again.
                finishEmpty();
            }
            @Override
            public void onFail(int errorCode) {
                LogUtil.d("ConfigRequest", "requestGlobalImpl onFail: " + errorCode);
                // Transport or envelope failure also yields null here, unlike the offline branch,
                // which answers with the local config.
                finishEmpty();
            }
            private void finishEmpty() {
                if (callback != null)
                    callback.onFinish(null);
            }
        });
    }

    /**
     * The app id is the decoding key. Any exception or Error collapses to "", which every caller
     * treats as no data.
     */
    private String decodePayload(String encodedData) {
        String decodeData = "";
        try {
            decodeData = DataDecoder.decode(encodedData, TorneRelAds.getDefault().getAppId());
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return decodeData;
    }

    /**
     * Synchronous, and it may read the file on the caller's thread. A local or default result is
     * not stored in globalConfig, so each call re-reads until a request sets it.
     */
    public GlobalConfig getGlobal(Context context) {
        if (globalConfig != null) {
            return globalConfig;
        }
        LogUtil.d("ConfigRequest", "getGlobal");
        GlobalConfig localGlobal = getLocalGlobal(context);
        if (localGlobal == null) {
            LogUtil.d("ConfigRequest", "Don't Has Local Global, Get Default Global");
            localGlobal = GlobalConfig.getDefault();
        } else {
            LogUtil.d("ConfigRequest", "Has Local Global");
        }
        log("Local Or Default Global: " + localGlobal);
        return localGlobal;
    }

    /**
     * Returns null when the file text is empty or decoding yields nothing.
     */
    private GlobalConfig getLocalGlobal(Context context) {
        LogUtil.d("ConfigRequest", "getLocalGlobal");
        String encodeData = FileUtil.readFile(new File(getGlobalPath(context)));
        if (!TextUtils.isEmpty(encodeData)) {
            String decodeData = decodePayload(encodeData);
            if (!TextUtils.isEmpty(decodeData)) {
                GlobalConfig localGlobal = GlobalConfig.parse(decodeData);
                LogUtil.d("ConfigRequest", "Has Local Global");
                log("Local Global: " + localGlobal);
                return localGlobal;
            }
        }
        LogUtil.d("ConfigRequest", "Don't Has Local Global");
        return null;
    }

    /**
     * Deletes any old file first, then writes in non-append mode. Failures are only printed, so
     * the callback outcome is unaffected.
     */
    private void saveGlobalToLocal(Context context, String encodeData) {
        log("saveGlobalToLocal");
        try {
            String path = getGlobalPath(context);
            File globalFile = new File(path);
            if (globalFile.exists()) {
                log("delete Old Global File");
                globalFile.delete();
            }
            log("Save Global To File");
            FileUtil.writeFile(encodeData, context.getFilesDir(), globalFileName, false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private String getGlobalPath(Context context) {
        String globalPath = context.getFilesDir().getAbsolutePath()
                .concat(File.separator)
                .concat(globalFileName);
        log("getGlobalPath: " + globalPath);
        return globalPath;
    }

    /**
     * The time recorded is when the response was handled, not when the request started.
     */
    private void saveRequestTime(Context context, String key) {
        log("saveRequestTime For: " + key);
        // apply() writes asynchronously, so the value is visible to this preferences object at
        // once but may reach disk later.
        getPrefs(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    private long getLastRequestTime(Context context, String key) {
        log("getLastRequestTime For: " + key);
        // A key that has never been written reads as 0.
        return getPrefs(context).getLong(key, 0);
    }

    /**
     * Going through the application context gives every caller the same private preferences file.
     */
    private SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * An ad unit's freshness is judged against the global config's valid period, not against any
     * period of its own.
     */
    public void requestAdUnit(final Context context, final String adUnitId, final AdUnitCallback callback) {
        LogUtil.d("ConfigRequest", "requestAdunit: " + adUnitId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                GlobalConfig global = getGlobal(context);
                // A missing key gives 0 here as well, so an ad unit that was never requested is
                // treated as expired.
                long lastTime = getLastRequestTime(context, getAdUnitRequestTimeKey(adUnitId));
                long currentTime = System.currentTimeMillis();
                log("lastTime: " + lastTime + "ms, currentTime: " + currentTime + "ms");
                long timeInterval = currentTime - lastTime;
                log("TimeInterval: " + timeInterval + "ms, ValidPeriod: " + global.getValidPeriod() + "ms");
                // The local unit is read before the freshness check so it can serve both the fresh
                // answer and the offline or failure fallback.
                AdUnit localAdUnit = getLocalAdUnit(context, adUnitId);
                LogUtil.d("ConfigRequest", localAdUnit != null ? "Has Local AdUnit" : "Don't Has Local AdUnit");

                if (timeInterval < global.getValidPeriod()) {
                    LogUtil.d("ConfigRequest", "AdUnit is valid, Finish");
                    if (callback != null) {
                        // While fresh, no request is made even if the local unit is null because
                        // the file was missing or unparseable.
                        callback.onAdUnitLoaded(localAdUnit);
                    }
                } else {
                    LogUtil.d("ConfigRequest", "AdUnit Is Expired, need request");
                    doRequestAdUnit(context, adUnitId, global.getBaseUrl(), localAdUnit, callback);
                }
            }
        });
    }

    private String getAdUnitRequestTimeKey(String adUnitId) {
        String key = String.format(adUnitRequestTimeFormat, adUnitId);
        log("getAdUnitRequestTimeKey: " + key);
        return key;
    }

    /**
     * Sends the app id, app version, uuid, ad id and a fixed package string as query parameters,
     * after the same trailing-slash base URL.
     */
    private void doRequestAdUnit(Context context, String adUnitId,
                                 String baseUrl, AdUnit localAdUnit, AdUnitCallback callback) {
        LogUtil.d("ConfigRequest", "doRequestAdUnit");
        if (NetworkUtil.isNetworkConnected(context)) {
            LogUtil.d("ConfigRequest", "Network Is Connected");
            String appId = TorneRelAds.getDefault().getAppId();
            String appVersion = AppVersionUtil.getAppVersion(context);
            int sdkVersion = 3;
            String uuid = SpUtil.getDefault().getString("uuid");
            String pkg = "com.tornerel.ads";
            String url = String.format("%sv2/ska/medc/?app_id=%s&app_ver=%s&sdk_ver=%d&uid=%s&ad_id=%s&c=%s",
                    baseUrl, appId, appVersion, sdkVersion, uuid, adUnitId, pkg);
            requestAdUnitImpl(context, adUnitId, url, localAdUnit, callback);
        } else {
            LogUtil.d("ConfigRequest", "Network is Not Connected");
            // Offline gives the local unit, possibly null, and saves no timestamp, so the next
            // call tries again.
            if (callback != null)
                callback.onAdUnitLoaded(localAdUnit);
        }
    }

    /**
     * Request timeout is 10 seconds. A reply in the success envelope replaces the local unit even
     * when it cannot be parsed.
     */
    private void requestAdUnitImpl(final Context context, final String adUnitId, String url,
                                   final AdUnit localAdUnit, final AdUnitCallback callback) {
        LogUtil.d("ConfigRequest", "requestAdUnitImpl");
        requestJson(url, 10, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String encodedData) {
                // Stays null unless the payload decodes, parses as JSON and has a non-empty
                // "ad_config" array.
                AdUnit onlineAdUnit = null;
                if (!TextUtils.isEmpty(encodedData)) {
                    String decodedData = decodePayload(encodedData);
                    if (!TextUtils.isEmpty(decodedData)) {
                        LogUtil.d("ConfigRequest", "Request AdUnit Success");
                        log("AdUnit Is: " + decodedData);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(decodedData);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                        if (object != null) {
                            JSONArray jsonArray = object.optJSONArray("ad_config");
                            // optJSONArray returns null when "ad_config" is absent; such a
                            // response yields no ad unit.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Only the first element is used; optJSONObject gives null when
                                // that element is not an object.
                                JSONObject jsonObject = jsonArray.optJSONObject(0);
                                onlineAdUnit = AdUnit.parse(jsonObject);
                            }
                        }
                    } else {
                        LogUtil.d("ConfigRequest", "decodedData Is Empty");
                    }
                } else {
                    LogUtil.d("ConfigRequest", "encodedData Is Empty");
                }
                if (callback != null) {
                    // The callback gets the online result, even a null one; the local unit is not
                    // used as a fallback here.
                    callback.onAdUnitLoaded(onlineAdUnit);
                }
                LogUtil.d("ConfigRequest", onlineAdUnit != null ? "Parse AdUnit Success" : "Parse AdUnit Failed");
                // Both the file and the timestamp are written whatever the parse outcome, so an
                // unparseable reply stays on disk and blocks new requests for one valid period.
                saveAdUnitToLocal(context, adUnitId, encodedData);
                saveRequestTime(context, getAdUnitRequestTimeKey(adUnitId));
            }
            @Override
            public void onFail(int errorCode) {
                LogUtil.d("ConfigRequest", "requestAdUnitImpl onFail: " + errorCode);
                // Transport or envelope failure answers with the local unit and saves no
                // timestamp.
                finishWithLocal();
            }
            private void finishWithLocal() {
                if (callback != null) {
                    callback.onAdUnitLoaded(localAdUnit);
                }
            }
        });
    }

    /**
     * Unwraps an envelope such as {"code":200,"data":"..."}: code 200 passes "data" to onSuccess,
     * any other code goes to onFail with that code, and an empty or non-JSON body goes to
     * onFail(-1). A body without "code" reads 0 and fails with 0.
     */
    private void requestJson(String url, int timeoutSecond, @NonNull final HttpRequest.HttpCallback callback) {
        LogUtil.d("ConfigRequest", "requestJson");
        log(url);
        Map<String, String> headers = new HashMap<>();
        // Asks the server for gzip; any decompression is left to HttpRequest.
        headers.put("Accept-Encoding", "gzip");
        HttpRequest.request(url, headers, timeoutSecond, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject object = null;
                try {
                    if (!TextUtils.isEmpty(data)) {
                        object = new JSONObject(data);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    int code = object.optInt("code");
                    if (code == 200) {
                        LogUtil.d("ConfigRequest", "requestJson Success");
                        // optString yields "" when "data" is absent, so onSuccess can receive an
                        // empty string, which the callers check for.
                        String encodedData = object.optString("data");
                        callback.onSuccess(encodedData);
                    } else {
                        handleFail(code);
                    }
                } else {
                    handleFail(-1);
                }
            }
            @Override
            public void onFail(int errorCode) {
                handleFail(errorCode);
            }
            private void handleFail(int code) {
                LogUtil.d("ConfigRequest", "requestJson Fail: " + code);
                callback.onFail(code);
            }
        });
    }

    /**
     * Mirrors the online parse: decode, then read "ad_config", then take the first object. Any
     * failure, a file without "ad_config" included, returns null.
     */
    private AdUnit getLocalAdUnit(Context context, String adUnitId) {
        LogUtil.d("ConfigRequest", "getLocalAdUnit");
        // The read goes through getAdUnitPath, so it finds exactly the file that saveAdUnitToLocal
        // wrote.
        String data = FileUtil.readFile(new File(getAdUnitPath(context, adUnitId)));
        if (!TextUtils.isEmpty(data)) {
            String decodeData = decodePayload(data);
            if (!TextUtils.isEmpty(decodeData)) {
                LogUtil.d("ConfigRequest", "Has Local AdUnit Data");
                JSONObject object = null;
                try {
                    object = new JSONObject(decodeData);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    JSONArray jsonArray = object.optJSONArray("ad_config");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                        if (jsonObject != null) {
                            AdUnit localAdUnit = AdUnit.parse(jsonObject);
                            LogUtil.d("ConfigRequest", "Parse Local AdUnit Success");
                            return localAdUnit;
                        }
                    }
                }
            } else {
                LogUtil.d("ConfigRequest", "Don't Has Local AdUnit");
            }
        }
        return null;
    }

    /**
     * Like saveGlobalToLocal, this deletes and then writes in non-append mode, printing any
     * failure without passing it on.
     */
    private void saveAdUnitToLocal(Context context, String adUnitId, String encodedData) {
        log("saveAdUnitToLocal: " + adUnitId);
        try {
            String path = getAdUnitPath(context, adUnitId);
            File adUnitFile = new File(path);
            if (adUnitFile.exists()) {
                log("Delete Old AdUnit File");
                adUnitFile.delete();
            }
            // A null payload is stored as an empty file, which getLocalAdUnit later reads as no ad
            // unit.
            String data = encodedData == null ? "" : encodedData;
            log("Save AdUnit To File");
            FileUtil.writeFile(data, context.getFilesDir(), getAdUnitFileName(adUnitId), false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the same per-unit file name under getFilesDir() that the writer uses.
     */
    private String getAdUnitPath(Context context, String adUnitId) {
        String adUnitPath = context.getFilesDir().getAbsolutePath()
                .concat(File.separator)
                .concat(getAdUnitFileName(adUnitId));
        log("getAdUnitPath: " + adUnitPath);
        return adUnitPath;
    }

    // Verbose logging is disabled; messages are discarded.
    private void log(String s) {}


    /**
     * onFinish receives null when no config could be obtained, for example on a failed request.
     */
    public interface GlobalCallback {
        void onFinish(GlobalConfig globalConfig);
    }

    /**
     * onAdUnitLoaded receives null when neither the response nor the local file yields a unit.
     */
    public interface AdUnitCallback {
        void onAdUnitLoaded(AdUnit adUnit);
    }


}
