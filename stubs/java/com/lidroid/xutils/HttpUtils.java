// A small working replacement of xUtils 2's HttpUtils, written from the app's callers, on
// HttpURLConnection. The work runs on a background thread; every callback (onStart, onLoading,
// onSuccess, onFailure) is posted to the main looper. POST bodies are url-encoded UTF-8, or
// multipart/form-data when a File was added; GET puts the parameters in the query. Non-2xx
// answers and I/O errors go to onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });
    private static final long PROGRESS_INTERVAL_MS = 100;

    private int timeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Returns nothing, so a request cannot be cancelled, unlike the library's send, which returns
     * a handler for that.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                boolean post = method == HttpRequest.HttpMethod.POST;
                // One attempt only: a failed connection goes straight to onFailure, whereas the
                // library retries failed requests.
                HttpURLConnection c = open(post ? url : withQuery(url, params));
                if (post) {
                    writeBody(c, params, callBack, main);
                }
                int code = c.getResponseCode();
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream i = in) {
                        copy(i, body, c.getContentLengthLong(), 0, callBack, false, main);
                    }
                }
                if (code / 100 != 2) {
                    fail(main, callBack, new HttpException(code, code + " " + c.getResponseMessage()));
                    return;
                }
                final String text = new String(body.toByteArray(), charset(c));
                main.post(() -> callBack.onSuccess(new ResponseInfo<String>(text, code)));
            } catch (Exception e) {
                fail(main, callBack, new HttpException(e));
            }
        });
    }

    /**
     * Downloads url to target (parent folders are created). With autoResume an existing file is
     * continued with a Range request when the server answers 206, else rewritten. The file always
     * stays at target (autoRename does not move it).
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            File file = new File(target);
            try {
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                long have = autoResume && file.isFile() ? file.length() : 0;
                HttpURLConnection c = open(url);
                if (have > 0) {
                    c.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = c.getResponseCode();
                // When a resumed download gets 416, this stub opens the URL again without a Range
                // and rewrites the file from byte 0. The library instead fails with status 416.
                if (code == 416) {
                    c.disconnect();
                    c = open(url);
                    code = c.getResponseCode();
                }
                if (code / 100 != 2) {
                    fail(main, callBack, new HttpException(code, code + " " + c.getResponseMessage()));
                    return;
                }
                boolean append = code == 206;
                long start = append ? have : 0;
                long length = c.getContentLengthLong();
                long total = length < 0 ? -1 : start + length;
                try (InputStream in = c.getInputStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    copy(in, out, total, start, callBack, false, main);
                }
                final int status = code;
                main.post(() -> callBack.onSuccess(new ResponseInfo<File>(file, status)));
            } catch (Exception e) {
                fail(main, callBack, new HttpException(e));
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(encode(url)).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setUseCaches(false);
        return c;
    }

    /** Percent-encodes (UTF-8) non-ASCII characters and whitespace, as xUtils does; the rest stays. */
    private static String encode(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            if (b < 0 || b <= ' ' || b == 0x7f) {
                sb.append('%').append(String.format("%02X", b & 0xff));
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    private static String withQuery(String url, RequestParams params) throws IOException {
        String query = params == null ? "" : formBody(params);
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private static String formBody(RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object[] p : params.getBodyParams()) {
            if (p[1] instanceof File) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(p[1] == null ? "" : (String) p[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeBody(HttpURLConnection c, RequestParams params, RequestCallBack<?> callBack,
                                  Handler main) throws IOException {
        byte[] body;
        if (params != null && params.isMultipart()) {
            String boundary = "----HttpUtils" + Long.toHexString(System.nanoTime());
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Object[] p : params.getBodyParams()) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
                if (p[1] instanceof File) {
                    File f = (File) p[1];
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    head += "; filename=\"" + f.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n";
                    out.write(head.getBytes(StandardCharsets.UTF_8));
                    try (InputStream in = new FileInputStream(f)) {
                        in.transferTo(out);
                    }
                } else {
                    head += "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n";
                    out.write(head.getBytes(StandardCharsets.UTF_8));
                    out.write(p[1] == null ? new byte[0] : ((String) p[1]).getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            body = out.toByteArray();
        } else {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body = (params == null ? "" : formBody(params)).getBytes(StandardCharsets.UTF_8);
        }
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = c.getOutputStream()) {
            copy(new java.io.ByteArrayInputStream(body), out, body.length, 0, callBack, true, main);
        }
    }

    /** Copies in to out, posting onLoading at most every PROGRESS_INTERVAL_MS and once at the end. */
    private static void copy(InputStream in, OutputStream out, final long total, long start,
                             final RequestCallBack<?> callBack, final boolean uploading, Handler main)
            throws IOException {
        byte[] buf = new byte[8192];
        long current = start;
        long last = System.nanoTime() / 1000000 - PROGRESS_INTERVAL_MS;
        long reported = -1;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            current += n;
            long now = System.nanoTime() / 1000000;
            if (now - last >= PROGRESS_INTERVAL_MS) {
                last = now;
                reported = current;
                final long at = current;
                main.post(() -> callBack.onLoading(total, at, uploading));
            }
        }
        if (reported != current) {
            final long end = current;
            main.post(() -> callBack.onLoading(total < 0 ? end : total, end, uploading));
        }
    }

    private static Charset charset(HttpURLConnection c) {
        String type = c.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // unknown charset: fall back to UTF-8
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static void fail(Handler main, final RequestCallBack<?> callBack, final HttpException e) {
        final String msg = e.getCause() != null ? String.valueOf(e.getCause()) : e.getMessage();
        main.post(() -> callBack.onFailure(e, msg));
    }
}
