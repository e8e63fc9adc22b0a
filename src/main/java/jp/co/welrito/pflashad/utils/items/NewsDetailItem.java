/*
 * Adds one HTML article body to the inherited result code and message.
 */
package jp.co.welrito.pflashad.utils.items;

// ニュース本文受信用
public class NewsDetailItem extends ResultCodeItem {
    /*
     * 本文（HTML）
     */
    private String data;

    public String getData() {
        return data;
    }
}
