/*
 * Stand-in for the caller-ID SDK's cloud (a vendor server, not rebuilt): a small local HTTP
 * server that answers the JSON requests the core's PhoneService sends, from what it has been
 * told. Users' marks make a number's caller ID (its most marked classify, its latest name, the
 * count of marks and the logo and offers a business gave it); activation hands out tokens; uploads, feedback and tracking are kept; an
 * SMS login sends a 4-digit code (kept as the SMS sent, getSentSms) and accepts it once; the city
 * yellow-page packs, the apps (APKs) and the promotion config it is given are served for download,
 * and the shops it is given are searched online.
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
    /** normalized number -> the services (offers, links) the business that owns the number gives with its caller ID */
    private final Map<String, JSONArray> mServices = new HashMap<String, JSONArray>();
    /** shop id -> shop {shop_id, name, tel, city, address, latitude, longitude} the web search finds */
    private final Map<String, JSONObject> mShops = new LinkedHashMap<String, JSONObject>();
    /** the promotion config (XML) the server hands out, or null */
    private String mPromoConfig;
    /** city id -> {name, pack zip} of the city yellow-page packs the server offers */
    private final Map<String, Object[]> mCityPacks = new LinkedHashMap<String, Object[]>();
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

    /** The business that owns the number offers a service with its caller ID (type "coupon", "deal", "website"...). */
    public synchronized void addService(String number, String type, String title) throws JSONException {
        if (!mServices.containsKey(normalize(number))) {
            mServices.put(normalize(number), new JSONArray());
        }
        mServices.get(normalize(number)).put(new JSONObject().put("type", type).put("title", title));
    }

    /** Adds a shop to the online yellow pages. */
    public synchronized void addShop(String shopId, String name, String tel, String city, String address)
            throws JSONException {
        mShops.put(shopId, new JSONObject().put("shop_id", shopId).put("name", name).put("tel", tel)
                .put("city", city).put("address", address));
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    /** The web search: shops of the city whose name holds the keyword, with where it was hit. */
    private synchronized JSONObject webSearch(String path, Map<String, String> params) throws JSONException {
        String keyword = params.containsKey("keyword") ? params.get("keyword") : params.get("shop_id");
        switch (path) {
            case "/yellowpage/websearch": {
                JSONArray shops = new JSONArray();
                for (JSONObject shop : mShops.values()) {
                    int at = shop.getString("name").indexOf(keyword);
                    if (at >= 0 && shop.getString("city").equals(params.get("city"))) {
                        shops.put(new JSONObject(shop.toString()).put("hit_info", new JSONArray().put(
                                new JSONObject().put("field", "name").put("begin", at).put("end", at + keyword.length()))));
                    }
                }
                return new JSONObject().put("shops", shops).put("is_last", true);
            }
            case "/yellowpage/keyword_tips": {
                JSONArray tips = new JSONArray();
                for (JSONObject shop : mShops.values()) {
                    if (shop.getString("name").startsWith(keyword)) {
                        tips.put(shop.getString("name"));
                    }
                }
                return new JSONObject().put("tips", tips);
            }
            case "/yellowpage/web_cities": {
                java.util.Set<String> cities = new java.util.LinkedHashSet<String>();
                for (JSONObject shop : mShops.values()) {
                    cities.add(shop.getString("city"));
                }
                return new JSONObject().put("cities", new JSONArray(cities));
            }
            case "/yellowpage/shop_detail":
                return mShops.get(keyword);
            default:
                return null;
        }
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

    /** Offers a city yellow-page pack (a zip of <cityId>.tcy and its data files) for download. */
    public synchronized void addCityPack(String cityId, String cityName, byte[] zip) {
        mCityPacks.put(cityId, new Object[] {cityName, zip});
    }

    private synchronized JSONArray packageList() throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Object[]> pack : mCityPacks.entrySet()) {
            list.put(new JSONObject().put("city_id", pack.getKey()).put("city_name", pack.getValue()[0])
                    .put("main_url", "http://" + getHost() + ":" + getPort() + "/yellowpage/packs/" + pack.getKey() + ".zip")
                    .put("main_size", ((byte[]) pack.getValue()[1]).length).put("main_version", 1)
                    .put("update_url", "").put("update_size", 0).put("update_version", 0));
        }
        return list;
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
        if ((marks == null || marks.isEmpty()) && !mServices.containsKey(normalize(number))) {
            return null;
        }
        if (marks == null) {
            marks = new HashMap<String, JSONObject>();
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
        item.putOpt("services", mServices.get(normalize(number)));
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
            case "/upload/calllog":
            case "/upload/contact":
            case "/sms/report":
            case "/tracking":
            case "/statistic/usage":
            case "/dualsim/upload":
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
            JSONObject search = webSearch(path, query(exchange.getRequestURI().getRawQuery()));
            if (search != null) {
                raw = search.toString().getBytes("UTF-8");
            } else if (path.startsWith("/logos/")) {
                synchronized (this) {
                    raw = mLogos.get(path.substring("/logos/".length()).replace(".png", ""));
                }
            } else if (path.equals("/phoneassist/config")) {
                synchronized (this) {
                    raw = mPromoConfig == null ? null : mPromoConfig.getBytes("UTF-8");
                }
            } else if (path.equals("/yellowpage/package_list")) {
                raw = packageList().toString().getBytes("UTF-8");
            } else if (path.startsWith("/apps/")) {
                synchronized (this) {
                    raw = mApps.get(path.substring("/apps/".length()));
                }
            } else if (path.startsWith("/yellowpage/packs/")) {
                synchronized (this) {
                    Object[] pack = mCityPacks.get(path.substring("/yellowpage/packs/".length()).replace(".zip", ""));
                    raw = pack == null ? null : (byte[]) pack[1];
                }
            }
            if (raw != null) {
                exchange.sendResponseHeaders(200, raw.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(raw);
                }
                return;
            }
            // the dual-SIM scanner uploads plain text
            JSONObject body = text.isEmpty() ? new JSONObject()
                    : text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("text", text);
            JSONObject answer = answer(path, client(exchange), body);
            byte[] out = answer == null ? new byte[0] : answer.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : out.length);
            if (answer != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }
}
