/*
 * Builds HTTP requests for the hybrid server's APIs and queues them. Each overload reads the
 * cookie string of the server URL, optionally appends extra text, and sets it as the Cookie header
 * with a body. The form-part overload reads the fixed SERVER_URL instead. The task built by
 * CrossConductor.Builder then goes to ChiefGuard with the caller's request features. Service-based
 * overloads turn an NBServiceMap into a URL through generateUrl, which follows EnvUtils's current
 * server choice. The overloads differ in the body they send: a JSON string, a param object
 * serialized to JSON, form parts, or a gzip-compressed JSON string.
 */
package com.lantalio.hy.contacts.net;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantalio.hy.contacts.EnvUtils;
import com.lantalio.hy.contacts.net.model.param.NBBaseParam;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.CrossConductor;
import com.lantalio.libtask.FormPart;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class NetworkManager {
    /**
     * @param service service for the request
     * @param param param in json
     * @param callback handler of response
     */
    public static void startRequest(Context context, NBServiceMap service,
                                    NBBaseParam param, TaskCallback callback,@Nullable Ticket.RequestFeature[] screenFeats) {
        // Passing an NBBaseParam resolves to the NBBaseParam overload with an empty extra cookie,
        // not to the String-content one.
        startRequest(context, service, param, "", callback, screenFeats);
    }

    /**
     * @param service service for the request
     * @param content content in json
     * @param extraCookie extra domain cookie
     * @param callback handler of response
     */
    public static void startRequest(Context context, NBServiceMap service,
                                    String content, String extraCookie, TaskCallback callback,@Nullable Ticket.RequestFeature[] screenFeats) {
        String cookie;
        // A null or empty cookie lookup becomes "", so the Cookie header value is never null here.
        if (TextUtils.isEmpty(HyWebSynCookieUtil
                .getCookie(EnvUtils.getServerUrl()))) {
            cookie = "";
        } else {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }

        final String url = generateUrl(service);

        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader(
                "Content-Type", "application/json").setUrl(url).setContent(
                content.getBytes());
        if (!TextUtils.isEmpty(extraCookie)) {
            // Appended with no separator, so extraCookie must carry its own "; " to remain a
            // separate cookie pair.
            cookie += extraCookie;
        }
        builder.addHeader("Cookie", cookie).create(callback);
        ChiefGuard.getInstance().addTask(context,
                builder.create(callback),screenFeats);
    }

    /**
     * @param url url for service
     * @param param param in json
     * @param extraCookie extra domain cookie
     * @param callback handler of response
     */
    public static void startRequest(Context context, String url,NBBaseParam param, String extraCookie, TaskCallback callback,@Nullable Ticket.RequestFeature[] screenFeats) {
        String cookie;
        if (TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))) {
            cookie = "";
        } else {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }
        // Serialized with JsonUtils, while the overload without extraCookie below uses fastjson's
        // JSON.toJSONString.
        String paramString = JsonUtils.toJsonString(param);
        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader("Content-Type", "application/json").setUrl(url).setContent(paramString.getBytes());
        if (!TextUtils.isEmpty(extraCookie)) {
            cookie += extraCookie;
        }
        builder.addHeader("Cookie", cookie).create(callback);
        ChiefGuard.getInstance().addTask(context, builder.create(callback),screenFeats);
    }


    /**
     * @param service service for the request
     * @param param param in json
     * @param extraCookie extra domain cookie
     * @param callback handler of response
     */
    public static void startRequest(Context context, NBServiceMap service,
                                    NBBaseParam param, String extraCookie, TaskCallback callback,@Nullable Ticket.RequestFeature[] screenFeats) {
        String cookie;
        if (TextUtils.isEmpty(HyWebSynCookieUtil
                .getCookie(EnvUtils.getServerUrl()))) {
            cookie = "";
        } else {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }

        final String url = generateUrl(service);
        String paramString = JsonUtils.toJsonString(param);


        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader(
                "Content-Type", "application/json").setUrl(url).setContent(
                paramString.getBytes());
        if (!TextUtils.isEmpty(extraCookie)) {
            cookie += extraCookie;
        }
        builder.addHeader("Cookie", cookie).create(callback);
        ChiefGuard.getInstance().addTask(context,
                builder.create(callback),screenFeats);
    }

    /**
     * @param url url for service
     * @param formParts list of parts for the request form
     * @param callback handler of response
     */
    public static void startRequest(Context context, String url,
                                    List<FormPart> formParts, TaskCallback callback,@Nullable Ticket.RequestFeature[] screenFeats) {
        String cookie;
        // Form uploads read the cookies of the fixed SERVER_URL even when a custom or debug server
        // is set. They also send no JSON Content-Type header.
        if (TextUtils.isEmpty(HyWebSynCookieUtil
                .getCookie(EnvUtils.SERVER_URL))) {
            cookie = "";
        } else {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.SERVER_URL);
        }

        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader(
                "Cookie", cookie).setUrl(url).setFormParts(formParts);

        ChiefGuard.getInstance().addTask(context,
                builder.create(callback),screenFeats);
    }

    /**
     * @param service service for the request
     * @param formParts list of parts for the request form
     * @param callback handler of response
     */
    public static void startRequest(Context context, NBServiceMap service,
                                    List<FormPart> formParts, TaskCallback callback,@Nullable Ticket.RequestFeature[] screenFeats) {
        final String url = generateUrl(service);
        // The service only decides the URL; cookie and body handling are those of the URL-based
        // form-part overload.
        startRequest(context, url, formParts, callback,screenFeats);
    }

    public static void startRequest(Context context, String url, NBBaseParam param, TaskCallback callback,@Nullable Ticket.RequestFeature[] screenFeats) {
        String cookie;
        if (TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))) {
            cookie = "";
        } else {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }
        // No extra cookie is accepted here, so the Cookie header holds just the server's cookies.
        String paramString = JSON.toJSONString(param);

        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader("Cookie", cookie).addHeader(
                "Content-Type", "application/json").setUrl(url).setContent(paramString.getBytes());


        ChiefGuard.getInstance().addTask(context, builder.create(callback),screenFeats);
    }

    /**
     * start one request of gzip compresed
     * @param context context
     * @param url        target url
     * @param paramStr  json param
     * @param callback  request callback
     */
    public static void startGZipRequest(Context context, String url,
                                        String paramStr, TaskCallback callback, @Nullable Ticket.RequestFeature[] screenFeats) {
        String cookie;
        if (TextUtils.isEmpty(HyWebSynCookieUtil
                .getCookie(EnvUtils.getServerUrl()))) {
            cookie = "";
        } else {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }

        // The body is paramStr's bytes gzip-compressed, as the Content-Encoding header declares.
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        // Closing the stream at the end of the try finishes the gzip output and its trailer before
        // toByteArray runs, so the body is complete. An IOException is rethrown to the caller as
        // IllegalStateException.
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write(paramStr.getBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader("Cookie", cookie)
                .addHeader("Content-Type", "application/json")
                .addHeader("Content-Encoding", "gzip")
                .setUrl(url).setContent(gzipped.toByteArray());

        ChiefGuard.getInstance().addTask(context, builder.create(callback), screenFeats);
    }

    private static String generateUrl(NBServiceMap service){
        return EnvUtils.getSchemeHead() + EnvUtils.getHost() + service.getUrl();
    }

    /**
     * Takes a single RequestFeature rather than an array. extraHeader is appended to the Cookie
     * value, not sent as a header of its own.
     */
    public static void startRequest(Context context, String url, String param, String extraHeader, TaskCallback callback,@Nullable Ticket.RequestFeature screenFeats) {
        String cookie;
        if (TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))) {
            cookie = "";
        } else {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }

        CrossConductor.Builder builder = new CrossConductor.Builder().addHeader(
                "Content-Type", "application/json").setUrl(url).setContent(
                param.getBytes());

        if (!TextUtils.isEmpty(extraHeader)) {
            cookie += extraHeader;
        }
        builder.addHeader("Cookie", cookie).create(callback);
        ChiefGuard.getInstance().addTask(context,
                builder.create(callback),screenFeats);
    }
}
