/*
 * Replacement portal: it stands in for the real server behind GlobalVars.API_LINK, which can't be had
 * here. HTTPS on 127.0.0.1 (ephemeral port, own key stubs/portal/portal.p12, whose certificate the app
 * ships as res/raw/portal_cert.crt), started in-process by the tests and by the README start.
 * Every reply is computed from the request and an in-memory store seeded from portal/seed.json.
 * Seed sign-ins (user / password / user_type_id): citizen / citizen123 / 2 (files applications),
 * approver / approver123 / 3 (approves). Registration gives category 1 (citizen) type 2, others type 3.
 *
 *   Portal p = Portal.start();  Portal.trustHost();  GlobalVars.API_LINK = p.url();  ...  p.stop();
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public class Portal {
    private static final char[] PASS = "portal".toCharArray();
    private static final String[] USER_KEYS = {"user_id", "user_name", "user_password", "user_first_name",
            "email", "user_mobile_number", "user_type_id", "user_address"};
    private static final String[] APPLICANT_KEYS = {"name", "zone", "type_of_proposed_site", "unique_id_architect",
            "scrutiny_on", "status", "modified_on", "sub_id", "je_status", "status_of_applicant",
            "architect_mobile", "architect_name"};
    private static final String[] COMMENT_KEYS = {"comments", "sub_id", "user_id", "created_on", "approval", "created_by"};
    private static final String[] NEWS_KEYS = {"image_name", "image_path", "image_heading", "image_caption",
            "created_on", "status", "modified_on"};
    /** user types that file applications (homePage shows ll_smart_dsr to them); all others approve */
    private static final List<String> APPLICANT_TYPES = Arrays.asList("1", "2", "12", "13", "14");
    private static boolean trusted;

    private final HttpsServer server;
    /** tables: users, news, zones, roads, ulb, architects, applicants, comments, approvals, feedback,
     *  leg_survey, registration_data, reset_requests; rows are column -> value */
    private final Map<String, List<Map<String, String>>> store = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private String version;
    private byte[] apk;

    private Portal(HttpsServer server) { this.server = server; }

    /** Binds 127.0.0.1 on a free port, loads the seed and starts serving. */
    public static Portal start() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASS);
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(sc));
        final Portal p = new Portal(s);
        p.seed();
        s.createContext("/", ex -> p.serve(ex));
        s.start();
        return p;
    }

    public String url() { return "https://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    /** Stops serving: the portal is unreachable from then on. */
    public void stop() { server.stop(0); }

    /**
     * Makes this JVM trust the portal's certificate as a device trusts a real portal's: the default
     * SSLContext, HttpsURLConnection's default factory (Volley's HurlStack, URL.openConnection, and
     * android's org.apache.http SSLSocketFactory.getSocketFactory(), which takes that factory on first
     * use) and the javax.net.ssl.trustStore properties (contexts made later with default trust).
     * Call it before the first HTTPS call of the test run.
     */
    public static synchronized void trustHost() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("portal", certificate());
        if (!trusted) {
            File f = File.createTempFile("portal-trust", ".p12");
            f.deleteOnExit();
            try (OutputStream o = new FileOutputStream(f)) { ks.store(o, PASS); }
            System.setProperty("javax.net.ssl.trustStore", f.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            trusted = true;
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(sc);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    public static X509Certificate certificate() throws Exception {
        return (X509Certificate) keyStore().getCertificate("portal");
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Portal.class.getResourceAsStream("/portal/portal.p12")) { ks.load(in, PASS); }
        return ks;
    }

    // ---- store access for tests ----

    /** A copy of one table's rows (see store). */
    public synchronized List<Map<String, String>> rows(String table) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(table)) out.add(new LinkedHashMap<>(r));
        return out;
    }

    public synchronized void add(String table, Map<String, String> row) { table(table).add(new LinkedHashMap<>(row)); }

    public synchronized void clear(String table) { table(table).clear(); }

    /** The users row of that user name, or null. */
    public synchronized Map<String, String> user(String userName) {
        Map<String, String> u = find("users", "user_name", userName);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    /** The applicants row of that sub_id, or null. */
    public synchronized Map<String, String> applicant(String subId) {
        Map<String, String> a = find("applicants", "sub_id", subId);
        return a == null ? null : new LinkedHashMap<>(a);
    }

    /** The last OTP sent to that mobile number (api/otp_verification.php), or null. */
    public synchronized String lastOtp(String mobile) { return otps.get(mobile); }

    public synchronized String version() { return version; }

    /** Sets the app version the portal offers (a newer one brings the update prompt). */
    public synchronized void version(String v) { version = v; }

    /** Sets the bytes served as apk/captain.apk and apk/captainVERSION.apk (Screen1's self-update). */
    public synchronized void apk(byte[] bytes) { apk = bytes; }

    public synchronized byte[] apk() { return apk; }

    // ---- serving ----

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            synchronized (this) {
                if (path.startsWith("apk/") && path.endsWith(".apk")) {
                    out = path.equals("apk/captain.apk") || path.equals("apk/captain" + version + ".apk") ? apk : null;
                } else {
                    String r = answer(path, params(ex));
                    out = r == null ? null : r.getBytes("UTF-8");
                }
            }
            if (out == null) { code = 404; out = ("no such path: " + path).getBytes("UTF-8"); }
        } catch (Exception e) {
            code = 500;
            out = e.toString().getBytes("UTF-8");
        }
        ex.getResponseHeaders().add("Content-Type", ex.getRequestURI().getPath().endsWith(".apk")
                && code == 200 ? "application/vnd.android.package-archive" : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    /** The reply to one api call, or null for an unknown path. */
    private String answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "api/m_login.php": {
                Map<String, String> u = find("users", "user_name", p.get("user_name"));
                if (u == null || !md5(p.get("user_password")).equals(u.get("user_password"))) return "0";
                return json(Arrays.asList(u), USER_KEYS);
            }
            case "api/m_news.php": return json(table("news"), NEWS_KEYS);
            case "api/m_zone.php": return json(table("zones"), "zone_name");
            case "api/m_road.php": return json(table("roads"), "road_name");
            case "api/m_ulb.php": return json(table("ulb"), "ulb_id", "ulb_name");
            case "api/m_app_version.php": return version;
            case "api/m_property_applicant.php": return json(visibleApplicants(p.get("user_id")), APPLICANT_KEYS);
            case "api/m_prop_comment.php": {
                List<String> subs = new ArrayList<>();
                for (Map<String, String> a : visibleApplicants(p.get("user_id"))) subs.add(a.get("sub_id"));
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> c : table("comments")) if (subs.contains(c.get("sub_id"))) out.add(c);
                return json(out, COMMENT_KEYS);
            }
            case "api/m_forget_password.php": {
                String name = v(p, "user_name"), email = v(p, "email");
                if (name.isEmpty() || email.isEmpty()) return "0";
                Map<String, String> u = find("users", "user_name", name);
                if (u == null || !email.equalsIgnoreCase(v(u, "email"))) return "3";
                table("reset_requests").add(row("user_id", u.get("user_id"), "user_name", name, "email", email,
                        "requested_on", now(0)));
                return "1";
            }
            case "api/m_change_password.php": {
                Map<String, String> u = find("users", "user_id", p.get("user_id"));
                if (u == null || !md5(p.get("old_password")).equals(u.get("user_password"))) return "0";
                u.put("user_password", md5(v(p, "new_password")));
                return "1";
            }
            case "api/m_registration_data.php":
                table("registration_data").add(row("data", v(p, "data"), "received_on", now(0)));
                return "1";
            case "api/m_feedback.php":
                table("feedback").add(new LinkedHashMap<>(p));
                return "1";
            case "api/m_leg_survey.php":
                table("leg_survey").add(new LinkedHashMap<>(p));
                return "1";
            case "api/m_checkuser.php": {
                String name = v(p, "username").trim();
                return name.isEmpty() || find("users", "user_name", name) != null ? "1" : "0";
            }
            case "api/otp_verification.php": {
                String mobile = v(p, "mobile_no").trim(), otp = v(p, "otp");
                if (mobile.isEmpty() || !otp.matches("\\d{6}")) return "0";
                otps.put(mobile, otp);
                return "1";
            }
            case "api/m_send_citizen_user_registration.php": return register(v(p, "leg_str_data").split("~", -1));
            case "api/getarchi_uid.php":
                return find("architects", "archi_id", v(p, "archi_id").trim()) != null ? "exist" : "Incorrect ID";
            case "api/send_dsr_to_server_v1.1.php": return application(v(p, "smart_data").split("~", -1));
            case "api/send_je_to_server_v1.2.php":
                return v(p, "je_data").trim().isEmpty() ? "0" : approval(new JSONArray(v(p, "je_data")));
            default: return null;
        }
    }

    /** leg_str_data: fname~lname~username~password~email~mobile~address~province~district~lg~agency~
     *  designation~category(0 official, 1 citizen)~[ulb name~aadhar~] */
    private String register(String[] f) throws Exception {
        if (f.length < 13 || f[2].trim().isEmpty() || f[3].isEmpty()) return "0";
        for (Map<String, String> u : table("users")) if (v(u, "email").equalsIgnoreCase(f[4].trim())) return "3";
        if (find("users", "user_name", f[2].trim()) != null) return "2";
        int id = 0;
        for (Map<String, String> u : table("users")) id = Math.max(id, Integer.parseInt(u.get("user_id")));
        Map<String, String> u = row("user_id", String.valueOf(id + 1), "user_name", f[2].trim(),
                "user_password", md5(f[3]), "user_first_name", f[0], "email", f[4].trim(),
                "user_mobile_number", f[5], "user_type_id", "1".equals(f[12].trim()) ? "2" : "3",
                "user_address", f[6], "user_last_name", f[1], "province_id", f[7], "district_id", f[8],
                "lg_id", f[9], "agency_name", f[10], "designation", f[11], "category", f[12],
                "ulb_name", f.length > 14 ? f[13] : "", "aadhar", f.length > 15 ? f[14] : "");
        table("users").add(u);
        return "1";
    }

    /** smart_data: the 20 "~"-ended values of Application.save_data_in_local; answers the sub_id. */
    private String application(String[] f) {
        if (f.length < 20 || f[18].trim().isEmpty()) return "0";
        String subId = f[18].trim();
        if (find("applicants", "sub_id", subId) != null) return subId; // Volley's retry posts it again
        Map<String, String> arch = find("architects", "archi_id", f[13].trim());
        String[] cols = {"name", "mobile", "email", "plot_number", "address", "zone", "ward", "road_name",
                "ulb_name", "district_name", "building_type", "building_category", "proposed_site_address",
                "unique_id_architect", "application_date_time", "type_of_proposed_site", "location",
                "submitted_by", "sub_id", "zone_name"};
        Map<String, String> a = new LinkedHashMap<>();
        for (int i = 0; i < cols.length; i++) a.put(cols[i], f[i]);
        a.put("scrutiny_on", now(0));
        a.put("status", "1");
        a.put("modified_on", a.get("scrutiny_on"));
        a.put("je_status", "0");
        a.put("status_of_applicant", "Scrutiny Pending");
        a.put("architect_mobile", arch == null ? "" : arch.get("architect_mobile"));
        a.put("architect_name", arch == null ? "" : arch.get("architect_name"));
        table("applicants").add(a);
        return subId;
    }

    /** je_data: JSON array of property_approve rows (+ user_id, created_on); "1" when all are recorded. */
    private String approval(JSONArray rows) throws Exception {
        if (rows.length() == 0) return "0";
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            Map<String, String> a = find("applicants", "sub_id", o.optString("sub_id"));
            if (a == null) return "0";
            Map<String, String> rec = new LinkedHashMap<>();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) { String key = k.next(); rec.put(key, o.optString(key)); }
            boolean again = false;
            for (Map<String, String> r : table("approvals"))
                again |= r.get("sub_id").equals(rec.get("sub_id")) && String.valueOf(r.get("created_on")).equals(rec.get("created_on"));
            if (again) continue; // Volley's retry posts it again
            table("approvals").add(rec);
            String approved = o.optString("approved"), on = o.optString("created_on", now(0));
            Map<String, String> by = find("users", "user_id", o.optString("user_id"));
            a.put("je_status", "1");
            a.put("status_of_applicant", approved.matches("(?i)1|true|yes|approved?") ? "Approved" : "Disapproved");
            a.put("modified_on", on);
            table("comments").add(row("comments", o.optString("comments"), "sub_id", a.get("sub_id"),
                    "user_id", o.optString("user_id"), "created_on", on, "approval", approved,
                    "created_by", by == null ? o.optString("user_id") : by.get("user_name")));
        }
        return "1";
    }

    /** Approvers see every application, the others only their own. */
    private List<Map<String, String>> visibleApplicants(String userId) {
        Map<String, String> u = find("users", "user_id", userId);
        List<Map<String, String>> out = new ArrayList<>();
        if (u == null) return out;
        boolean approver = !APPLICANT_TYPES.contains(u.get("user_type_id"));
        for (Map<String, String> a : table("applicants"))
            if (approver || userId.equals(a.get("submitted_by"))) out.add(a);
        return out;
    }

    // ---- helpers ----

    private void seed() throws Exception {
        JSONObject s;
        try (InputStream in = Portal.class.getResourceAsStream("/portal/seed.json")) { s = new JSONObject(read(in)); }
        version = s.getString("version");
        for (Iterator<String> t = s.keys(); t.hasNext(); ) {
            String name = t.next();
            JSONArray rows = s.optJSONArray(name);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject o = rows.getJSONObject(i);
                Map<String, String> r = new LinkedHashMap<>();
                for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                    String key = k.next(), val = o.getString(key);
                    r.put(key, val.matches("-\\d+h") ? now(Integer.parseInt(val.substring(1, val.length() - 1))) : val);
                }
                table(name).add(r);
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) { // a stand-in package naming the offered version
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(version.getBytes("UTF-8"));
        }
        apk = b.toByteArray();
    }

    private List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = store.get(name);
        if (t == null) store.put(name, t = new ArrayList<>());
        return t;
    }

    private Map<String, String> find(String table, String key, String value) {
        for (Map<String, String> r : table(table)) if (value != null && value.equals(r.get(key))) return r;
        return null;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    private static String v(Map<String, String> p, String k) { return p.get(k) == null ? "" : p.get(k); }

    private static String now(int hoursBack) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hoursBack * 3600000L));
    }

    /** As Login.md5 makes it: 32 lowercase hex digits of the MD5 of the UTF-8 bytes. */
    static String md5(String s) throws Exception {
        if (s == null) return "";
        MessageDigest d = MessageDigest.getInstance("MD5");
        d.update(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d.digest()));
    }

    /** Query string and form body, each decoded in its own charset (Volley UTF-8, Apache ISO-8859-1). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), "UTF-8", p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String cs = type != null && type.toLowerCase().contains("charset=")
                ? type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim() : "UTF-8";
        decode(read(ex.getRequestBody()), cs, p);
        return p;
    }

    private static void decode(String s, String cs, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), cs),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), cs));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return new String(out.toByteArray(), "ISO-8859-1");
    }

    /** JSON array of objects with those keys, pure ASCII (the app reads replies as ISO-8859-1). */
    private static String json(List<Map<String, String>> rows, String... keys) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> r : rows) {
            sb.append(sb.length() > 1 ? ",{" : "{");
            for (int i = 0; i < keys.length; i++) {
                sb.append(i > 0 ? "," : "").append('"').append(keys[i]).append("\":\"");
                for (char c : v(r, keys[i]).toCharArray())
                    sb.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                sb.append('"');
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }
}
