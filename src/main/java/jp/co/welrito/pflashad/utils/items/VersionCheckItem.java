/*
 * Holds the newest version string, a store URL, an action flag and a dialog message. The class
 * comment gives the flag values 1 to 3. setMessage is the only setter, so the message is the one
 * field callers can replace after reading.
 */
package jp.co.welrito.pflashad.utils.items;

// バージョン情報受信用
public class VersionCheckItem {
    /*
     * 最新バージョン
     */
    private String version;
    /*
     * ストアURL
     */
    private String marketUrl;
    /*
     * アクションフラグ（1:何もしない, 2:キャンセル可ダイアログ, 3:ストアへ）
     */
    private int actionFlag;
    /*
     * ダイアログメッセージ
     */
    private String message;

    public String getVersion() {
        return version;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public int getActionFlag() {
        return actionFlag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
