/*
 * Shadows AppWidgetManager so that partial widget updates reach Robolectric's stored widget state:
 * each listed id's stored views are merged with the update, and the update is then applied to that
 * id's current view.
 */
package jp.co.welrito.pflashad;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * ホーム画面のウィジェット管理の部分更新 (Robolectric は受けない): 端末と同じく、前に届いた表示に重ねて
 * 覚え (回転などで作り直しても残る)、今の表示にも当てる。全体の更新が届く前のものは捨てる
 */
@Implements(AppWidgetManager.class)
public class HomeScreenWidgets extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        // Reads the parent shadow's private widgetInfos map, keyed by widget id, by reflection.
        Map<Integer, Object> infos = ReflectionHelpers.getField(this, "widgetInfos");
        for (int id : appWidgetIds) {
            RemoteViews last = infos.containsKey(id) ? ReflectionHelpers.getField(infos.get(id), "lastRemoteViews") : null;
            if (last != null) {
                // Merging into last keeps the combined actions stored for later, while reapply
                // applies only the new partial actions to the view that is already shown.
                last.mergeRemoteViews(views);
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }
}
