/*
 * Robolectric tests of playback: station taps, the play button, feed stations that open their own
 * item list, the sleep timer with CountDownService, the foreground NotificationService, the volume
 * bar and pausing for phone calls. Robolectric only records service starts. The tests therefore
 * take the intent the activity sent from the host's started-service queue and build the service
 * with it. play launches, taps a station and waits for the pause icon, which marks that playback
 * has begun.
 */
package ye.diradio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ye.diradio.radio.yemen.R;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppHarness {

    SimpleExoPlayer player() {
        // The player the activity holds, cast so tests can read getPlayWhenReady and
        // getPlaybackState.
        return (SimpleExoPlayer) activity.getPlayer();
    }

    int playButton() {
        // The play state is read from the button's background: ic_pause while playing, ic_play
        // when paused.
        return drawableId(view(R.id.btn_play_pause).getBackground());
    }

    String title() {
        return ((TextView) view(R.id.txt_title)).getText().toString();
    }

    void play(int position) {
        launch();
        tapStation(position);
        await(() -> playButton() == R.drawable.ic_pause);
    }

    @Test
    public void tappingAStationPlaysItAndStartsTheNotification() {
        launch();
        tapStation(0);
        // Right after the tap, the title changes, the spinner shows while buffering and the tapped
        // tile turns btn_green.
        assertEquals("Sanaa FM", title());
        assertEquals(View.VISIBLE, view(R.id.prg_loading).getVisibility());
        assertEquals(R.drawable.btn_green, drawableId(grid().getAdapter().getView(0, null, grid()).getBackground()));
        await(() -> playButton() == R.drawable.ic_pause);
        assertEquals(View.GONE, view(R.id.prg_loading).getVisibility());
        // The startforeground action asks NotificationService to post the playing notification.
        assertEquals("ye.diradio.radio.action.startforeground", host().getNextStartedService().getAction());
    }

    @Test
    public void anOfflineStationOrNoNetworkIsToldInAToast() {
        play(0);
        // Station 4 is offline: one toast and the play icon. Then, with no network, tapping
        // station 0 only toasts, and the title stays Marib Live.
        tapStation(4);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Humm...This station is offline now. Will be back soon.", lastToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(R.drawable.ic_play, playButton());
        noNetwork();
        tapStation(0);
        assertEquals(activity.getString(R.string.no_network_connection_message), lastToast());
        assertEquals("Marib Live", title());
    }

    @Test
    public void playButtonPausesAndResumes() {
        play(1);
        // click idles the looper, so both the player flag and the icon have updated by the time
        // they are read.
        click(R.id.btn_play_pause);
        assertFalse(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_play, playButton());
        click(R.id.btn_play_pause);
        assertTrue(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, playButton());
    }

    @Test
    public void feedStationsListTheirItemsAndBackReturnsToAll() {
        launch();
        // Station 5 is a feed. Tapping it lists its two items with a back arrow instead of
        // playing. Back restores all 7 stations, and station 6, another feed, lists its own items.
        tapStation(5);
        awaitLoaded();
        assertEquals("VOA", title());
        assertEquals(View.VISIBLE, view(R.id.img_back).getVisibility());
        assertEquals(2, grid().getCount());
        Station item = (Station) grid().getItemAtPosition(1);
        assertEquals("Evening Bulletin", item.name);
        assertEquals("http://stations.example/streams/voa-evening", item.streamUrl);
        click(R.id.img_back);
        assertEquals("All (7 stations)", title());
        assertEquals(7, grid().getCount());
        tapStation(6);
        awaitLoaded();
        assertEquals("http://stations.example/streams/talks-coffee", ((Station) grid().getItemAtPosition(0)).streamUrl);
    }

    @Test
    public void sleepTimerCountsDownThenPausesAndResetsTheIcon() {
        launch();
        click(R.id.img_clock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking the 10-minute option and OK shows a toast, turns the clock yellow and sends 10
        // as countdown_minutes.
        dialog.findViewById(R.id.rab10).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Sleep timer is ON for 10 minutes", lastToast());
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.ic_clock_yellow, drawableId(view(R.id.img_clock).getBackground()));
        Intent start = host().getNextStartedService();
        assertEquals(10, start.getIntExtra("countdown_minutes", 0));

        // Building the service with the recorded intent runs the countdown that Robolectric would
        // not start by itself.
        Robolectric.buildService(CountDownService.class, start).create().startCommand(0, 1);
        click(R.id.img_clock);
        TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.txt_time);
        // The dialog reads 00:10' at the start and 00:09' after 61 s. Ten more minutes pause
        // playback, reset the icon and ask the notification to stop.
        assertEquals("00:10'", time.getText().toString());
        advance(Duration.ofSeconds(61));
        assertEquals("00:09'", time.getText().toString());
        advance(Duration.ofMinutes(10));
        assertEquals(R.drawable.ic_clock, drawableId(view(R.id.img_clock).getBackground()));
        assertEquals(R.drawable.ic_play, playButton());
        assertEquals("ye.diradio.radio.action.stopforeground", host().getNextStartedService().getAction());
    }

    @Test
    public void timerTakesTypedMinutesFromTenTo300AndSwitchesOff() {
        launch();
        click(R.id.img_clock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText minutes = dialog.findViewById(R.id.edt_edit);
        // 301, above the range, and non-numeric text get the same toast, and the dialog stays
        // open. 10, the lower bound, is accepted.
        for (String wrong : new String[] {"301", "ten"}) {
            minutes.setText(wrong);
            dialog.findViewById(R.id.btn_ok).performClick();
            assertEquals("Oh, enter minutes from 10 to 300", lastToast());
            assertTrue(dialog.isShowing());
        }
        minutes.setText("10");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(10, host().getNextStartedService().getIntExtra("countdown_minutes", 0));

        click(R.id.img_clock);
        dialog = ShadowDialog.getLatestDialog();
        // The toggle turns the timer off. OK then stops CountDownService and restores the plain
        // clock icon.
        dialog.findViewById(R.id.tog_timer).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Sleep timer is OFF", lastToast());
        assertEquals(CountDownService.class.getName(), host().getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_clock, drawableId(view(R.id.img_clock).getBackground()));
    }

    @Test
    public void notificationShowsTheStationAndItsCloseButtonPauses() throws Exception {
        play(0);
        SimpleExoPlayer playing = player();
        // The await re-inflates the notification's remote view until a 96-pixel-wide logo bitmap
        // is set.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, host().getNextStartedService()).create().startCommand(0, 1);
        await(() -> {
            View content = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app(), null);
            return ((BitmapDrawable) ((ImageView) content.findViewById(R.id.img_logo_noti)).getDrawable()).getBitmap().getWidth() == 96;
        });
        View content = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app(), null);
        assertEquals("Sanaa FM", ((TextView) content.findViewById(R.id.txt_name_noti)).getText().toString());
        content.findViewById(R.id.btn_close_noti).performClick();
        // Close sends another intent. Delivering it ends the foreground state and the service and
        // leaves the player IDLE, while the static still holds the same player.
        service.withIntent(host().getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertSame(playing, getStatic(MainActivity.class, "player"));
        assertEquals(Player.STATE_IDLE, playing.getPlaybackState());
    }

    @Test
    public void closingTheNotificationWithoutTheScreenReleasesThePlayer() throws Exception {
        play(0);
        // With the activity destroyed, the stopforeground action clears the static player to null.
        controller.pause().stop().destroy();
        Intent close = new Intent(app(), NotificationService.class).setAction("ye.diradio.radio.action.stopforeground");
        Robolectric.buildService(NotificationService.class, close).create().startCommand(0, 1);
        assertNull(getStatic(MainActivity.class, "player"));
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        launch();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = view(R.id.sb_volume);
        // The bar's range equals the STREAM_MUSIC maximum, and its progress sets the volume index.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aRingingCallPausesAndItsEndResumes() {
        play(0);
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing pauses playback and IDLE resumes it, each within 10 ms of looper time.
        advance(Duration.ofMillis(10));
        assertFalse(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_play, playButton());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        advance(Duration.ofMillis(10));
        assertTrue(player().getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, playButton());
    }
}
