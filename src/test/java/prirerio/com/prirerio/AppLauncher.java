/*
 * Launches the app under Robolectric from the manifest's launch intent. It can first point the app
 * at a local server, then waits until a dialog or the page adapter appears. It then prints the
 * activity, the action bar state, any dialog, and one line per page. AppTestSupport saves the
 * settings and drives the main looper while waiting.
 */
package prirerio.com.prirerio;

import static prirerio.com.prirerio.AppTestSupport.saveSettings;
import static prirerio.com.prirerio.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host here, Robolectric, which creates FT2500Application and the manifest's
 * launcher activity as a device would, then prints what the screen shows. Not part of the tests:
 *   mvn -q test -Dtest=AppLauncher [-Dserver.port=PORT] [-Dserver.type=1|2]
 * With server.port, the settings a user saves (IP 127.0.0.1, that port, the type) are saved first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String port = System.getProperty("server.port");
        // Without server.port the stored settings are left alone, so the app starts with whatever
        // address it has, or with none.
        if (port != null) {
            saveSettings("127.0.0.1", Integer.parseInt(port), System.getProperty("server.type", "1"));
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class comes from the launch intent's component, so the printout follows the
        // activity the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Either outcome ends the wait. A dialog appears when there is no address or the fetch
        // fails, and the adapter appears once readings arrive. waitFor fails after ten seconds
        // otherwise.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null || pager.getAdapter() != null);

        System.out.println("== " + activity.getLocalClassName() + ", action bar shown: "
                + ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it is printed only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle()
                    + " / " + org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().trim()
                    + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each page is instantiated into a throwaway FrameLayout, so every page is printed
            // even if the pager has not attached it.
            View page = (View) adapter.instantiateItem(new FrameLayout(activity), i);
            StringBuilder line = new StringBuilder("page " + i + ":");
            // Fields print in this order. With the stub data, page 0 reads "| Cella frigo | 4,25 |
            // 61,5 | 17/12/2026 21:15:30".
            for (int id : new int[]{R.id.idSonda, R.id.temperatureMax, R.id.humidityMax, R.id.date}) {
                line.append(" | ").append(((TextView) page.findViewById(id)).getText());
            }
            System.out.println(line);
        }
    }
}
