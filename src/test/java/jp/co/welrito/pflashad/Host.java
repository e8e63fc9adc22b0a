/*
 * Stands in for the device in Robolectric tests. It keeps a back stack of ActivityControllers,
 * starts the services and activities the app requests, advances the main looper in step with
 * wall-clock time, and simulates home-screen widgets. Every wait goes through step(), which idles
 * the looper by the real time elapsed since the previous step and then calls dispatch() until no
 * started service, started activity or finishing activity is left. open() and close() keep a
 * device's lifecycle order: the screen below is paused before the new one is set up and stopped
 * after it. settle(), waitFor() and run() build on step(), while tap(), pick(), back() and
 * rotate() each end with settle(). finishAll() tears down activities, widgets and services so that
 * none of them keep running into the next test.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * 端末 (ホスト) の役: Robolectric の上で、起動したサービスを動かし、起動したアクティビティを開き、
 * メインルーパーを実時間で回す。起動 (Start) とテストが共に使う。
 */
public class Host {
    /**
     * Simple class names in the widget package; placeWidget(n) uses entry n-1, so n runs from 1 to
     * 4 and any other value throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] WIDGETS = {"PflashAdWidget", "PflashAdWidget2", "PflashAdWidget3", "PflashAdWidget4"};

    public final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Back stack with the top screen last; top(), open() and close() all index from the end.
     */
    public final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /**
     * Services created by dispatch() and not yet destroyed; dispatch() destroys the ones that
     * stopped themselves, and finishAll() destroys the rest.
     */
    private final List<ServiceController<? extends Service>> mServices = new ArrayList<>();
    /** アプリ外 (電話・ブラウザ・ストア) に渡されたインテント */
    public final List<Intent> mExternal = new ArrayList<>();
    /** 置いたウィジェットの id とクラス */
    public final Map<Integer, Class<? extends AppWidgetProvider>> mWidgets = new LinkedHashMap<>();
    /**
     * Widget ids are handed out from 1 upward and are never reused within one Host.
     */
    private int mNextWidgetId = 1;

    public Host() {
        // 端末と同じく Retrofit の応答をメインスレッドに返させる (Retrofit は java.vm.name で Android を見分ける)
        System.setProperty("java.vm.name", "Dalvik");
        StubServer.start();
        // Registers the process-lifecycle initializer as a content provider under its authority,
        // so ProcessLifecycleOwner follows the activities opened here.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, mApp.getPackageName() + ".lifecycle-process");
    }

