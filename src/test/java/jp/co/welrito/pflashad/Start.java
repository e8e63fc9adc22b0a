/*
 * Launches the app and replays steps from the start.steps property, saving a report after the
 * launch and after each step.
 */
package jp.co.welrito.pflashad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * アプリの起動: ランチャーから SplashActivity を開き、手順 (-Dstart.steps="ID,ID=text,ID#N,back,wait=S,land,port,widget=N")
 * を一つずつ行い、そのたびに画面の文字を表示して target/start/ に PNG を書く。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() {
        Host host = new Host();
        File dir = new File(System.getProperty("start.out", "target/start"));
        host.launch();
        host.report("start", new File(dir, "00-start.png"));
        // An empty property leaves only the launch report; empty entries, as in "a,,b", are
        // skipped and not numbered.
        String steps = System.getProperty("start.steps", "");
        int n = 0;
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("back")) {
                host.back();
            } else if (step.equals("land") || step.equals("port")) {
                host.rotate(step.equals("land"));
            } else if (step.startsWith("wait=")) {
                host.run((long) (Double.parseDouble(step.substring(5)) * 1000));
            } else if (step.startsWith("widget=")) {
                host.placeWidget(Integer.parseInt(step.substring(7)));
            } else if (step.contains("=")) {
                host.type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
                host.settle();
            } else if (step.contains("#")) {
                host.pick(step.substring(0, step.indexOf('#')), Integer.parseInt(step.substring(step.indexOf('#') + 1)));
            } else {
                host.tap(step);
            }
            n++;
            // File names are numbered with two digits, and any other character becomes "_", so a
            // third step "telno_form=090 1" writes 03-telno_form=090_1.png.
            host.report(step, new File(dir, String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9_#=.-]", "_"))));
        }
    }
}
