/*
 * For the tests only: the payment side confirming a payment to the backend stand-in. It lies
 * among the tests so that nothing in the app's classes (stubs/ included) can grant paid time.
 */
package com.draralin.record.stub;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PaymentSide {

    /** A confirmed payment for a product: adds its time to the user's total and time left, and writes the bill. */
    public static void recordPurchase(BackendServer backend, long userId, String productId) {
        synchronized (backend) {
            Map<String, Object> u = backend.users.get(userId);
            Map<String, Object> p = backend.priceByProduct(productId);
            if (u == null || p == null) {
                throw new IllegalArgumentException("no such user or product");
            }
            long seconds = ((Number) p.get("timeLong")).longValue();
            long now = System.currentTimeMillis();
            if (((Number) p.get("languageType")).intValue() == 3) {
                boolean year = productId.endsWith(".year");
                BackendServer.add(u, year ? "subYear" : "subMonth", 1);
                BackendServer.add(u, "sumTimeLongSub", seconds);
                long from = Math.max(now, u.get("subExpireTime") == null ? 0 : ((Number) u.get("subExpireTime")).longValue());
                u.put("subExpireTime", from + (year ? 365L : 30L) * 86400000L);
                u.put("subNextResetTime", now + 30L * 86400000L);
            } else {
                BackendServer.add(u, "sumTimeLongBuy", seconds);
                u.put("buyExpireTime", now + 365L * 86400000L);
            }
            BackendServer.add(u, "enableTimeLong", seconds);
            Map<String, Object> bill = new LinkedHashMap<>();
            bill.put("id", backend.ids.incrementAndGet());
            bill.put("userId", userId);
            bill.put("productId", productId);
            bill.put("productName", p.get("title"));
            bill.put("timeLong", seconds);
            bill.put("showPrice", p.get("showPrice"));
            bill.put("createTime", "" + now);
            backend.bills.add(bill);
        }
    }
}
