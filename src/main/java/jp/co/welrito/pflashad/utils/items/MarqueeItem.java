/*
 * Holds a single marquee string and has no result code.
 */
package jp.co.welrito.pflashad.utils.items;

// マーキー表示文字列受信用
public class MarqueeItem {
    /*
     * 表示文字列
     */
    private String data;

    public String getData() {
        return data;
    }
}