    /** ランチャーのアイコンから起動する */
    public Activity launch() {
        open(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        settle();
        // 混んだ機械ではスプラッシュの先へ進むのが遅れる (ダイアログが出ていればそこで止まる)
        long end = System.currentTimeMillis() + 20000;
        // Each pass is a full settle(), so the total wait can exceed 20 seconds by up to one
        // settle.
        while (top() instanceof SplashActivity && dialog() == null && System.currentTimeMillis() < end) {
            settle();
        }
        return top();
    }

    /** 起動して電話番号を登録し、相場一覧まで進む */
    public Activity register(String telNo) {
        // type() and tap() throw IllegalArgumentException if telno_form or reg_btn is found on
        // neither the top screen nor its dialog.
        launch();
        type("telno_form", telNo);
        tap("reg_btn");
        return top();
    }

    /** 開いている画面をすべて閉じる (ソケットのスレッドも止まる) */
    public void finishAll() {
        // Closes from the top down, so each close() removes the current last index.
        while (!mStack.isEmpty()) {
            close(mStack.size() - 1);
        }
        // 置いたウィジェットも外す (タイマーとソケットが次のテストに残らない)
        for (int id : new ArrayList<>(mWidgets.keySet())) {
            // Iterates over a copy of the keys because removeWidget() removes entries from
            // mWidgets.
            removeWidget(id);
        }
        // Runs 100 ms so that messages posted during teardown, and anything they start, are
        // dispatched before the services are destroyed.
        run(100);
        // まだ動いているサービスも終わらせる (IntentService のスレッドが次のテストの settle を待たせない)
        while (!mServices.isEmpty()) {
            mServices.remove(0).destroy();
        }
    }

    public Activity top() {
        // Returns the activity of the last controller, or null when nothing is open.
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** アクティビティを開く (フラグはアプリが使うものだけ扱う) */
    public void open(Intent intent) {
        // An intent with no component, or with another package's component, is recorded in
        // mExternal and not opened; an ACTION_DIAL intent, for example, ends up there.
        ComponentName cn = intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(mApp.getPackageName())) {
            mExternal.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        // CLEAR_TASK closes everything, and the new activity then opens on an empty stack.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                close(mStack.size() - 1);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && indexOf(cls) >= 0) {
            // Closes everything above the topmost instance of the class; with SINGLE_TOP as well,
            // that instance receives the intent and is restarted and resumed, otherwise it is
            // closed too and a fresh one is created below.
            int i = indexOf(cls);
            while (mStack.size() > i + 1) {
                close(mStack.size() - 1);
            }
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                mStack.get(i).newIntent(intent);
                resumeTop();
                return;
            }
            close(i);
        } else if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top() != null && top().getClass() == cls
                && !top().isFinishing()) {
            // Only when SINGLE_TOP is set and the same, non-finishing class is on top is the top
            // controller reused; it is paused around the new intent as on a device.
            ActivityController<? extends Activity> c = mStack.get(mStack.size() - 1);
            c.pause().newIntent(intent).resume();
            return;
        }
        // For a normal launch the old top is paused, the new one is created through resume by
        // setup(), and then the old top is stopped: A paused, B set up, A stopped.
        ActivityController<? extends Activity> below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        mStack.add(c);
        c.setup();
        if (below != null) {
            below.stop();
        }
    }

    /**
     * Searches from the top, so the highest instance wins when a class appears more than once;
     * returns -1 when the class is absent.
     */
    private int indexOf(Class<?> cls) {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).get().getClass() == cls) {
                return i;
            }
        }
        return -1;
    }

    private void close(int i) {
        ActivityController<? extends Activity> c = mStack.remove(i);
        // 止まっている画面をもう一度 pause しない (ProcessLifecycleOwner の数が狂い、次のテストで ON_START が来ない)
        Lifecycle.State state = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            c.pause();
        }
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            c.stop();
        }
        c.destroy();
    }

    private void resumeTop() {
        if (!mStack.isEmpty()) {
            ActivityController<? extends Activity> c = mStack.get(mStack.size() - 1);
            // The new top was stopped when it was covered, so it has to restart before it resumes.
            c.restart().resume();
        }
    }

    /** 起動されたサービス・アクティビティ、終了したアクティビティを処理する。何かあれば true */
    private boolean dispatch() {
        boolean any = false;
        Intent intent;
        // Drains the services the app started, creating each one and sending a single start
        // command with start id 1; a class that cannot be loaded raises IllegalStateException.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            any = true;
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                mServices.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // 自分で止めたサービスを終わらせる (IntentService のスレッドも終わる)
        for (int i = mServices.size() - 1; i >= 0; i--) {
            if (shadowOf(mServices.get(i).get()).isStoppedBySelf()) {
                mServices.remove(i).destroy();
            }
        }
        // Started activities go through open(), so external intents land in mExternal here as
        // well.
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            any = true;
            open(intent);
        }
        // Closes finishing activities from the top down; the screen below is restarted and resumed
        // only when the removed one was the top.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).get().isFinishing()) {
                any = true;
                boolean wasTop = i == mStack.size() - 1;
                close(i);
                if (wasTop) {
                    resumeTop();
                }
            }
        }
        // Returning true makes step() idle and dispatch again, until a pass finds nothing to do.
        return any;
    }

    /** 実時間で ms ミリ秒メインルーパーを回す */
    public void run(long ms) {
        // Bounded by wall-clock time, and each step sleeps 20 ms, so run(300) makes about 15
        // steps.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /**
     * Wall-clock time of the previous step; it starts at construction, so the first step advances
     * the looper by the time since the Host was built.
     */
    private long mLastStep = System.currentTimeMillis();

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.currentTimeMillis();
        // Advances the looper clock by the real time since the last step, at least 1 ms, so app
        // timers fire at the real pace; 23 ms of wall time moves the clock 23 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(now - mLastStep, 1)));
        mLastStep = now;
        // Idles without moving the clock after each dispatch, because opening or closing a screen
        // can post more work.
        while (dispatch()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** 通信中 (OkHttp が呼び出しの間スレッド名に URL を付ける) か、IntentService が動いているか */
    private static boolean busy() {
        // Checks every live thread by name, so any OkHttp call or IntentService worker in the JVM
        // counts, not only those started through this Host.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp http") || t.getName().startsWith("IntentService[")) {
                return true;
            }
        }
        return false;
    }

    /** アプリの (フレームワークのでない) 予定が ms 以内にメインルーパーにあるか */
    private static boolean appTaskDue(long ms) {
        // Reads the main queue's private message list by reflection and follows its next links.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            // A runnable is judged by its callback's class and any other message by its handler;
            // it counts when that class is in the app's package and the message is due within ms,
            // including messages already overdue.
            Object owner = m.getCallback() != null ? m.getCallback() : m.getTarget();
            if (m.getWhen() - SystemClock.uptimeMillis() < ms && owner != null
                    && owner.getClass().getName().startsWith("jp.co.welrito")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 画面が落ち着くまで回す: 通信とサービスが終わり、1.1 秒以内の予定がなく、数字の動き以外の表示が
     * 0.7 秒変わらないまで (最長 20 秒)
     */
    public void settle() {
        long start = System.currentTimeMillis();
        long stable = start;
        String last = null;
        // After 20 seconds the loop ends and settle returns without failing, so callers check the
        // outcome themselves.
        while (System.currentTimeMillis() - start < 20000) {
            step();
            // Digits become '#', so ticking rates or clocks alone do not count as a change;
            // "10:05" and "10:06" both become "##:##".
            String now = screenText().replaceAll("[0-9]", "#");
            // Any text change, network or IntentService activity, or app message due within 1.1 s
            // restarts the 0.7 s stability window.
            if (!now.equals(last) || busy() || appTaskDue(1100)) {
                last = now;
                stable = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stable > 700) {
                return;
            }
        }
    }

    /** 開いているダイアログ (なければ null) */
    public Dialog dialog() {
        // Looks only at DialogFragments of a FragmentActivity on top and returns the first one
        // whose dialog is showing.
        if (!(top() instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }

    /** id 名でビューを探す (ダイアログが先) */
    public View view(String name) {
        // Looks the name up as an app id first, then as an android framework id.
        int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
        if (id == 0) {
            id = mApp.getResources().getIdentifier(name, "id", "android");
        }
        View v = null;
        if (dialog() != null) {
            // The dialog is searched first, so an id present in both the dialog and the screen
            // resolves to the dialog's view.
            v = dialog().findViewById(id);
        }
        if (v == null && top() != null) {
            v = top().findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view: " + name);
        }
        return v;
    }

    /** id 名のビューの文字 */
    public String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    /** done が成り立つまで回す (最長 20 秒) */
    public void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" once 20 seconds of real time pass with done still false; done
            // is checked before running, so a condition that is already true returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            run(100);
        }
    }

    public void tap(String name) {
        // Clicks and then settles, so callers read the screen only after network calls and app
        // timers have calmed down.
        view(name).performClick();
        settle();
    }

    /**
     * Sets the text directly without settling; nothing else runs until the next step.
     */
    public void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    /** リスト・リサイクラー・スピナーの n 番目を選ぶ */
    public void pick(String name, int n) {
        View v = view(name);
        // Spinner is tested before AdapterView because a Spinner is itself an AdapterView and
        // should be selected, not clicked.
        if (v instanceof Spinner) {
            ((Spinner) v).setSelection(n);
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // Builds a fresh row view for position n and passes it, with the adapter's item id, to
            // the item click handling.
            list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
        } else if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            // Measures at the current width and up to 10000 px high, then lays out, so rows up to
            // position n get view holders.
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getTop() + rv.getMeasuredHeight());
            // findViewHolderForAdapterPosition returns null if row n is still not laid out after
            // this layout.
            rv.findViewHolderForAdapterPosition(n).itemView.performClick();
        }
        settle();
    }

    public void back() {
        // A showing dialog is cancelled instead of pressing back on the screen.
        if (dialog() != null) {
            dialog().cancel();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** 端末を回す */
    public void rotate(boolean land) {
        // "+land" or "+port" changes only the orientation on top of the current qualifiers.
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        // Copies the configuration from resources after the qualifier change, so it carries the
        // new orientation.
        Configuration config = new Configuration(mApp.getResources().getConfiguration());
        // 作り直した画面は Robolectric が表示 (ウィンドウへの追加) まではしない
        mStack.get(mStack.size() - 1).configurationChange(config).visible();
        settle();
    }

    /**
     * ホーム画面に n セルのウィジェットを置く: ホーム画面と同じく id を結び付け、その種類の最初の一つなら
     * APPWIDGET_ENABLED、続けて APPWIDGET_UPDATE を一度ずつ送る (createWidget は自分でも ENABLED と UPDATE を送るので使わない)
     */
    public int placeWidget(int n) {
        Class<? extends AppWidgetProvider> cls;
        try {
            // Maps n to a provider class; n=2 loads PflashAdWidget2 from the widget package.
            cls = Class.forName("jp.co.welrito.pflashad.widget." + WIDGETS[n - 1]).asSubclass(AppWidgetProvider.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(mApp));
        // first is computed before the put, so ENABLED goes out only when no widget of this class
        // has been placed yet.
        boolean first = !mWidgets.containsValue(cls);
        int id = mNextWidgetId++;
        // Binds the id before any broadcast, so the provider can already find it on the
        // AppWidgetManager.
        awm.bindAppWidgetId(id, new ComponentName(mApp, cls));
        mWidgets.put(id, cls);
        if (first) {
            deliver(cls, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        }
        deliver(cls, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        settle();
        return id;
    }

    /** ウィジェットを外す: id を外してから DELETED、その種類の最後なら DISABLED を送る (ホーム画面と同じ) */
    public void removeWidget(int id) {
        Class<? extends AppWidgetProvider> cls = mWidgets.remove(id);
        // Drops the id from the shadow's private widgetInfos, so widgetView() and partial updates
        // no longer see it.
        Map<Integer, ?> infos = ReflectionHelpers.getField(shadowOf(AppWidgetManager.getInstance(mApp)), "widgetInfos");
        infos.remove(id);
        deliver(cls, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // mWidgets has already lost this id, so DISABLED is sent only when the last widget of the
        // class is gone.
        if (!mWidgets.containsValue(cls)) {
            deliver(cls, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        }
    }

    /** システムと同じく、受信のたびに新しいプロバイダへ明示的に届ける */
    private void deliver(Class<? extends AppWidgetProvider> cls, Intent intent) {
        // Makes a new provider instance for every broadcast, so nothing held in a provider's
        // fields carries over between broadcasts.
        ReflectionHelpers.callConstructor(cls).onReceive(mApp, intent.setComponent(new ComponentName(mApp, cls)));
    }

    public View widgetView(int id) {
        return shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(id);
    }

    /** 見えている文字 (ビューの順) */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden or gone views and all their children are skipped; a null view adds nothing.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Newlines become spaces and each non-empty text ends with " | ", so "A\nB" becomes "A
            // B | ".
            sb.append(((TextView) v).getText().toString().replace('\n', ' ')).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    public String screenText() {
        StringBuilder sb = new StringBuilder();
        if (top() != null) {
            // The decor view covers the whole window, so header, content and footer are all
            // included.
            sb.append(texts(top().getWindow().getDecorView()));
        }
        if (dialog() != null) {
            // Marks where the dialog part starts, so settle() and report() see changes in either
            // the screen or the dialog.
            sb.append(" [dialog] ").append(texts(dialog().getWindow().getDecorView()));
        }
        return sb.toString();
    }

    /** 今の画面・ダイアログ・ウィジェットの文字を表示し、画面を PNG に書く */
    public void report(String step, File png) {
        System.out.println("== " + step + " : " + (top() == null ? "(no activity)" : top().getClass().getSimpleName()));
        System.out.println("   " + screenText());
        for (Intent i : mExternal) {
            System.out.println("   external: " + i);
        }
        for (int id : mWidgets.keySet()) {
            System.out.println("   widget " + mWidgets.get(id).getSimpleName() + ": " + texts(widgetView(id)));
        }
        if (top() != null) {
            View root = top().getWindow().getDecorView();
            // At least 1×1, so a root that has not been laid out still gives a valid bitmap.
            Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            if (dialog() != null) {
                View d = dialog().getWindow().getDecorView();
                Canvas c = new Canvas(bmp);
                // Centres the dialog over the screen; a 1080×1920 root and a 900×600 dialog place
                // it at (90, 660).
                c.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
                d.draw(c);
            }
            // Creates the output folder before writing the PNG.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
