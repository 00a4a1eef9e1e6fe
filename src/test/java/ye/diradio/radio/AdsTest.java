/*
 * Robolectric tests of the rate link and the app-ad dialog. Each test launches MainActivity
 * through AppHarness. It then either lets the launch fetch an ad itself, or hands a record
 * straight to the result step of the activity's AdTask. The checks cover the dialog shown, the
 * store intent fired, and the ads_repeated and app_outdated preferences. The tests expect these
 * repeat values: 0 shows nothing, -1 shows every time, 1 shows once, and -2 marks the app outdated
 * and offers only Exit.
 */
package ye.diradio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ye.diradio.radio.yemen.R;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppHarness {

    StationRecord ad(int repeat) {
        // Only name, appId and repeat are set. appId is the package that the Install button opens
        // in the store and that the installed check looks for.
        StationRecord ad = new StationRecord();
        ad.name = "Yemen News";
        ad.appId = "ye.diradio.news";
        ad.repeat = repeat;
        return ad;
    }

    /** Hands the record to the ad task's result step; returns the dialog it opened, if any. */
    Dialog post(StationRecord ad) {
        // onPostExecute is called directly on the main thread, so no fetch runs. getLatestDialog
        // keeps returning an older dialog, so only a change of identity shows that a new one
        // opened.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.new AdTask().onPostExecute(ad);
        Dialog after = ShadowDialog.getLatestDialog();
        return after == before ? null : after;
    }

    static String later(Dialog dialog) {
        // The second button's label tells the mode: Later for a plain ad, Exit for an outdated
        // app.
        return ((Button) dialog.findViewById(R.id.btn_later)).getText().toString();
    }

    @Test
    public void rateOpensTheStorePageElseTheWebPage() {
        launch();
        click(R.id.layout_rate);
        assertEquals("market://details?id=ye.diradio.radio.yemen", host().getNextStartedActivity().getDataString());
        // From here on, startActivity throws for any intent that nothing resolves. Nothing handles
        // the market URI, so the second click is expected to send the web address, which the
        // browser entry below makes resolvable.
        host().checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=ye.diradio.radio.yemen";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        click(R.id.layout_rate);
        assertEquals(web, host().getNextStartedActivity().getDataString());
    }

    @Test
    public void aLaterStartShowsTheHouseAdWhoseInstallOpensTheStore() {
        // An open count of 1 before launch makes this the kind of start on which the launch itself
        // fetches and shows the ad.
        AppUtils.putInt(app(), "app_open_count", 1);
        launch();
        // The ad fetch runs in the background, so the test polls until a dialog appears.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertEquals("Yemen News", ((TextView) ad.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("All the news of Yemen in one app.", ((TextView) ad.findViewById(R.id.txt_description)).getText().toString());
        assertEquals("Later", later(ad));
        ImageView logo = ad.findViewById(R.id.img_icon);
        // The logo loads asynchronously, so the test waits until a 64-pixel-wide bitmap is set.
        await(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(1, AppUtils.getInt(app(), "ads_repeated"));
        ad.findViewById(R.id.btn_install).performClick();
        assertEquals("market://details?id=ye.diradio.news", host().getNextStartedActivity().getDataString());
        // Install both starts the store for the ad's appId and dismisses the dialog.
        assertFalse(ad.isShowing());
    }

    @Test
    public void adRepeatRules() {
        launch();
        // repeat 0 shows nothing and leaves the outdated flag false.
        assertSame(null, post(ad(0)));
        assertFalse(AppUtils.getBoolean(app(), "app_outdated"));

        // repeat -1 shows the ad regardless of the count, and Later dismisses it.
        Dialog always = post(ad(-1));
        assertEquals("Later", later(always));
        always.findViewById(R.id.btn_later).performClick();
        assertFalse(always.isShowing());

        // repeat 1: the first post shows the ad and raises the count to 1, and the second post
        // finds the limit reached and shows nothing.
        assertNotSame(null, post(ad(1)));
        assertEquals(1, AppUtils.getInt(app(), "ads_repeated"));
        assertSame(null, post(ad(1)));

        // repeat -2 labels the button Exit, sets the outdated flag, resets the count to 0, and
        // Exit finishes the activity.
        Dialog outdated = post(ad(-2));
        assertEquals("Exit", later(outdated));
        assertTrue(AppUtils.getBoolean(app(), "app_outdated"));
        assertEquals(0, AppUtils.getInt(app(), "ads_repeated"));
        outdated.findViewById(R.id.btn_later).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInstalledAppResetsTheCountAndAnOutdatedAppCanOnlyExit() {
        launch();
        AppUtils.putInt(app(), "ads_repeated", 2);
        AppUtils.putBoolean(app(), "app_outdated", true);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "ye.diradio.news";
        shadowOf(app().getPackageManager()).installPackage(installed);
        // With appId installed, repeat 3 resets a count of 2 to 0. The stored outdated flag raises
        // an alert titled Outdated App.
        post(ad(3));
        assertEquals(0, AppUtils.getInt(app(), "ads_repeated"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Outdated App", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button click reaches its handler through a message, so the looper must idle before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        launch();
        // After a fresh launch, even a null record brings up a new Outdated App alert, so the flag
        // kept in preferences drives it without any ad.
        post(null);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Outdated App", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void noAdIsServedSoTheBannerHidesAndClicksStillCount() {
        launch();
        // With no banner served, the banner is GONE, yet three station taps still add 3 to
        // number_click.
        assertEquals(View.GONE, view(R.id.ads_banner).getVisibility());
        for (int i = 0; i < 3; i++) {
            tapStation(i);
        }
        assertEquals(3, AppUtils.getInt(app(), "number_click"));
    }
}
