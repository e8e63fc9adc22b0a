/*
 * Parent of the reply items that carry a numeric status code and a message next to their own data.
 */
package jp.co.welrito.pflashad.utils.items;

// 処理結果受信用
public class ResultCodeItem {
    /*
     * ステータスコード
     */
    private int resultCode;
    /*
     * メッセージ
     */
    private String message;

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
