/*
 * Three-slot widget; getCellCnt returns 3 for this class name.
 */
package jp.co.welrito.pflashad.widget;

public class PflashAdWidget3 extends PflashAdWidget {
}
