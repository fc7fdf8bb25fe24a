/*
 * Static helpers that turn a pid and version into a content-API URL and send requests for it.
 * buildVersionUrl builds the query string, adding the device language to the pid through
 * withLanguageSuffix. It then hands the string to buildEndpointUrl, which joins it onto the
 * database_content endpoint. requestString sends that URL as a GET and overrides the build headers
 * when a preference disables the database version check. The remaining helpers build a
 * featured-category request, queue a file download and form a banners URL, and no state is kept
 * between calls.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.HttpRequest;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Builds URLs and requests for the content API, keyed by pid.
 */
public final class XomoAPI {
    /**
     * Example: pid "conf", version 3 and device language "en" give
     * "version=3&pid=conf_en&legacy=0", which is then prefixed with the endpoint.
     */
    public static String buildVersionUrl(String pid, int version) {
        StringBuilder builder = new StringBuilder();

        builder.append("version=")
                .append(version)
                .append("&pid=")
                .append(withLanguageSuffix(pid))
                .append("&legacy=0");

        return buildEndpointUrl(builder.toString());
    }

    public static ApiRequest getFeaturedCategoryRequest(String categoryId) {
        Map<String, Object> params = new HashMap<>();
        Locale locale = Locale.getDefault();
        String lang;
        // Locale.toString() is compared so that only Chinese locales depend on region: zh_CN sends
        // "zhhans", zh_TW and zh_HK send "zhhant", and any other locale sends just its language
        // code, e.g. "de" for de_DE.
        if (locale.toString().equals("zh_CN")) {
            lang = "zhhans";
        } else if (locale.toString().equals("zh_TW") || locale.toString().equals("zh_HK")) {
            lang = "zhhant";
        } else {
            lang = locale.getLanguage();
        }
        params.put("lang", lang);
        params.put("cid", URLEncoder.encode(categoryId));
        params.put("legacy", 0);
        params.put("method", "pid_featured_category_json");
        ApiRequest apiRequest = EbApiRequest.create(EbApiEndpoint.info_cluster_guides);
        apiRequest.useGet();
        apiRequest.setParams(params);
        return apiRequest;
    }

    /**
     * One trailing character equal to File.separatorChar is dropped, then "&" or "?" is chosen by
     * whether the base already holds a query. Example: a base ending in "/content/" becomes
     * ".../content?" followed by params.
     */
    public static String buildEndpointUrl(String params) {
        StringBuilder builder = new StringBuilder();
        String baseUrl = EbApiEndpoint.database_content.getUrl();
        char last = baseUrl.charAt(baseUrl.length() - 1);
        if (File.separatorChar == last) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        builder.append(baseUrl).append(baseUrl.contains("?") ? "&" : "?");

        return builder.toString() + params;
    }

    public static void requestString(String pid, int version, OnStringListener listener) {
        String requestUrl = buildVersionUrl(pid, version);
        ApiRequest request = ApiRequest.create(Controller.getAppContext(), requestUrl);
        request.setListener(listener);
        request.useGet();
        // With the check disabled, the build number Integer.MAX_VALUE is sent in X-EB-Build and
        // replaces the first "Build=<digits>;" in the User-Agent; a User-Agent without that part
        // is sent unchanged.
        if (com.pritelor.core.model.Prefs.getInstance().isDbVersionCheckDisabled()) {
            String invalidBuild = String.valueOf(Integer.MAX_VALUE);
            String userAgent = HttpRequest.defaultUserAgent();
            userAgent = Pattern.compile("Build=\\d+;").matcher(
                    userAgent).replaceFirst("Build=" + invalidBuild + ";");
            request.addHeader("X-EB-Build", invalidBuild);
            request.addHeader("User-Agent", userAgent);
        }
        request.execute();
    }

    /**
     * A null or empty pid, or one already containing "_", is returned as is, so "conf_en" is never
     * suffixed twice.
     */
    private static String withLanguageSuffix(String pid) {
        if (TextUtils.isEmpty(pid) || pid.contains("_")) {
            return pid;
        }
        return pid + "_" + Locale.getDefault().getLanguage();
    }

    public static void downloadFile(Context context, File targetFile, String url, OnProgressListener progress, OnFinishListener finished) {
        // The empty override means the download is never made conditional on an earlier copy.
        HttpRequest req = new FileDownloader(targetFile, url, progress, finished) {
            @Override
            protected void addConditionalHeaders(HttpURLConnection httpCon) {
                // no conditional headers
            }
        };
        // 20 minutes is 1,200,000 ms, which fits in an int.
        req.setReadTimeout((int) TimeUnit.MINUTES.toMillis(20));
        HttpQueue.enqueue(req);
    }

    public static String getBannersUrl(Context context, String bannerId) {
        // The base URL is concatenated with no separator added; bannerId "7" yields a path ending
        // "v1/static/banners_cid_7.json".
        return EbApiEndpoint.getBaseUrl() + "v1/static/banners_cid_" + URLEncoder.encode(bannerId) + ".json";
    }
}
