/*
 * Stand-in for WeChat Pay's unified order service, a billing service that can't be had here. It
 * checks the order and hands out a prepay id for it; nothing is paid through it.
 */
package wxpay;

import java.util.UUID;

public class WxPayApi {

    /** The prepay id of the order, or null when the order is not complete (no trade no, body or fee in cents). */
    public static String unifiedOrder(String outTradeNo, String body, String totalFee, String notifyUrl) {
        if (outTradeNo == null || body == null || notifyUrl == null || totalFee == null
                || !totalFee.matches("[1-9]\\d*")) {
            return null;
        }
        return "wx" + UUID.randomUUID().toString().replace("-", "");
    }
}
