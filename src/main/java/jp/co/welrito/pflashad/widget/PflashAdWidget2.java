/*
 * Two-slot widget; getCellCnt returns 2 for this class name.
 */
package jp.co.welrito.pflashad.widget;

public class PflashAdWidget2 extends PflashAdWidget {
}
