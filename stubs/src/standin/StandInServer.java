/*
 * Stand-in for the servers the app talks to, for local runs and tests (the real ones can't be had):
 * - the app's API server http://app.api.example/sh/... (every *Interface in web/interfaces),
 * - the update hosts app.api.carsource.example and api.secondhand-app.example (/sh/update),
 * - the image hosts img.app.example, img.example, img.carhub.example, img.upload.example,
 *   img.carmarket.example, img.usedcars.example: POST /upload (https), and GET of the uploaded and seeded files.
 * One listener per scheme serves every host and routes by path; state starts from stubs/data/seed.json (see Api).
 *
 * The JVM of the app is pointed here with
 *   -Djdk.net.hosts.file=stubs/hosts
 *   -Djavax.net.ssl.trustStore=stubs/tls/truststore.p12 -Djavax.net.ssl.trustStorePassword=standin
 * System properties: standin.host (loopback address to listen on, 127.0.0.1), standin.http.port (80), standin.https.port (443),
 * standin.data (stubs/data/seed.json),
 * standin.keystore (<data dir>/../tls/standin.p12), standin.verify.wait (seconds between two codes for a phone, 60).
 * Seed logins (user_name or phone / password): dealers sunshine 13800000001 / dealer1, anxin 13800000002 / dealer2,
 * nanfang 13800000003 / dealer3; agent xiaoer 13800000004 / agent1; user zhangsan 13800000005 / user1;
 * user lisi / user2 has no phone (the phone+code forms ask for one; the first checked phone becomes his).
 * sh/verify sends no SMS: it prints "[standin] verify code for <phone>: <code>"; verifyCode(phone) reads it too.
 *
 * The TLS files were made with (run in stubs/tls):
 *   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=img.carhub.example, O=standin" \
 *     -ext "SAN=dns:img.carhub.example,dns:img.upload.example,dns:img.carmarket.example,dns:img.usedcars.example,dns:img.app.example,\
 *   dns:img.example,dns:app.api.example,dns:app.api.carsource.example,dns:api.secondhand-app.example,dns:localhost,ip:127.0.0.1" \
 *     -storetype PKCS12 -keystore standin.p12 -storepass standin -keypass standin
 *   keytool -exportcert -alias standin -keystore standin.p12 -storepass standin -file /tmp/standin.cer
 *   keytool -importcert -noprompt -alias standin -file /tmp/standin.cer -storetype PKCS12 -keystore truststore.p12 -storepass standin
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.Map;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;

public class StandInServer {
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static Api api;

    /** Loads the seed data and listens on 127.0.0.1 (HTTP and HTTPS); does nothing when already running. */
    public static synchronized void start() {
        if (api != null) return;
        try {
            File seed = new File(System.getProperty("standin.data", "stubs/data/seed.json"));
            Api a = new Api(seed);
            File keystore = new File(System.getProperty("standin.keystore",
                    new File(seed.getAbsoluteFile().getParentFile().getParentFile(), "tls/standin.p12").getPath()));
            InetAddress local = InetAddress.getByName(System.getProperty("standin.host", "127.0.0.1"));
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("standin.http.port", 80)), 50);
            https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("standin.https.port", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(keystore)));
            http.createContext("/", x -> serve(x, false));
            https.createContext("/", x -> serve(x, true));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.setExecutor(pool);
                s.start();
            }
            api = a;
        } catch (IOException | GeneralSecurityException e) {
            stop();
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
        api = null;
    }

    /** The code that sh/verify issued for a phone and printed in place of the SMS (null when none). */
    public static synchronized String verifyCode(String phone) {
        String[] issued = api == null ? null : api.codes.get(phone);
        return issued == null ? null : issued[0];
    }

    /** What the stand-in logged of the write-only calls (feedback, push log, SMS, calls) under a path, oldest first. */
    public static synchronized java.util.List<String> logged(String path) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (api != null) api.logs.stream().filter(l -> path.equals(Api.s(l, "kind"))).forEach(l -> out.add(l.toString()));
        return out;
    }

    public static void main(String[] a) {
        start();
        System.out.println("[standin] listening on 127.0.0.1 http:" + http.getAddress().getPort() + " https:" + https.getAddress().getPort()
                + ", data " + System.getProperty("standin.data", "stubs/data/seed.json"));
    }

    private static SSLContext tls(File keystore) throws IOException, GeneralSecurityException {
        char[] pw = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine(); // sets up the JDK's TLS tables now, before Robolectric puts Conscrypt first among the providers
        return ctx;
    }

    private static void serve(HttpExchange x, boolean tls) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Api a = api;
            Api.Req r = read(x, tls);
            String path = x.getRequestURI().getPath().replaceAll("^/+", "");
            JsonObject reply = Api.obj("code", 404, "desc", "资源不存在");
            Object[] file = null;
            if (a != null) synchronized (a) {
                if (path.equals("upload")) reply = a.upload(r);
                else if (path.equals("sh/update")) reply = a.version();
                else if (path.startsWith("sh/")) reply = a.call(path, r);
                else file = a.file(path);
            }
            if (file != null) type = (String) file[1];
            else if (!path.startsWith("sh/") && !path.equals("upload")) status = 404;
            body = file != null ? (byte[]) file[0] : Api.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = "{\"code\":500,\"desc\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string, then a url-encoded or multipart body; the token from the Token header or a token/userToken field. */
    private static Api.Req read(HttpExchange x, boolean tls) throws IOException {
        Api.Req r = new Api.Req();
        Headers h = x.getRequestHeaders();
        r.scheme = tls ? "https" : "http";
        r.host = h.getFirst("Host") == null ? "localhost" : h.getFirst("Host");
        r.uuid = h.getFirst("Uuid") == null ? "" : h.getFirst("Uuid");
        form(x.getRequestURI().getRawQuery(), r.p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        InputStream in = x.getRequestBody();
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String ct = h.getFirst("Content-Type") == null ? "" : h.getFirst("Content-Type");
        if (ct.toLowerCase().startsWith("multipart/")) multipart(buf.toByteArray(), ct, r);
        else form(new String(buf.toByteArray(), StandardCharsets.UTF_8), r.p);
        String t = h.getFirst("Token");
        r.token = t != null && !t.isEmpty() ? t : r.has("token") ? r.s("token") : r.s("userToken");
        return r;
    }

    private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            try {
                if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException e) {
                // a malformed %-escape: the field is left out
            }
        }
    }

    /** Text parts go into the fields; the first file part (whatever its name) becomes the upload. */
    private static void multipart(byte[] body, String ct, Api.Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so file bytes survive
        for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (!file.find()) r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            else if (r.file == null) r.file = bytes;
        }
    }
}
