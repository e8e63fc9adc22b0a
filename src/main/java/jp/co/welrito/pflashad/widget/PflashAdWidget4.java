/*
 * Four-slot widget; getCellCnt returns 4 for this class name.
 */
package jp.co.welrito.pflashad.widget;

public class PflashAdWidget4 extends PflashAdWidget {
}
