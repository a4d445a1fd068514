/*
 * Sends asynchronous GET, form POST and multipart POST requests through one shared client, after
 * passing each URL through resolve. Every call ends in deliver, which posts a Message carrying the
 * caller's what code and the body String to the caller's Handler. Failures and non-2xx responses
 * both deliver "", so handlers treat an empty string as the failure signal.
 */
package com.tallarel.user.okhttp;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求管理: 异步GET/POST/文件上传, 返回内容以String通过Handler送回(失败时为"")
 */
public class OkHttpManager {
    /**
     * 设置此系统属性(如 http://127.0.0.1:8080)后, 所有请求保留路径和参数, 发往该服务器
     */
    public static final String SERVER_PROPERTY = "shop.server";
    private static OkHttpManager instance;
    private OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * 按设置改写请求地址; 未设置时原样返回
     */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // Only the scheme, host and port are taken from the property, and the path and query stay.
        // For example, an https URL becomes an http URL on the property's host and port, with the
        // same path and query.
        HttpUrl original = HttpUrl.parse(url);
        // An unset or empty property, or a URL that does not parse as http or https, leaves the
        // URL unchanged.
        if (server == null || server.isEmpty() || original == null) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(server);
        return original.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    public void getAsyn(String url, Handler handler, int what) {
        enqueue(new Request.Builder().url(resolve(url)).build(), handler, what);
    }

    public void postAsyn(String url, Map<String, String> params, Handler handler, int what) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field.
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        enqueue(new Request.Builder().url(resolve(url)).post(body.build()).build(), handler, what);
    }

    /**
     * 表单字段加文件上传, files为 字段名 -> 本地文件路径 (路径为null的字段不上传)
     */
    public void postMulti(String url, Map<String, String> params, Map<String, String> files, Handler handler, int what) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        for (Map.Entry<String, String> entry : files.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            File file = new File(entry.getValue());
            // Every file part is labelled image/jpeg and named after the file's last path segment.
            body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        enqueue(new Request.Builder().url(resolve(url)).post(body.build()).build(), handler, what);
    }

    private void enqueue(Request request, final Handler handler, final int what) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, what, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on the client's background thread, so the body is read fully here and
                // handed over by Message to the Handler's own thread.
                deliver(handler, what, response.isSuccessful() ? response.body().string() : "");
            }
        });
    }

    private void deliver(Handler handler, int what, String body) {
        Message msg = handler.obtainMessage(what);
        msg.obj = body;
        handler.sendMessage(msg);
    }
}
