/*
 * Stand-in for the caller-ID SDK's cloud (a vendor server, not rebuilt): a small local HTTP
 * server that answers the JSON requests the core's PhoneService sends, from what it has been
 * told. Users' marks make a number's caller ID (its most marked classify, its latest name, the
 * count of marks and the logo a business gave it); activation hands out tokens; uploads, feedback and tracking are kept; an
 * SMS login sends a 4-digit code (kept as the SMS sent, getSentSms) and accepts it once; the apps
 * (APKs) and the promotion config it is given are served for download.
 * The SDK reaches it through its debug-server setting (TEST_SERVER, TEST_SERVER_PORT).
 */
package host.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CallerIdServer {

    private final HttpServer mServer;
    /** number -> (client -> mark {classify, name}) */
    private final Map<String, Map<String, JSONObject>> mMarks = new HashMap<String, Map<String, JSONObject>>();
    private final List<String> mTokens = new ArrayList<String>();
    private final List<JSONObject> mReceived = new ArrayList<JSONObject>();
    /** number -> verification code sent to it, and the SMS texts the server sent */
    private final Map<String, String> mCodes = new HashMap<String, String>();
    private final Map<String, String> mSms = new HashMap<String, String>();
    private final java.util.Random mRandom = new java.util.Random();
    /** normalized number -> logo image of the business that owns the number */
    private final Map<String, byte[]> mLogos = new HashMap<String, byte[]>();
    /** the promotion config (XML) the server hands out, or null */
    private String mPromoConfig;
    /** file name -> APK of the apps the pages offer for download */
    private final Map<String, byte[]> mApps = new HashMap<String, byte[]>();

    public CallerIdServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getHost() {
        return mServer.getAddress().getAddress().getHostAddress();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Every request body the server kept (uploads, feedback, tracking, reports), each with its "path". */
    public synchronized List<JSONObject> getReceived() {
        return new ArrayList<JSONObject>(mReceived);
    }

    /** Gives the number (a business's) a logo, which its caller ID then links to. */
    public synchronized void setLogo(String number, byte[] png) {
        mLogos.put(normalize(number), png);
    }

    /** The promotion assistant's config that the server hands out from now on. */
    public synchronized void setPromoConfig(String xml) {
        mPromoConfig = xml;
    }

    /** Offers an app (its APK) for download; answers the address a page links to. */
    public synchronized String addApp(String fileName, byte[] apk) {
        mApps.put(fileName, apk);
        return "http://" + getHost() + ":" + getPort() + "/apps/" + fileName;
    }

    /** The last SMS the server sent to the number (its verification code), or null. */
    public synchronized String getSentSms(String number) {
        return mSms.get(normalize(number));
    }

    private static String normalize(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return digits.startsWith("86") && digits.length() > 11 ? digits.substring(2) : digits;
    }

    private static String client(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        int at = cookie == null ? -1 : cookie.indexOf("auth_token=");
        if (at < 0) {
            return "anonymous";
        }
        String token = cookie.substring(at + "auth_token=".length());
        int end = token.indexOf(';');
        return end < 0 ? token : token.substring(0, end);
    }

    private synchronized JSONObject callerId(String number) throws JSONException {
        Map<String, JSONObject> marks = mMarks.get(normalize(number));
        if (marks == null || marks.isEmpty()) {
            return null;
        }
        Map<String, Integer> classifies = new HashMap<String, Integer>();
        String name = null;
        for (JSONObject mark : marks.values()) {
            if (mark.has("classify")) {
                Integer count = classifies.get(mark.getString("classify"));
                classifies.put(mark.getString("classify"), count == null ? 1 : count + 1);
            }
            if (mark.has("name")) {
                name = mark.getString("name");
            }
        }
        String classify = null;
        for (Map.Entry<String, Integer> e : classifies.entrySet()) {
            if (classify == null || e.getValue() > classifies.get(classify)) {
                classify = e.getKey();
            }
        }
        JSONObject item = new JSONObject();
        item.put("number", number);
        item.put("classify", classify);
        item.put("name", name);
        item.put("marked_count", marks.size());
        item.put("tracking_id", "callerid_" + normalize(number));
        if (mLogos.containsKey(normalize(number))) {
            item.put("logo_url", "http://" + getHost() + ":" + getPort() + "/logos/" + normalize(number) + ".png");
        }
        return item;
    }

    private JSONObject answer(String path, String client, JSONObject body) throws JSONException {
        switch (path) {
            case "/auth/activate": {
                String token = UUID.randomUUID().toString();
                synchronized (this) {
                    mTokens.add(token);
                }
                return new JSONObject().put("token", token);
            }
            case "/auth/send_verification": {
                String number = normalize(body.optString("account_name"));
                if (!number.matches("1\\d{10}")) {
                    return new JSONObject().put("result_code", 4101);
                }
                String code = String.format("%04d", mRandom.nextInt(10000));
                synchronized (this) {
                    mCodes.put(number, code);
                    mSms.put(number, "Your verification code " + code);
                }
                return new JSONObject().put("result_code", 2000);
            }
            case "/auth/login": {
                String number = normalize(body.optString("account_name"));
                String code;
                synchronized (this) {
                    code = mCodes.get(number);
                }
                if (code == null) {
                    return new JSONObject().put("result_code", 4103);
                }
                if (!code.equals(body.optString("verification"))) {
                    return new JSONObject().put("result_code", 4104);
                }
                synchronized (this) {
                    mCodes.remove(number);
                }
                return new JSONObject().put("result_code", 2000).put("result", UUID.randomUUID().toString());
            }
            case "/callerid/query": {
                JSONArray numbers = body.getJSONArray("numbers");
                JSONArray result = new JSONArray();
                for (int i = 0; i < numbers.length(); i++) {
                    JSONObject item = callerId(numbers.getString(i));
                    result.put(item == null ? JSONObject.NULL : item);
                }
                return new JSONObject().put("result", result);
            }
            case "/callerid/mark": {
                synchronized (this) {
                    String number = normalize(body.getString("number"));
                    Map<String, JSONObject> marks = mMarks.get(number);
                    if (marks == null) {
                        marks = new LinkedHashMap<String, JSONObject>();
                        mMarks.put(number, marks);
                    }
                    JSONObject mark = marks.containsKey(client) ? marks.get(client) : new JSONObject();
                    if (body.has("classify")) {
                        mark.put("classify", body.getString("classify"));
                    }
                    if (body.has("name")) {
                        mark.put("name", body.getString("name"));
                    }
                    marks.put(client, mark);
                }
                return new JSONObject().put("ok", true);
            }
            case "/callerid/unmark": {
                synchronized (this) {
                    Map<String, JSONObject> marks = mMarks.get(normalize(body.getString("number")));
                    boolean removed = marks != null && marks.remove(client) != null;
                    return new JSONObject().put("ok", removed);
                }
            }
            case "/callerid/survey":
            case "/tracking":
            case "/statistic/usage":
            case "/phoneassist/statistic":
                synchronized (this) {
                    mReceived.add(body.put("path", path));
                }
                return new JSONObject().put("ok", true);
            default:
                return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            String text = bytes.toString("UTF-8");
            String path = exchange.getRequestURI().getPath();
            byte[] raw = null;
            if (path.startsWith("/logos/")) {
                synchronized (this) {
                    raw = mLogos.get(path.substring("/logos/".length()).replace(".png", ""));
                }
            } else if (path.equals("/phoneassist/config")) {
                synchronized (this) {
                    raw = mPromoConfig == null ? null : mPromoConfig.getBytes("UTF-8");
                }
            } else if (path.startsWith("/apps/")) {
                synchronized (this) {
                    raw = mApps.get(path.substring("/apps/".length()));
                }
            }
            if (raw != null) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, raw.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(raw);
                }
                return;
            }
            // the promotion statistics come as a JSON array, kept as text
            JSONObject body = text.isEmpty() ? new JSONObject()
                    : text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("text", text);
            JSONObject answer = answer(path, client(exchange), body);
            byte[] out = answer == null ? new byte[0] : answer.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(answer == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK,
                    answer == null ? -1 : out.length);
            if (answer != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
        } finally {
            exchange.close();
        }
    }
}
