/*
 * Stand-in for the book web service (ASP.NET ASMX script service, base ".../bookservice.asmx/")
 * that ObClientServiceSession talks to: sessions by cookie, accounts, catalogue, pages, images,
 * purchases and redeem codes. Test use only; catalogue data comes from stubs/catalogue.json.
 */
package com.melnevex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookServiceStub {
    static final String PATH = "/bookservice.asmx/";
    static final int PAGE_W = 768, PAGE_H = 1024;
    private static BookServiceStub instance;

    final String host;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    // catalogue
    private final JSONObject cat;
    private final List<Mag> mags = new ArrayList<>();
    private final List<Item> books = new ArrayList<>();
    private final Map<String, Item> items = new HashMap<>();      // issue and book codes
    private final Map<String, Sub> subs = new HashMap<>();        // subscription codes
    private final Map<String, Object> purchase = new HashMap<>(); // purchase code -> Item or Sub
    private final Map<String, JSONObject> priceOf = new HashMap<>();
    private final Map<String, String> parentCat = new HashMap<>(), catName = new HashMap<>();
    // state (lower-case user names as keys)
    private final Map<String, String> sessions = new HashMap<>(); // session id -> user ("" = none)
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Set<String>> owned = new HashMap<>();
    private final Map<String, Map<String, Integer>> userSubs = new HashMap<>();
    private final Map<String, String> redeem = new HashMap<>(), otp = new HashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>(64, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> e) { return size() > 300; }
    };

    static final class Mag { String code; JSONObject j; List<Item> issues = new ArrayList<>(); List<Sub> subs = new ArrayList<>(); }
    static final class Item { String code, date; boolean book; JSONObject j; Mag mag; int pages; }
    static final class Sub { String code; Mag mag; JSONObject j; }
    static final class Account { String name, password, first, last, regis; JSONObject card; }
    static final class Row { Object ref; String text, author, cat, date; int sales; boolean featured, free, paid, special, own; }

    public static synchronized BookServiceStub start() throws IOException {
        if (instance == null) instance = new BookServiceStub();
        return instance;
    }

    private BookServiceStub() throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            cat = new JSONObject(new String(Files.readAllBytes(catalogueFile().toPath()), StandardCharsets.UTF_8));
            load();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad catalogue: " + e, e);
        }
        server = serve(this::handle, PATH);
        server.createContext("/img/", this::image);
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static File catalogueFile() throws IOException {
        File f = new File("stubs/catalogue.json");
        String p = System.getProperty("melnevex.stubs.catalogue");
        if (!f.isFile() && p != null) f = new File(p);
        if (!f.isFile()) throw new IOException("catalogue not found: " + f.getAbsolutePath());
        return f;
    }

    /** Starts an HttpServer on 127.0.0.1 with daemon threads only (dispatcher included). */
    static HttpServer serve(com.sun.net.httpserver.HttpHandler h, String path) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.createContext(path, h);
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; }));
        Thread starter = new Thread(s::start); // the dispatcher thread inherits daemon status
        starter.setDaemon(true);
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        return s;
    }

    public String baseUrl() { return host + PATH.substring(1); }

    public synchronized void registerRedeemCode(String code, String productCode) {
        if (target(productCode) == null) throw new IllegalArgumentException("unknown product " + productCode);
        redeem.put(code, productCode);
    }

    public synchronized void grant(String userName, String itemCode) {
        if (target(itemCode) == null) throw new IllegalArgumentException("unknown item " + itemCode);
        give(userName, itemCode);
    }

    /** The stand-in forgets every session it handed out (RestoreSession then answers null). */
    public synchronized void forgetSessions() { sessions.clear(); }

    // ---------------------------------------------------------------- catalogue

    private void load() throws Exception {
        JSONObject cats = cat.getJSONObject("Categories");
        for (String t : new String[] {"Magazine", "Book"}) indexCats(cats.getJSONArray(t), "");
        JSONArray ms = cat.getJSONArray("Magazines");
        for (int i = 0; i < ms.length(); i++) {
            Mag m = new Mag();
            m.j = ms.getJSONObject(i);
            m.code = m.j.getString("Code");
            JSONArray is = m.j.getJSONArray("Issues");
            for (int k = 0; k < is.length(); k++) m.issues.add(item(is.getJSONObject(k), m));
            // newest first; a bonus issue follows its parent of the same date
            m.issues.sort(Comparator.comparing((Item x) -> x.date).reversed()
                    .thenComparing(x -> !x.j.optString("ParentCode", "").isEmpty()));
            JSONArray ss = m.j.optJSONArray("Subscriptions");
            for (int k = 0; ss != null && k < ss.length(); k++) {
                Sub s = new Sub();
                s.j = ss.getJSONObject(k);
                s.code = s.j.getString("Code");
                s.mag = m;
                m.subs.add(s);
                subs.put(s.code, s);
                prices(s.j, s);
            }
            mags.add(m);
        }
        JSONArray bs = cat.getJSONArray("Books");
        for (int i = 0; i < bs.length(); i++) books.add(item(bs.getJSONObject(i), null));
    }

    private void indexCats(JSONArray a, String parent) throws Exception {
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            parentCat.put(c.getString("Code"), parent);
            catName.put(c.getString("Code"), c.getString("Name"));
            indexCats(c.optJSONArray("Subcategories"), c.getString("Code"));
        }
    }

    private Item item(JSONObject j, Mag m) throws Exception {
        Item it = new Item();
        it.j = j;
        it.mag = m;
        it.book = m == null;
        it.code = j.getString("Code");
        it.pages = j.getInt("PageCount");
        it.date = j.getString("IssueDate");
        new SimpleDateFormat("yyyy/MM/dd").parse(it.date);
        items.put(it.code, it);
        prices(j, it);
        return it;
    }

    private void prices(JSONObject j, Object target) throws Exception {
        JSONArray p = j.getJSONArray("Prices");
        for (int i = 0; i < p.length(); i++) {
            String pc = p.getJSONObject(i).getString("PurchaseCode");
            purchase.put(pc, target);
            priceOf.put(pc, p.getJSONObject(i));
        }
    }

    /** The item or subscription a code (item, subscription or purchase code) stands for, or null. */
    synchronized Object target(String code) {
        if (code == null) return null;
        Object t = items.containsKey(code) ? items.get(code) : subs.get(code);
        return t != null ? t : purchase.get(code);
    }

    /** The price entry of a purchase code; for an item or subscription code its FREE, else WEB_TH, else first price. */
    synchronized JSONObject price(String code) throws Exception {
        if (priceOf.containsKey(code)) return priceOf.get(code);
        Object t = target(code);
        if (t == null) return null;
        JSONArray p = (t instanceof Item ? ((Item) t).j : ((Sub) t).j).getJSONArray("Prices");
        JSONObject best = null;
        int rank = 9;
        for (int i = 0; i < p.length(); i++) {
            String m = p.getJSONObject(i).getString("Method");
            int r = m.equals("FREE") ? 0 : m.equals("WEB_TH") ? 1 : 2;
            if (r < rank) { rank = r; best = p.getJSONObject(i); }
        }
        return best;
    }

    synchronized boolean isAccount(String user) { return user != null && accounts.containsKey(lc(user)); }

    /** Grants an item, or a subscription (its remaining count, plus the newest issue not yet owned). */
    synchronized void give(String user, String code) {
        Object t = target(code);
        Set<String> own = owned.computeIfAbsent(lc(user), k -> new HashSet<>());
        if (t instanceof Item) { own.add(((Item) t).code); return; }
        Sub s = (Sub) t;
        int left = s.j.optInt("IssueAmount", 1);
        Item latest = s.mag.issues.get(0);
        if (own.add(latest.code)) left--;
        userSubs.computeIfAbsent(lc(user), k -> new LinkedHashMap<>()).merge(s.mag.code, left, Integer::sum);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring(PATH.length());
        try {
            if (!"POST".equals(ex.getRequestMethod())) throw new IllegalStateException("Request format is invalid: use POST");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            Object d;
            synchronized (this) { d = call(action, req, ex); }
            send(ex, 200, new JSONObject().put("d", d == null ? JSONObject.NULL : d));
        } catch (Exception e) {
            fail(ex, e);
        }
    }

    /** An ASMX-style error: HTTP 500 with Message, StackTrace and ExceptionType. */
    static void fail(HttpExchange ex, Exception e) throws IOException {
        // Every error in this stub is sent with ExceptionType System.InvalidOperationException and
        // an empty StackTrace, whatever Java exception was thrown, and without a jsonerror header.
        // An ASP.NET script service instead names the type of the .NET exception that was thrown,
        // or leaves the type empty when error details are hidden, and it marks such replies with a
        // "jsonerror: true" header. For example, ASP.NET reports an unknown web method as
        // System.ArgumentException.
        send(ex, 500, "application/json; charset=utf-8", ("{\"Message\":" + JSONObject.quote(String.valueOf(e.getMessage()))
                + ",\"StackTrace\":\"\",\"ExceptionType\":\"System.InvalidOperationException\"}").getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, JSONObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private String cookieSession(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("ASP.NET_SessionId") && sessions.containsKey(kv[1])) return kv[1];
            }
        return null;
    }

    private Object call(String action, JSONObject q, HttpExchange ex) throws Exception {
        String sid = cookieSession(ex);
        String user = sid == null ? "" : sessions.get(sid);
        switch (action) {
            case "RequestSessionID": {
                StringBuilder id = new StringBuilder();
                for (int i = 0; i < 24; i++) id.append("abcdefghijklmnopqrstuvwxyz012345".charAt(random.nextInt(32)));
                sid = id.toString();
                sessions.put(sid, "");
                ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + sid + "; path=/; HttpOnly");
                return sid;
            }
            case "RestoreSession": {
                String t = q.optString("tokenkey", "");
                if (!sessions.containsKey(t)) return null;
                ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + t + "; path=/; HttpOnly");
                return t;
            }
            case "RegisterNewAccount": {
                String u = q.optString("username", "").trim(), p = q.optString("password", "");
                if (u.isEmpty() || p.isEmpty()) return result(false, "User name and password are required");
                if (accounts.containsKey(lc(u))) return result(false, "The user name " + u + " is already taken");
                Account a = new Account();
                a.name = u; a.password = p;
                a.first = q.optString("firstname", ""); a.last = q.optString("lastname", "");
                a.regis = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                accounts.put(lc(u), a);
                if (sid != null) sessions.put(sid, lc(u));
                return result(true, "Account " + u + " was created");
            }
            case "AccountAuthentication": {
                String u = q.optString("username", "");
                Account a = accounts.get(lc(u));
                if (sid == null) return result(false, "No session: request a session first");
                if (a == null || !hkey(a.name, a.password, sid).equals(q.optString("hashedPassword")))
                    return result(false, "Wrong user name or password");
                sessions.put(sid, lc(a.name));
                return result(true, "Welcome " + a.first);
            }
            case "AccountLogout":
                if (sid == null || user.isEmpty()) return result(false, "Not signed in");
                sessions.put(sid, "");
                return result(true, "Signed out");
            case "RequestPasswordResetEmail": {
                Account a = accounts.get(lc(q.optString("username", "")));
                return a == null ? result(false, "Unknown user " + q.optString("username", ""))
                        : result(true, "A password reset e-mail was sent to " + email(a));
            }
            case "ChangePassword": {
                Account a = accounts.get(user);
                if (a == null) return result(false, "Not signed in");
                if (!hkey(a.name, a.password, sid).equals(q.optString("hashedOldPassword"))) return result(false, "The old password is wrong");
                if (q.optString("newpassword", "").isEmpty()) return result(false, "The new password is empty");
                a.password = q.getString("newpassword");
                return result(true, "Password changed");
            }
            case "GetAccountInfo": {
                Account a = accounts.get(user);
                if (a == null) return null;
                JSONObject o = new JSONObject().put("Email", email(a)).put("FirstName", a.first).put("LastName", a.last)
                        .put("IsTest", false).put("RegisDate", a.regis).put("IsThe1CardUser", a.card != null);
                if (a.card != null) for (Iterator<String> k = a.card.keys(); k.hasNext(); ) { String n = k.next(); o.put(n, a.card.get(n)); }
                return o;
            }
            case "BindThe1Card": {
                Account a = accounts.get(user);
                if (a == null) return result(false, "Not signed in");
                String no = q.optString("the1CardNumber", ""), idc = q.optString("idCardNumber", "");
                if (!no.matches("\\d{8,20}")) return result(false, "Invalid The1Card number");
                if (!idc.matches("\\d{6,20}")) return result(false, "Invalid ID card number");
                SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
                f.setLenient(false);
                try { f.parse(q.optString("dateOfBirth", "")); } catch (Exception e) { return result(false, "Invalid date of birth"); }
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                String today = f.format(c.getTime());
                c.add(Calendar.YEAR, 1);
                a.card = new JSONObject().put("The1CardNumber", no).put("The1CardCurrentRewardPoints", 0).put("The1CardExpiringPoints", 0)
                        .put("The1CardLastUpdate", today).put("The1CardPointExpireDate", f.format(c.getTime()));
                return result(true, "The1Card " + no + " is bound to " + a.name);
            }
            case "GetCategoryInfos": {
                JSONArray out = new JSONArray();
                if ("1".equals(kv(q, "IncludesPredefinedCategories"))) {
                    JSONArray p = cat.getJSONArray("Predefined");
                    for (int i = 0; i < p.length(); i++)
                        out.put(new JSONObject().put("Code", p.getJSONObject(i).getString("Code"))
                                .put("Name", p.getJSONObject(i).getString("Name")).put("Summary", "").put("Subcategories", new JSONArray()));
                }
                JSONArray c = cat.getJSONObject("Categories").optJSONArray(q.optString("categoryType", ""));
                for (int i = 0; c != null && i < c.length(); i++) out.put(category(c.getJSONObject(i)));
                return out;
            }
            case "GetMetaMagazineInfos": {
                List<Row> rows = new ArrayList<>();
                for (Mag m : mags) rows.add(row(m, user));
                List<Row> sel = select(rows, q.optString("categoryCode", ""), kv(q, "keyword"));
                return meta(sel, num(kv(q, "start")), num(kv(q, "length")), user);
            }
            case "GetMagazineInfosEx": {
                JSONArray out = new JSONArray(), codes = q.optJSONArray("magazineCodes");
                for (int i = 0; codes != null && i < codes.length(); i++)
                    for (Mag m : mags) if (m.code.equals(codes.optString(i))) out.put(magazine(m, user));
                return out;
            }
            case "GetMetaMagazineIssueInfos": {
                String code = q.optString("magazineCode", "");
                List<Row> rows = new ArrayList<>();
                if ("Libraries".equals(q.optString("magazineType"))) {
                    List<Item> mine = new ArrayList<>();
                    for (Mag m : mags) for (Item it : m.issues) if (owns(user, it.code) && (code.isEmpty() || m.code.equals(code))) mine.add(it);
                    mine.sort(Comparator.comparing((Item x) -> x.date).reversed());
                    for (Item it : mine) rows.add(row(it, user));
                } else for (Mag m : mags) if (m.code.equals(code)) for (Item it : m.issues) rows.add(row(it, user));
                return meta(rows, q.optInt("start", 0), q.optInt("length", 0), user);
            }
            case "GetMagazineIssueInfos":
            case "GetBookInfos": {
                JSONArray out = new JSONArray(), codes = q.optJSONArray(action.equals("GetBookInfos") ? "bookCodes" : "magazineIssueCodes");
                for (int i = 0; codes != null && i < codes.length(); i++) {
                    Item it = items.get(codes.optString(i));
                    if (it != null) out.put(issue(it, user));
                }
                return out;
            }
            case "GetMetaBookInfos": {
                List<Row> rows = new ArrayList<>();
                for (Item b : books) rows.add(row(b, user));
                List<Row> sel = select(rows, q.optString("categoryCode", ""), q.optString("keyword", ""));
                return meta(sel, q.optInt("start", 0), q.optInt("length", 0), user);
            }
            case "GetSubscriptionOptions": {
                JSONArray out = new JSONArray();
                for (Mag m : mags) if (m.code.equals(q.optString("magazineCode"))) for (Sub s : m.subs) out.put(subscription(s));
                return out;
            }
            case "GetUserSubscriptions": {
                JSONArray out = new JSONArray();
                for (Map.Entry<String, Integer> e : userSubs.getOrDefault(user, Map.of()).entrySet())
                    for (Mag m : mags) if (m.code.equals(e.getKey()))
                        out.put(new JSONObject().put("MagazineCode", m.code).put("MagazineName", m.j.getString("Name")).put("RemainingIssueCount", e.getValue()));
                return out;
            }
            case "GetPriceInfos": {
                Object t = target(q.optString("productCode", ""));
                return t == null ? new JSONArray() : priceList((t instanceof Item ? ((Item) t).j : ((Sub) t).j).getJSONArray("Prices"));
            }
            case "GetBookPages": {
                Item it = items.get(q.optString("magazineIssueCode", ""));
                JSONArray out = new JSONArray();
                if (it == null) return out;
                String type = q.optString("pageType", "");
                int n = type.equals("Libraries") ? (owns(user, it.code) ? it.pages : 0)
                        : type.equals("Sample") ? Math.min(it.pages, Math.max(4, it.pages / 3))
                        : type.equals("Previews") || type.equals("Feature") ? Math.min(6, it.pages) : 0;
                for (int i = 0; i < n; i++)
                    out.put(new JSONObject().put("PresentationPageIndex", i).put("SourcePageIndex", i)
                            .put("FileName", "page_" + i).put("Width", PAGE_W).put("Height", PAGE_H));
                return out;
            }
            case "GetAssetFiles": {
                String code = q.optString("magazineIssueCode", "");
                Item it = items.get(code);
                JSONArray out = new JSONArray(), reqs = q.optJSONArray("assetRequests");
                for (int r = 0; it != null && reqs != null && r < reqs.length(); r++) {
                    JSONObject a = reqs.getJSONObject(r);
                    int w = size(a.optInt("Width", PAGE_W)), h = size(a.optInt("Height", PAGE_H));
                    JSONArray ids = a.optJSONArray("FileIds");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        String id = ids.optString(i);
                        int p = num(id);
                        if (!id.equals(Integer.toString(p)) || p >= it.pages) continue;
                        String path = "img/page/" + code + "/" + p;
                        out.put(new JSONObject().put("FileId", id).put("PrimaryUrl", host + path + "?w=" + w + "&h=" + h)
                                .put("SecondaryUrl", host + path + "?w=" + size(w / 4) + "&h=" + size(h / 4))
                                .put("MagazineIssueCode", code).put("Width", w).put("Height", h)
                                .put("RequestId", a.optString("RequestId", "0")).put("FileSize", render("/" + path, w, h).length));
                    }
                }
                return out;
            }
            case "CanPurchaseProduct": {
                String pc = q.optString("purchaseCode", "");
                Object t = target(pc);
                if (t == null) return result(false, "Unknown product " + pc);
                if (user.isEmpty()) return result(false, "Please sign in before buying");
                if (t instanceof Item && owns(user, ((Item) t).code)) return result(false, "You already own " + ((Item) t).code);
                return result(true, "OK");
            }
            case "RedeemProduct": {
                String receipt;
                try { receipt = new String(Base64.getDecoder().decode(q.optString("transactionReceipt", "")), StandardCharsets.UTF_8); }
                catch (IllegalArgumentException e) { receipt = ""; }
                String[] parts = receipt.split(";", -1);
                JSONObject o = new JSONObject();
                if (parts.length < 3 || !parts[0].equals("1.0") || parts[2].isEmpty())
                    return o.put("IsSuccess", false).put("Message", "Invalid receipt").put("ResultCode", 2);
                if (user.isEmpty()) return o.put("IsSuccess", false).put("Message", "Please sign in first").put("ResultCode", 3);
                String product = redeem.remove(parts[2]);
                if (product == null) return o.put("IsSuccess", false).put("Message", "The code " + parts[2] + " is not valid").put("ResultCode", 1);
                give(user, product);
                return o.put("IsSuccess", true).put("Message", "Redeemed " + product).put("ResultCode", 0)
                        .put("ProductCode", new JSONArray().put(new JSONObject().put("ProductCode", product)));
            }
            case "MobileDetectClientInfo":
                return new JSONObject().put("MSISDN", "").put("MobileOperator", "");
            case "MobileRequestOnetimePassword": {
                String phone = q.optString("phoneNumber", "");
                if (!phone.matches("\\d{9,10}")) return result(false, "Invalid phone number " + phone);
                otp.put(phone, String.format("%04d", random.nextInt(10000)));
                return result(true, "A one-time password was sent to " + phone);
            }
            default:
                throw new IllegalArgumentException("Unknown web method " + action + ".");
        }
    }

    // ---------------------------------------------------------------- JSON shapes

    static JSONObject result(boolean ok, String msg) throws Exception { return new JSONObject().put("IsSuccess", ok).put("Message", msg); }

    private static String kv(JSONObject q, String key) throws Exception {
        JSONArray a = q.optJSONArray("optionalParams");
        for (int i = 0; a != null && i < a.length(); i++)
            if (key.equals(a.getJSONObject(i).optString("Key"))) return a.getJSONObject(i).optString("Value", "");
        return "";
    }

    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; } }
    private static int size(int v) { return Math.max(1, Math.min(v, 4000)); }
    static String lc(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT); }
    private static String email(Account a) { return a.name.contains("@") ? a.name : a.name + "@example.com"; }
    private boolean owns(String user, String code) { return owned.getOrDefault(user, Set.of()).contains(code); }

    static String sha(String s) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    static String hkey(String user, String password, String token) throws Exception {
        return sha(sha(password + "|" + user.toLowerCase()) + "|" + token);
    }

    private JSONObject category(JSONObject c) throws Exception {
        JSONObject o = new JSONObject().put("Code", c.getString("Code")).put("Name", c.getString("Name")).put("Summary", c.optString("Summary", ""));
        JSONArray subs = new JSONArray(), s = c.optJSONArray("Subcategories");
        for (int i = 0; s != null && i < s.length(); i++) subs.put(category(s.getJSONObject(i)));
        return o.put("Subcategories", subs);
    }

    private static JSONArray priceList(JSONArray p) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < p.length(); i++) {
            JSONObject x = p.getJSONObject(i);
            double v = x.getDouble("Price");
            out.put(new JSONObject().put("Currency", 0).put("Price", v)
                    .put("PriceText", v == 0 ? "ฟรี" : (v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v)) + " บาท")
                    .put("Method", x.getString("Method")).put("PurchaseCode", x.getString("PurchaseCode"))
                    .put("The1CardRewards", (int) (v / 25)).put("IsTest", false));
        }
        return out;
    }

    private static String hash(JSONObject o) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(o.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder b = new StringBuilder();
        for (byte x : d) b.append(String.format("%02x", x));
        return b.toString();
    }

    private JSONObject issue(Item it, String user) throws Exception {
        JSONObject j = it.j, o = new JSONObject();
        JSONArray prices = j.getJSONArray("Prices");
        double max = 0;
        for (int i = 0; i < prices.length(); i++) max = Math.max(max, prices.getJSONObject(i).getDouble("Price"));
        String catCode = it.book ? j.getString("Category") : it.mag.j.getString("Category");
        o.put("Code", it.code).put("MagazineName", (it.book ? j : it.mag.j).getString("Name"))
                .put("IssueName", j.optString("IssueName", j.optString("Name")))
                .put("HeadCode", it.book ? j.getString("HeadCode") : it.mag.code)
                .put("Author", j.optString("Author", "")).put("PageCount", it.pages).put("ParentCode", j.optString("ParentCode", ""))
                .put("Prices", priceList(prices)).put("IssueDate", it.date).put("CoverUrl", host + "img/cover/" + it.code)
                .put("Volume", j.optString("Volume", "")).put("Number", j.optString("Number", ""))
                .put("IsPurchased", owns(user, it.code)).put("PrintListPrice", j.optDouble("PrintListPrice", max))
                .put("Publisher", (it.book ? j : it.mag.j).optString("Publisher", "")).put("PrintLength", Integer.toString(it.pages))
                .put("Summary", j.optString("Summary", it.book ? "" : it.mag.j.optString("Summary", "")))
                .put("Category", catName.getOrDefault(catCode, catCode)).put("Revision", j.optInt("Revision", 1))
                .put("SortIndex", it.book ? books.indexOf(it) : it.mag.issues.indexOf(it)).put("Platform", 0).put("IsSample", false);
        return o.put("Hash", hash(o));
    }

    private JSONObject subscription(Sub s) throws Exception {
        return new JSONObject().put("Code", s.code).put("Description", s.j.getString("Description"))
                .put("IssueAmount", s.j.getInt("IssueAmount")).put("Prices", priceList(s.j.getJSONArray("Prices")));
    }

    private JSONObject magazine(Mag m, String user) throws Exception {
        Item latest = m.issues.get(0);
        JSONObject li = issue(latest, user);
        double real = 0;
        JSONArray p = latest.j.getJSONArray("Prices");
        for (int i = 0; i < p.length(); i++) if (i == 0 || p.getJSONObject(i).getString("Method").equals("WEB_TH")) real = p.getJSONObject(i).getDouble("Price");
        JSONArray subs = new JSONArray();
        for (Sub s : m.subs) subs.put(subscription(s));
        JSONObject o = new JSONObject().put("Code", m.code).put("Name", m.j.getString("Name"))
                .put("Summary", m.j.optString("Summary", "")).put("Description", m.j.optString("Description", ""))
                .put("CoverUrl", li.getString("CoverUrl")).put("RealPrice", real).put("MagazineIssueCount", m.issues.size())
                .put("LatestIssue", li).put("Subscriptions", subs).put("Revision", m.j.optInt("Revision", 1)).put("SortIndex", mags.indexOf(m));
        return o.put("Hash", hash(o));
    }

    // ---------------------------------------------------------------- lists

    private Row row(Object ref, String user) throws Exception {
        Row r = new Row();
        r.ref = ref;
        List<Item> list = ref instanceof Mag ? ((Mag) ref).issues : List.of((Item) ref);
        JSONObject j = ref instanceof Mag ? ((Mag) ref).j : ((Item) ref).j;
        if (ref instanceof Item && !((Item) ref).book) j = ((Item) ref).mag.j;
        r.text = lc(j.getString("Name") + " " + j.optString("Summary", "") + " " + j.optString("Author", ""));
        r.author = j.optString("Author", "");
        r.cat = j.getString("Category");
        r.sales = j.optInt("Sales", 0);
        r.featured = j.optBoolean("Featured", false);
        r.date = list.get(0).date;
        for (Item it : list) {
            JSONArray p = it.j.getJSONArray("Prices");
            for (int i = 0; i < p.length(); i++) { if (p.getJSONObject(i).getDouble("Price") == 0) r.free = true; else r.paid = true; }
            if (!it.j.optString("ParentCode", "").isEmpty()) r.special = true;
            if (owns(user, it.code)) r.own = true;
        }
        return r;
    }

    private List<Row> select(List<Row> all, String code, String kw) {
        List<Row> out = new ArrayList<>();
        for (Row r : all) {
            boolean ok;
            switch (code) {
                case "": case "_All": case "_TopSellers": case "_NewArrivals": ok = true; break;
                case "_Features": ok = r.featured; break;
                case "_SpecialIssues": ok = r.special; break;
                case "_free": ok = r.free; break;
                case "_Libraries": ok = r.own; break;
                default: ok = code.equals(r.cat) || code.equals(parentCat.get(r.cat));
            }
            if (kw.equals("empty")) kw = "";
            if (kw.equals("#topfree")) ok &= r.free;
            else if (kw.equals("#toppaid")) ok &= r.paid;
            else if (lc(kw).startsWith("author:")) ok &= lc(r.author).contains(lc(kw.substring(7).trim()));
            else if (!kw.trim().isEmpty()) ok &= r.text.contains(lc(kw.trim()));
            if (ok) out.add(r);
        }
        if (code.equals("_TopSellers") || kw.startsWith("#top")) out.sort((a, b) -> b.sales - a.sales);
        else if (code.equals("_NewArrivals")) out.sort((a, b) -> b.date.compareTo(a.date));
        return out;
    }

    private JSONArray meta(List<Row> rows, int start, int length, String user) throws Exception {
        JSONArray out = new JSONArray();
        int from = Math.max(0, start), to = length <= 0 ? rows.size() : Math.min(rows.size(), from + length);
        for (int i = from; i < to; i++) {
            Object ref = rows.get(i).ref;
            JSONObject full = ref instanceof Mag ? magazine((Mag) ref, user) : issue((Item) ref, user);
            out.put(new JSONObject().put("Code", full.getString("Code")).put("Revision", full.getInt("Revision"))
                    .put("Hash", full.getString("Hash")).put("SortIndex", i));
        }
        return out;
    }

    // ---------------------------------------------------------------- images

    private void image(HttpExchange ex) throws IOException {
        try {
            byte[] b = render(ex.getRequestURI().getPath(), 0, 0, ex.getRequestURI().getQuery());
            if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "image/jpeg", b);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] render(String path, int w, int h) throws IOException { return render(path, w, h, null); }

    /** /img/cover/CODE or /img/page/CODE/N, at w x h (from the query when given). */
    private byte[] render(String path, int w, int h, String query) throws IOException {
        for (String p : query == null ? new String[0] : query.split("&")) {
            if (p.startsWith("w=")) w = num(p.substring(2));
            if (p.startsWith("h=")) h = num(p.substring(2));
        }
        String[] s = path.split("/"); // "", "img", kind, code[, page]
        if (s.length < 4) return null;
        Item it;
        int page = -1;
        synchronized (this) { it = items.get(s[3]); }
        if (it == null) return null;
        if (s[2].equals("page") && s.length == 5) page = num(s[4]);
        else if (!s[2].equals("cover") || s.length != 4) return null;
        if (s[2].equals("page") && (page < 0 || page >= it.pages)) return null;
        w = size(w > 0 ? w : page < 0 ? 300 : PAGE_W);
        h = size(h > 0 ? h : page < 0 ? 400 : PAGE_H);
        String key = it.code + "/" + page + "/" + w + "x" + h;
        synchronized (images) { if (images.containsKey(key)) return images.get(key); }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setColor(Color.getHSBColor(((it.code.hashCode() & 0xfff) + page * 617) % 1000 / 1000f, page < 0 ? 0.6f : 0.25f, 0.9f));
            g.fillRect(0, 0, w, h);
            try {
                String name = it.book ? it.j.getString("Name") : it.mag.j.getString("Name");
                g.setColor(Color.BLACK);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, w / 10)));
                g.drawString(page < 0 ? it.code : "Page " + (page + 1), w / 20, h / 3);
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(6, w / 16)));
                g.drawString(page < 0 ? (name.matches("\\p{ASCII}*") ? name : "") : it.code, w / 20, h / 2);
            } catch (Throwable t) { /* no fonts: keep the plain image */ }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        byte[] b = out.toByteArray();
        synchronized (images) { images.put(key, b); }
        return b;
    }
}
