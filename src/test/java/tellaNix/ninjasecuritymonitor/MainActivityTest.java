/*
 * Robolectric tests for MainActivity and ConnectionSettings against a real Apache FtpServer,
 * started on a free local port before each test and stopped after it. Helpers launch the activity,
 * fill in the settings screen reached through its menu item, and advance both real time and the
 * main looper in 50 ms ticks, so that background threads and posted UI work both make progress.
 * Tests cover the first screen, kept settings, which camera's picture is shown (told apart by its
 * width), refusals while monitoring, rotation, the default port and the error toasts.
 */
package tellaNix.ninjasecuritymonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.message.MessageResourceFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private FtpServer server;
	/**
	 * The port the server actually bound, as text; it is read after start, since the listener asks
	 * for port 0.
	 */
	private String port;

	// An FTP server on 127.0.0.1 holding Pics/CameraN/CameraNmon.jpg, N = 1 to 3, each 10 + N pixels wide.
	@Before
	public void startServer() throws Exception {
		// A fresh temporary directory for each test serves as the FTP user's home.
		File home = Files.createTempDirectory("ftp").toFile();
		for (int n = 1; n <= 3; n++) {
			File dir = new File(home, "Pics/Camera" + n);
			dir.mkdirs();
			// Widths 11, 12 and 13 let a test tell which camera's picture is shown from the bitmap
			// width alone.
			ImageIO.write(new BufferedImage(10 + n, 10, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "Camera" + n + "mon.jpg"));
		}
		// Replaces the text of the server's 530 reply to PASS; the file is found through the
		// custom message directory set below.
		Files.writeString(new File(home, "FtpStatus.gen").toPath(), "530.PASS=Login or password incorrect!\n");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, so tests don't clash over a fixed one.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		MessageResourceFactory messages = new MessageResourceFactory();
		messages.setCustomMessageDirectory(home);
		factory.setMessageResource(messages.createMessageResource());
		ConnectionConfigFactory connections = new ConnectionConfigFactory();
		// Allows up to 100 simultaneous logins instead of the server's default limit.
		connections.setMaxLogins(100);
		factory.setConnectionConfig(connections.createConnectionConfig());
		BaseUser user = new BaseUser();
		user.setName("cam");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		// cam with password secret is the only user; the wrong-login test uses another password to
		// get the 530 reply.
		users.save(user);
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
		port = "" + factory.getListener("default").getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static MainActivity launch() {
		// setup runs create, start, resume and visible, so the returned activity is already on
		// screen.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// Opens Settings from the menu, types the values and leaves it.
	static void settings(MainActivity main, String ip, String port, String user, String pass) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// The menu click only records the started intent; the settings screen is built from that
		// intent and driven directly.
		ActivityController<ConnectionSettings> c = Robolectric.buildActivity(ConnectionSettings.class, shadowOf(main).getNextStartedActivity()).setup();
		c.get().txtServerIP.setText(ip);
		c.get().txtPort.setText(port);
		c.get().txtUsername.setText(user);
		c.get().txtPassword.setText(pass);
		// Pause, stop and destroy give the screen its chance to keep the typed values, which
		// settingsAreShownAgain reads back from a new instance.
		c.pause().stop().destroy();
	}

	// Lets 50 ms of real time pass, and runs the main looper over them.
	static void tick() throws InterruptedException {
		// Sleeping lets background threads really run; idleFor then moves the looper's clock by
		// the same 50 ms and runs the messages due by then.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	// Ticks until done or five seconds are up.
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 100 ticks of 50 ms make five seconds; done is checked once more after the loop, so a
		// condition met on the last tick still counts.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			tick();
		return done.getAsBoolean();
	}

	static int shownWidth(MainActivity main) {
		BitmapDrawable shown = (BitmapDrawable) main.camera.getDrawable();
		// With no drawable yet the width is 0, which matches none of the widths 11 to 13.
		return shown == null ? 0 : shown.getBitmap().getWidth();
	}

	@Test
	public void opensReadyToStart() {
		MainActivity main = launch();
		assertEquals(6, main.CameraNumber.getCount());
		assertEquals("Camera6", main.CameraNumber.getItemAtPosition(5));
		assertTrue(main.Start.isEnabled());
		assertFalse(main.Stop.isEnabled());
		assertEquals(View.INVISIBLE, main.lblorient.getVisibility());
	}

	@Test
	public void settingsAreShownAgain() {
		settings(launch(), "127.0.0.1", "2121", "cam", "secret");
		ConnectionSettings again = Robolectric.buildActivity(ConnectionSettings.class).setup().get();
		assertEquals("127.0.0.1", again.txtServerIP.getText().toString());
		assertEquals("2121", again.txtPort.getText().toString());
		assertEquals("cam", again.txtUsername.getText().toString());
		assertEquals("secret", again.txtPassword.getText().toString());
	}

	@Test
	public void monitorShowsTheChosenCameraUntilStop() throws Exception {
		MainActivity main = launch();
		settings(main, "127.0.0.1", port, "cam", "secret");
		// Position 1 is Camera2, whose 12-pixel-wide picture the wait below looks for.
		main.CameraNumber.setSelection(1);
		main.Start.performClick();
		assertEquals(View.VISIBLE, main.lblorient.getVisibility());
		// Monitoring fixes the orientation to something other than the sensor; Stop restores it.
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
		assertTrue(waitFor(() -> shownWidth(main) == 12));
		// The downloaded picture is also kept on external storage under capture, named after the
		// camera.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "capture/Camera2.jpg").exists());

		// Changing the camera while running takes effect without a restart: Camera3's picture is
		// 13 pixels wide.
		main.CameraNumber.setSelection(2);
		assertTrue(waitFor(() -> shownWidth(main) == 13));

		main.Stop.performClick();
		assertTrue(main.Start.isEnabled());
		assertEquals(View.INVISIBLE, main.lblorient.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
		FtpStatistics stats = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
		// After Stop every FTP connection closes; the capture is then deleted, and five seconds
		// pass without it coming back, showing that no download goes on.
		assertTrue(waitFor(() -> stats.getCurrentConnectionNumber() == 0));
		File capture = new File(Environment.getExternalStorageDirectory(), "capture/Camera3.jpg");
		capture.delete();
		assertFalse(waitFor(capture::exists));
	}

	@Test
	public void settingsAndBackRefusedWhileMonitoring() {
		MainActivity main = launch();
		// Start is pressed without any settings: only the refusals are checked here, not the
		// connection.
		main.Start.performClick();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertTrue(ShadowToast.showedToast("Press stop before changing settings."));
		// No activity was started, so the settings screen did not open.
		assertNull(shadowOf(main).getNextStartedActivity());
		main.onBackPressed();
		assertTrue(ShadowToast.showedToast("Press stop before exiting."));
		assertFalse(main.isFinishing());

		main.Stop.performClick();
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void rotationKeepsMonitoring() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		settings(c.get(), "127.0.0.1", port, "cam", "secret");
		c.get().CameraNumber.setSelection(1);
		c.get().Start.performClick();
		// Switching to landscape and recreating gives a new MainActivity, which must keep the
		// running state and the selected camera.
		RuntimeEnvironment.setQualifiers("+land");
		MainActivity main = c.recreate().get();
		assertTrue(main.Stop.isEnabled());
		assertFalse(main.Start.isEnabled());
		assertEquals(1, main.CameraNumber.getSelectedItemPosition());
		assertTrue(waitFor(() -> shownWidth(main) == 12));
		main.Stop.performClick();
	}

	@Test
	public void emptyPortUses21() {
		MainActivity main = launch();
		settings(main, "127.0.0.1", "2121", "cam", "secret");
		main.Start.performClick();
		// Stop right after Start is enough, since only the port read at Start is checked.
		main.Stop.performClick();
		assertEquals(2121, main.FTP_PORT);
		settings(main, "127.0.0.1", "", "cam", "secret");
		// Clears earlier toasts, so the check below sees only those from this Start.
		ShadowToast.reset();
		main.Start.performClick();
		main.Stop.performClick();
		assertTrue(ShadowToast.showedToast("Port is not configured. Using default port 21"));
		assertEquals(21, main.FTP_PORT);
	}

	@Test
	public void reportsUnreachableServerAndWrongLogin() throws Exception {
		int closed;
		// Binding port 0 and closing at once yields a local port that most likely has no listener,
		// so the connect is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		MainActivity main = launch();
		settings(main, "127.0.0.1", "" + closed, "cam", "secret");
		main.Start.performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("Connection failed. Check IP address and try again.")));
		main.Stop.performClick();

		// A server that never answers and drops the call after four seconds: the screen keeps answering meanwhile.
		ServerSocket silent = new ServerSocket(0);
		// Nothing ever calls accept on this socket, so a connection can be made but no greeting
		// ever arrives.
		new Thread(() -> { try { Thread.sleep(4000); silent.close(); } catch (Exception e) {} }).start();
		settings(main, "127.0.0.1", "" + silent.getLocalPort(), "cam", "secret");
		ShadowToast.reset();
		main.Start.performClick();
		long begin = System.nanoTime();
		for (int i = 0; i < 30; i++)
			tick();
		// The 30 ticks sleep 1.5 s, so a total under 3 s shows the looper was not held up by the
		// waiting connect.
		assertTrue(System.nanoTime() - begin < 3_000_000_000L);
		// Once the socket closes at four seconds, the connect fails with the same toast; waitFor
		// allows up to five more seconds.
		assertTrue(waitFor(() -> ShadowToast.showedToast("Connection failed. Check IP address and try again.")));
		main.Stop.performClick();

		// Right user, wrong password: the server answers with 530.
		settings(main, "127.0.0.1", port, "cam", "wrong");
		main.Start.performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("Login failed. Verify username and password and try again.")));
		main.Stop.performClick();
	}
}
