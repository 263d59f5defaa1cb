/*
 * Stand-in for the payment web service (ASMX script service, base ".../Service.asmx/") that
 * ObClientServicePayment talks to: PayWithPaysbuyEx and CheckOutFreeBooksEx. Plain POST, no
 * cookies. Paid or free items are granted through the BookServiceStub. Test use only.
 */
package com.melnevex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentServiceStub {
    static final String PATH = "/Service.asmx/";
    private static PaymentServiceStub instance;

    private final BookServiceStub books;
    private final HttpServer server;
    private final String base;
    private final Set<Object> paid = new HashSet<>(); // items / subscriptions whose next payment succeeds
    private int serial;

    public static synchronized PaymentServiceStub start(BookServiceStub books) throws IOException {
        if (instance == null) instance = new PaymentServiceStub(books);
        return instance;
    }

    private PaymentServiceStub(BookServiceStub books) throws IOException {
        this.books = books;
        server = BookServiceStub.serve(this::handle, PATH);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public String baseUrl() { return base; }

    /** The next PayWithPaysbuyEx for this purchase code (or item code) answers Success true. */
    public synchronized void setPaid(String purchaseCode) {
        Object t = books.target(purchaseCode);
        if (t == null) throw new IllegalArgumentException("unknown purchase code " + purchaseCode);
        paid.add(t);
    }

    private void handle(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring(PATH.length());
        try {
            if (!"POST".equals(ex.getRequestMethod())) throw new IllegalStateException("Request format is invalid: use POST");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject q = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject d;
            if (action.equals("PayWithPaysbuyEx")) d = pay(q, false);
            else if (action.equals("CheckOutFreeBooksEx")) d = pay(q, true);
            else throw new IllegalArgumentException("Unknown web method " + action + ".");
            BookServiceStub.send(ex, 200, new JSONObject().put("d", d));
        } catch (Exception e) {
            BookServiceStub.fail(ex, e);
        }
    }

    private synchronized JSONObject pay(JSONObject q, boolean free) throws Exception {
        String account = q.optString("accountName", "");
        JSONArray items = q.optJSONArray("items");
        if (!books.isAccount(account)) return answer(false, "Unknown account " + account);
        if (items == null || items.length() == 0) return answer(false, "No items");
        List<String> codes = new ArrayList<>();
        List<Object> targets = new ArrayList<>();
        double total = 0;
        for (int i = 0; i < items.length(); i++) {
            String code = items.getJSONObject(i).optString("Code", "");
            Object t = books.target(code);
            JSONObject price = books.price(code);
            if (t == null || price == null) return answer(false, "Unknown item " + code);
            if (free && price.getDouble("Price") != 0) return answer(false, code + " is not free");
            if (!free && !paid.contains(t)) return answer(false, "Payment for " + code + " was not completed");
            total += price.getDouble("Price");
            codes.add(code);
            targets.add(t);
        }
        if (!free) {
            double amount;
            try { amount = Double.parseDouble(q.optString("amount", "")); } catch (NumberFormatException e) { amount = -1; }
            if (Math.abs(amount - total) > 0.005) return answer(false, "Amount " + q.optString("amount", "") + " does not match the price " + total);
            paid.removeAll(targets);
        }
        for (String c : codes) books.give(account, c);
        serial++;
        JSONObject d = answer(true, null);
        return d.put("ReferencCode", (free ? "FREE" : "PB") + String.format("%06d", serial))
                .put("ApproveCode", free ? "" : String.format("AP%06d", serial));
    }

    private static JSONObject answer(boolean ok, String error) throws Exception {
        JSONObject d = new JSONObject().put("Success", ok).put("ReferencCode", "").put("ApproveCode", "");
        return error == null ? d : d.put("ErrorMessage", error);
    }
}
