/*
 * Stand-in for the app's own backend, which cannot be had here: a small HTTP server on this
 * machine, at the port of LydConstants.SERVER_URL. It checks each request's sign with the app's
 * Md5Signer rule, checks the fields, decodes the Base64 images, issues an order id for an accepted
 * ID card and accepts a liveness image only for an order id it issued to that user. App init
 * answers the version it was started with, and the file it was given is served at the download
 * address. The face-verify answer does no face matching: it checks the fields and image parts and
 * answers in the service's shape, with confidence 0.
 *
 * java ... com.seldanix.backend.BackendStub <appName> <versionCode> <updateMethod> <apkFile>
 */
package com.seldanix.backend;

import com.google.gson.Gson;
import com.seldanix.borrower.network.OKHttpUtils;
import com.seldanix.constants.ConstErrors;
import com.seldanix.constants.LydConstants;
import com.seldanix.dto.BaseHeader;
import com.seldanix.dto.entity.AppVersionDTOBean;
import com.seldanix.dto.request.RongLiveRequest;
import com.seldanix.dto.request.RongOcrIdcardRequest;
import com.seldanix.dto.response.AppInitResponse;
import com.seldanix.dto.response.RongLiveResponse;
import com.seldanix.dto.response.RongOcrIdcardResponse;
import com.seldanix.dto.response.body.AppInitResponseBody;
import com.seldanix.dto.response.body.RongOcrIdcardResponseBody;
import com.seldanix.utils.Validator;
import com.seldanix.utils.md5.Md5Signer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStub {
    /** The key that CommonUtils.sign signs with. */
    static final String SIGN_KEY = "key";
    static final String SIGN_ERROR_CODE = "4001";
    static final List<String> FACE_VERIFY_FIELDS = Arrays.asList("name", "idcard", "delta", "api_key", "api_secret",
            "comparison_type", "face_image_type");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final AppVersionDTOBean version = new AppVersionDTOBean();
    private final File apk;
    /** Issued order id to the user it was issued to. */
    private final Map<String, String> orders = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args[0], args[1], args[2], new File(args[3]));
        System.out.println("Backend stand-in at " + LydConstants.SERVER_URL);
    }

    public static BackendStub start(String appName, String versionCode, String updateMethod, File apk)
            throws IOException {
        return new BackendStub(appName, versionCode, updateMethod, apk);
    }

    private BackendStub(String appName, String versionCode, String updateMethod, File apk) throws IOException {
        this.apk = apk;
        version.appName = appName;
        version.versionCode = versionCode;
        version.updateMethod = updateMethod;
        version.appPlatform = "0";
        version.downloadUrl = LydConstants.SERVER_URL + "/download/" + apk.getName();
        version.versionDesc = "版本 " + versionCode;

        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(LydConstants.SERVER_URL).getPort()), 0);
        server.createContext(OKHttpUtils.PATH_APP_INIT, new JsonHandler() {
            Object answer(String request) {
                AppInitResponse response = new AppInitResponse();
                response.respCode = ConstErrors.SUCCESS.getCode();
                response.result = new AppInitResponseBody();
                response.result.appVersionDTO = version;
                return response;
            }
        });
        server.createContext(OKHttpUtils.PATH_RONG_OCR_IDCARD, new JsonHandler() {
            Object answer(String request) {
                return idcard(gson.fromJson(request, RongOcrIdcardRequest.class));
            }
        });
        server.createContext(OKHttpUtils.PATH_RONG_LIVE, new JsonHandler() {
            Object answer(String request) {
                return live(gson.fromJson(request, RongLiveRequest.class));
            }
        });
        server.createContext("/download/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (!exchange.getRequestURI().getPath().equals("/download/" + apk.getName())) {
                    send(exchange, 404, "application/octet-stream", new byte[0]);
                } else {
                    send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
                }
            }
        });
        server.createContext(URI.create(LydConstants.FACE_VERIFY_URL).getPath(), new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, byte[]> parts = multipart(type, readAll(exchange.getRequestBody()));
                send(exchange, 200, "application/json", gson.toJson(faceVerify(parts)).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    Object idcard(RongOcrIdcardRequest request) {
        if (request.body == null || !signed(request.header, request.body)) {
            return signError();
        }
        RongOcrIdcardResponse response = new RongOcrIdcardResponse();
        response.respCode = ConstErrors.SUCCESS.getCode();
        response.result = new RongOcrIdcardResponseBody();
        String why = null;
        if (isEmpty(request.body.userId)) {
            why = "缺少用户";
        } else if (isEmpty(request.body.name)) {
            why = "请填写姓名";
        } else if (!Validator.OK_CHECK.equals(Validator.checkIDcard(request.body.idNo))) {
            why = "身份证号错误";
        } else if (decode(request.body.idFront) == null) {
            why = "身份证正面照片无效";
        } else if (decode(request.body.idBack) == null) {
            why = "身份证反面照片无效";
        }
        if (why == null) {
            response.result.result = "1";
            response.result.orderId = UUID.randomUUID().toString();
            orders.put(response.result.orderId, request.body.userId);
        } else {
            response.result.result = "0";
            response.result.msg = why;
        }
        return response;
    }

    Object live(RongLiveRequest request) {
        if (request.body == null || !signed(request.header, request.body)) {
            return signError();
        }
        RongLiveResponse response = new RongLiveResponse();
        response.respCode = ConstErrors.SUCCESS.getCode();
        response.result = new RongLiveResponse.Result();
        if (request.body.orderId == null || request.body.userId == null
                || !request.body.userId.equals(orders.get(request.body.orderId))) {
            response.result.result = "0";
            response.respMsg = "认证订单不存在";
        } else if (decode(request.body.livingPhoto) == null) {
            response.result.result = "0";
            response.respMsg = "活体照片无效";
        } else {
            response.result.result = "1";
            response.respMsg = ConstErrors.SUCCESS.getMsg();
        }
        return response;
    }

    Object faceVerify(Map<String, byte[]> parts) {
        Set<String> missing = new HashSet<>();
        for (String field : FACE_VERIFY_FIELDS) {
            if (!parts.containsKey(field) || parts.get(field).length == 0) {
                missing.add(field);
            }
        }
        Set<String> images = new HashSet<>();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            if (!FACE_VERIFY_FIELDS.contains(part.getKey()) && part.getValue().length > 0) {
                images.add(part.getKey());
            }
        }
        if (images.isEmpty()) {
            missing.add("image");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!missing.isEmpty()) {
            answer.put("error", "MISSING_ARGUMENTS: " + missing);
            return answer;
        }
        Map<String, Object> thresholds = new HashMap<>();
        thresholds.put("1e-3", 62.169);
        thresholds.put("1e-4", 69.315);
        thresholds.put("1e-5", 74.399);
        Map<String, Object> faceid = new HashMap<>();
        faceid.put("confidence", 0.0);
        faceid.put("thresholds", thresholds);
        Map<String, Object> genuineness = new HashMap<>();
        // Whatever image arrives, each genuineness confidence is a fixed 0.0 against a fixed 0.5
        // threshold. A real face-verify service computes these scores from the submitted images.
        for (String kind : new String[]{"mask", "screen_replay", "synthetic_face"}) {
            genuineness.put(kind + "_confidence", 0.0);
            genuineness.put(kind + "_threshold", 0.5);
        }
        answer.put("result_faceid", faceid);
        answer.put("face_genuineness", genuineness);
        answer.put("images", images);
        return answer;
    }

    private boolean signed(BaseHeader header, Object body) {
        return header != null && !isEmpty(header.token) && Md5Signer.makeMd5Sign(SIGN_KEY, body).equals(header.sign);
    }

    private Map<String, String> signError() {
        Map<String, String> error = new HashMap<>();
        error.put("respCode", SIGN_ERROR_CODE);
        error.put("respMsg", "签名错误");
        return error;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The bytes of Base64 text, or null where it is missing, not Base64, or empty. */
    private static byte[] decode(String base64) {
        try {
            byte[] bytes = Base64.getDecoder().decode(base64);
            return bytes.length == 0 ? null : bytes;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so string positions are byte positions.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("\r\n" + boundary + "|^" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            parts.put(name, part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers a JSON POST with the JSON of answer(). */
    abstract class JsonHandler implements HttpHandler {
        abstract Object answer(String request);

        public void handle(HttpExchange exchange) throws IOException {
            String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            byte[] json = gson.toJson(answer(request)).getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, "application/json; charset=utf-8", json);
        }
    }
}
