/*
 * Holds a plain list of holiday date strings and has no result code.
 */
package jp.co.welrito.pflashad.utils.items;

import java.util.ArrayList;

// 休日リスト受信用（yyyy/MM/dd）
public class HolidayItem {
    private ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }
}
