/*
 * Exercises the app's custom-level screens against a local HTTP server on port 80, covering
 * uploading, listing, sorting, downloading and rating levels, the per-device download limit, and
 * replies that end early. Each test starts one of two servers: a separate Java process running the
 * level server source, or a small socket server inside this JVM that answers each script with a
 * scripted reply. It then taps screen points through Device and waits with when until the game
 * thread reaches a state. The upload, rate and get helpers speak HTTP to the server directly, to
 * seed it or to read back what it stored. stop shuts down the device and whichever server was
 * started, and every test requires that nothing was listening on port 80 before it began.
 */
package de.alvolia.energylite;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Custom levels through the app's screens against the level server's stand-in (stubs/). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelServerTest {
	static final String HOST = "www.levelserver.example";
	// 2 x 1 tiles, robot on (0, 0) facing +x with energy 10, goal on (1, 0): one step wins
	static final byte[] LEVEL = {2, 1, 0, 0, 1, 0, 10, 3, 0, 13, 0, 0, 0, 0, 0, 13, 0, 0, 0, 0};
	// buttons of My levels / Levels on server at 800 x 480, u = 64
	static final int[] ENTRY = {400, 30}, ON_SERVER = {64, 300}, PLAY = {608, 432}, UPLOAD_OR_SORT = {400, 432};
	/**
	 * Null unless startServer ran; stop destroys it and waits for exit, so the next test's port
	 * check finds port 80 free.
	 */
	Process server;
	/**
	 * Closing it in stop makes the blocked accept throw, which ends the reply thread.
	 */
	ServerSocket shortServer;

	@After
	public void stop() throws Exception {
		Device.stop();
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
		if (shortServer != null) shortServer.close();
	}

	@Test
	public void verifiedLevelUploadedFromMyLevelsGetsItsId() throws Exception {
		startServer();
		ScreenCustom custom = uploadWalk();
		// The upload runs asynchronously, so the test waits until walk's preference moves from 1
		// to the id the server returned; the first upload gets id 2, as the list test's ids 2 to 4
		// show.
		when(() -> custom.prefs.getInt("walk", 0) == 2);
		assertEquals(5, custom.prefs.getInt("2", 0));
		assertEquals(Screen.info_level_uploaded, ShadowToast.getTextOfLatestToast());
		tap(ENTRY); // marked again: uploaded, so no UPLOAD
		// Both touch slots back at -1 means the tap has been consumed, so the button state now
		// reflects the re-marked entry.
		when(() -> Screen.event1Touch == -1 && Screen.event2Touch == -1);
		assertFalse(custom.buttons[ScreenCustom.BTN_UPLOAD].enabled);
		// Reads back the stored bytes; ISO_8859_1 maps each byte to one char, so the raw level
		// compares exactly.
		String got = get("/energy/downloadlevel.php?name=2&uid=check");
		assertTrue(got.endsWith("LEVEL:\n" + new String(LEVEL, ISO_8859_1)));
	}

	@Test
	public void levelsOnServerAreListedAndSorted() throws Exception {
		startServer();
		// Three uploads get ids 2, 3 and 4.
		for (int i = 0; i < 3; i++) upload(LEVEL);
		rate(2, 1000, 2000);
		rate(2, 2000, 3000);
		rate(3, 3000, 1000);
		ScreenCustom custom = openServerList(3);
		// Newest first; the second column counts votes, and id 2's averages come from (1000 +
		// 2000) / 2 = 1500 and (2000 + 3000) / 2 = 2500.
		assertList(custom, new int[] {4, 0, 0, 0}, new int[] {3, 1, 3000, 1000}, new int[] {2, 2, 1500, 2500});
		tap(UPLOAD_OR_SORT);
		when(() -> custom.currentDialog == 2 && Screen.touchEnabled);
		tap(568, 192); // best rating first
		// The list is reloaded after sorting, so the test waits for the new method, a finished
		// load and all three rows.
		when(() -> custom.sortingMethod.equals("r_sort_by_rating") && custom.startNetworkConnection == -1
				&& custom.levelsOnServer.size() == 3);
		// Descending rating 3000, 1500, 0 puts id 4, never rated, last.
		assertList(custom, new int[] {3, 1, 3000, 1000}, new int[] {2, 2, 1500, 2500}, new int[] {4, 0, 0, 0});
	}

	@Test
	public void listedLevelDownloadsAndOpensInTheGame() throws Exception {
		startServer();
		upload(LEVEL);
		ScreenGame game = download();
		// The downloaded level takes its server id as its name; the size, goal and energy match
		// the bytes in LEVEL.
		assertEquals("2", game.levelName);
		assertEquals(2, game.levelSizeX);
		assertEquals(1, game.levelSizeY);
		assertEquals(1, game.goalX);
		assertEquals(10, game.robotEnergy);
	}

	@Test
	public void ratingAfterPlayReachesTheServerAndTheList() throws Exception {
		startServer();
		upload(LEVEL);
		ScreenGame game = download();
		tap(672, 272); // forward
		when(() -> game.robotInGoal && Screen.touchEnabled);
		tap(400, 240); // OK on the win
		when(() -> game.submenuID == 1 && Screen.touchEnabled);
		tap(250, 230); // quality 2 -> 3, difficulty stays 2
		tap(294, 336); // OK: rate
		when(() -> Panel.currentScreen instanceof ScreenCustom && Panel.toScreenID == -1);
		ScreenCustom custom = (ScreenCustom) Panel.currentScreen;
		// 4 here, against 3 when the rating fails in the early-end test, tells a rated win from an
		// unrated one.
		assertEquals(4, custom.prefs.getInt("2", 0));
		tap(ON_SERVER);
		when(() -> custom.startNetworkConnection == -1 && custom.levelsOnServer.size() == 1);
		// The single vote shows as rating 3000 and difficulty 2000.
		assertList(custom, new int[] {2, 1, 3000, 2000});
	}

	@Test
	public void seventhDownloadOfADeviceOpensTheUpgradeDialog() throws Exception {
		startServer();
		// Ids 2 to 8; downloading 2 to 7 under uid 4711 records six downloads for that device.
		for (int i = 1; i <= 7; i++) upload(LEVEL);
		for (int i = 2; i <= 7; i++) get("/energy/downloadlevel.php?name=" + i + "&uid=4711");
		ScreenCustom custom = openServerList(7);
		TelephonyManager phone = (TelephonyManager) Device.activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The phone now reports the id the six direct downloads used, so the app's download of
		// level 8 is that device's seventh.
		shadowOf(phone).setDeviceId("4711");
		tap(ENTRY); // level 8, newest first
		tap(PLAY);
		when(() -> custom.currentDialog == 6 && Screen.touchEnabled);
		assertEquals(6, custom.levelLimit);
		// The dialog opens instead of the game: the screen stays as it was.
		assertSame(custom, Panel.currentScreen);
	}

	@Test
	public void repliesThatEndEarlyShowAnErrorAndLeaveTheScreenAsItWas() throws Exception {
		// each request is read whole and answered with the reply for its script, or with nothing
		Map<String, String> replies = new ConcurrentHashMap<>();
		startShortServer(replies);
		// uploadlevel has no entry, so the server closes the socket without writing a byte.
		ScreenCustom custom = uploadWalk(); // nothing comes back
		toast(Screen.warning_no_server_connection);
		// Walk keeps 1 because no id came back.
		assertEquals(1, custom.prefs.getInt("walk", 0));
		tap(ON_SERVER); // nothing comes back
		when(() -> custom.noConnection);
		toast(Screen.warning_no_server_connection);
		// A reply with headers and one list row.
		replies.put("listlevels", "HTTP/1.1 200 OK\r\n\r\nLEVELS:\n2_0_0_0\nEOF\n");
		tap(ON_SERVER);
		when(() -> custom.startNetworkConnection == -1 && custom.levelsOnServer.size() == 1);
		// Headers only, so the download has nothing to parse.
		replies.put("downloadlevel", "HTTP/1.1 200 OK\r\n\r\n"); // no LEVEL: line
		tap(ENTRY);
		tap(PLAY);
		toast(Screen.warning_no_server_connection);
		assertSame(custom, Panel.currentScreen);
		replies.put("downloadlevel", "HTTP/1.1 200 OK\r\n\r\nLEVEL:\n" + new String(LEVEL, ISO_8859_1));
		tap(PLAY);
		when(() -> Panel.currentScreen instanceof ScreenGame && Panel.toScreenID == -1 && Screen.touchEnabled);
		ScreenGame game = (ScreenGame) Panel.currentScreen;
		tap(672, 272); // forward
		when(() -> game.robotInGoal && Screen.touchEnabled);
		tap(400, 240); // OK on the win
		when(() -> game.submenuID == 1 && Screen.touchEnabled);
		tap(294, 336); // rate: nothing comes back
		toast(Screen.warning_server_error);
		// 3, not 4: the win was stored but the rating was not.
		assertEquals(3, game.prefs.getInt("2", 0)); // won, not rated
	}

	@Test
	public void withoutServerTheClientShowsNoConnection() throws Exception {
		// A listener already on port 80 would answer the app and defeat the test.
		assertFalse("port 80 is taken", listening());
		ScreenCustom custom = openCustom();
		tap(ON_SERVER);
		when(() -> custom.noConnection);
		// Gives the app 200 ms to post the toast before it is read.
		Device.run(200);
		assertEquals(Screen.warning_no_server_connection, ShadowToast.getTextOfLatestToast());
		assertTrue(custom.levelsOnServer.isEmpty());
	}

	static void toast(String text) {
		// Reset after a match, so a later check for the same text cannot be satisfied by this old
		// toast.
		when(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static void when(BooleanSupplier condition) {
		// Fails the test if the condition does not hold within 10 seconds.
		assertTrue(Device.await(condition, 10000));
	}

	// waits until the screen takes touches
	static void tap(int... at) {
		// Also waits until no screen change is pending, so the tap reaches the current screen.
		when(() -> Screen.touchEnabled && Panel.toScreenID == -1);
		Device.tap(at[0], at[1]);
	}

	static ScreenCustom openCustom() {
		Device.start();
		ScreenMainmenu menu = (ScreenMainmenu) Panel.currentScreen;
		// The offset of u / 4 puts the tap inside the entry, below its top edge.
		tap(400, menu.menuEntryY[ScreenMainmenu.M_CUSTOM] + Screen.u / 4);
		when(() -> Panel.currentScreen instanceof ScreenCustom && Panel.toScreenID == -1);
		return (ScreenCustom) Panel.currentScreen;
	}

	/** Saves walk, verified, as the editor's saveLevel leaves it, and uploads it from My levels. */
	static ScreenCustom uploadWalk() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		// Writes the level file and marks walk with 1 before the app starts; commit is
		// synchronous, so the screen reads the value on opening.
		try (OutputStream out = app.openFileOutput("walk", Context.MODE_PRIVATE)) {
			out.write(LEVEL);
		}
		app.getSharedPreferences("Energy", 0).edit().putInt("walk", 1).commit();
		ScreenCustom custom = openCustom();
		tap(ENTRY);
		tap(UPLOAD_OR_SORT);
		when(() -> custom.currentDialog == 1 && Screen.touchEnabled);
		tap(400, 272); // OK
		return custom;
	}

	static ScreenCustom openServerList(int levels) {
		ScreenCustom custom = openCustom();
		tap(ON_SERVER);
		// levels is the row count the server is expected to list; waiting for it avoids reading a
		// partial list.
		when(() -> custom.startNetworkConnection == -1 && custom.levelsOnServer.size() == levels);
		return custom;
	}

	static ScreenGame download() {
		// Expects exactly one level on the server, so ENTRY marks it.
		openServerList(1);
		tap(ENTRY);
		tap(PLAY);
		when(() -> Panel.currentScreen instanceof ScreenGame && Panel.toScreenID == -1 && Screen.touchEnabled);
		return (ScreenGame) Panel.currentScreen;
	}

	static void assertList(ScreenCustom custom, int[]... rows) {
		assertEquals(rows.length, custom.levelsOnServer.size());
		// Rows compare in order, so the assertion also checks the sorting.
		for (int i = 0; i < rows.length; i++) assertArrayEquals(rows[i], custom.levelsOnServer.get(i));
	}

	void startServer() throws Exception {
		assertFalse("port 80 is taken", listening());
		// Runs the source file with this JVM's own java binary; inheritIO puts the server's output
		// in the test log.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LevelServer.java")
				.inheritIO().start();
		// Polls every 100 ms for up to 30 seconds, and fails at once if the process has died.
		for (long end = System.currentTimeMillis() + 30000; !listening(); Thread.sleep(100)) {
			assertTrue("level server did not start", server.isAlive() && System.currentTimeMillis() < end);
		}
	}

	void startShortServer(Map<String, String> replies) throws IOException {
		assertFalse("port 80 is taken", listening());
		shortServer = new ServerSocket(80);
		new Thread(() -> {
			while (true) {
				try (Socket socket = shortServer.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
					// Reads the request line, the headers up to the blank line and the body of
					// Content-Length chars, so the client has finished sending before any reply.
					String request = in.readLine();
					int length = 0;
					for (String h = in.readLine(); !h.isEmpty(); h = in.readLine()) {
						if (h.startsWith("Content-Length: ")) length = Integer.parseInt(h.substring(16));
					}
					for (int n = 0; n < length;) n += in.read(new char[length - n]);
					// For example, "POST /energy/uploadlevel.php HTTP/1.1" yields "uploadlevel".
					String script = request.substring(request.indexOf("/energy/") + 8, request.indexOf(".php"));
					// An empty reply means the socket closes at the end of the try with nothing
					// written, which the app sees as an early end.
					socket.getOutputStream().write(replies.getOrDefault(script, "").getBytes(ISO_8859_1));
				} catch (IOException e) {
					// accept throws once stop closes the socket, and the thread then returns;
					// other IO errors drop only the current connection.
					if (shortServer.isClosed()) return;
				}
			}
		}).start();
	}

	static boolean listening() {
		// Any IOException, whether refused or unresolved, counts as nothing listening.
		try (Socket socket = new Socket(HOST, 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// what other users and earlier sessions left on the server
	static void upload(byte[] level) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A multipart body with boundary dill; the level bytes follow the part header raw.
		body.writeBytes("--dill\r\nContent-Disposition: form-data; name=\"level\"; filename=\"newlevel\"\r\n\r\n"
				.getBytes(ISO_8859_1));
		body.writeBytes(level);
		body.writeBytes("\r\n--dill--\r\n".getBytes(ISO_8859_1));
		http("POST /energy/uploadlevel.php", "Content-Type: multipart/form-data; boundary=\"dill\"\r\n",
				body.toByteArray());
	}

	static void rate(int id, int rating, int difficulty) throws IOException {
		get("/energy/ratelevel.php?name=" + id + "&rtg=" + rating + "&dfc=" + difficulty);
	}

	static String get(String target) throws IOException {
		// A GET still sends Content-Length: 0 and no body.
		return http("GET " + target, "", new byte[0]);
	}

	static String http(String request, String headers, byte[] body) throws IOException {
		try (Socket socket = new Socket(HOST, 80)) {
			OutputStream out = socket.getOutputStream();
			// Connection: close makes the server close after its reply, so readAllBytes returns.
			out.write((request + " HTTP/1.1\r\n" + headers + "Host: " + HOST + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
			out.write(body);
			String answer = new String(socket.getInputStream().readAllBytes(), ISO_8859_1);
			// The message is the whole answer, so a failure shows what the server sent.
			assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK"));
			return answer;
		}
	}
}
