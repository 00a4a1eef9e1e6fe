package ye.diradio.radio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ye.diradio.radio.yemen.R;

/**
 * The start, not a test: Robolectric as the host launches MainActivity against the stand-in
 * servers, runs the main looper and the clock until the station list and its logos have loaded,
 * prints the title and the stations on screen, and writes the window to target/screen.png.
 * Run it with the README's start command; the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHarness {

    @Test
    public void start() throws Exception {
        launch();
        // Ten rounds of 300 ms looper time and 100 ms real sleep give the list and logo downloads
        // about a second of wall time to finish.
        for (int i = 0; i < 10; i++) {
            advance(Duration.ofMillis(300));
            Thread.sleep(100);
        }
        System.out.println("Title: " + ((TextView) view(R.id.txt_title)).getText());
        GridView grid = view(R.id.grid_radio);
        // Only rows laid out on screen are child views.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Station: " + ((TextView) grid.getChildAt(i).findViewById(R.id.txt_name)).getText());
        }
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory and target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
