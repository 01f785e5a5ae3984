/*
 * Runs the app with the server settings and camera name given as system properties, then presses
 * Start. For the number of seconds in the property seconds (default 5) it ticks the looper and
 * prints each new toast. It then prints the size of the last picture, saves a screenshot to
 * target/screen.png and presses Stop.
 */
package tellaNix.ninjasecuritymonitor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// Starts the app as its user would, under Robolectric: see README.md for the command.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void run() throws Exception {
		MainActivity main = MainActivityTest.launch();
		MainActivityTest.settings(main, System.getProperty("ip"), System.getProperty("port"),
				System.getProperty("user"), System.getProperty("pass"));
		main.CameraNumber.setSelection(main.Spinneradapter.getPosition(System.getProperty("camera")));
		main.Start.performClick();
		int toasts = 0;
		// 20 ticks of 50 ms make one second, so the default runs 100 ticks.
		for (int i = 0; i < 20 * Integer.getInteger("seconds", 5); i++) {
			MainActivityTest.tick();
			for (; toasts < ShadowToast.shownToastCount(); toasts++)
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println(main.bitmap == null ? "no picture" : "picture: " + main.bitmap.getWidth() + "x" + main.bitmap.getHeight());
		View screen = main.getWindow().getDecorView();
		// The shot takes the size of the laid-out decor view; NATIVE graphics mode makes draw put
		// real pixels into it.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		main.Stop.performClick();
	}
}
