/*
 * Checks that a launch with StandInServer stopped and no cached list ends with the server_error
 * message shown.
 */
package ye.diradio.radio;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;
import ye.diradio.radio.yemen.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppHarness {

    @Test
    public void launchWithNoServerAndEmptyCacheShowsServerError() {
        // Stopped before launch, so the station fetch fails.
        StandInServer.stop();
        launch();
        TextView message = view(R.id.txt_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.server_error), message.getText().toString());
    }
}
