/*
 * Adds branch and customer codes to the result code and message inherited from ResultCodeItem.
 */
package jp.co.welrito.pflashad.utils.items;

// 端末認証結果受信用
public class AuthInquireItem extends ResultCodeItem {
    /*
     * 支店コード
     */
    private String branchId;
    /*
     * 顧客コード
     */
    private String userId;

    public String getBranchId() {
        return branchId;
    }

    public String getUserId() {
        return userId;
    }
}
