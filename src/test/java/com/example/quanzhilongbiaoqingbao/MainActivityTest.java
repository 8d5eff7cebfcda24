/*
 * Drives MainActivity under Robolectric against the cloud that BmobCloud serves from stubs/data,
 * checking the first load, how GIF and other pictures show, pull-to-refresh, empty or failed
 * fetches, the download dialog, when the ad runs, and the menu and shutdown. Start's helpers open
 * the activity and pump the main looper until a condition holds. data() makes a temporary copy of
 * the data folder with one file changed, for the unusual cases.
 */
package com.example.quanzhilongbiaoqingbao;

import static com.example.quanzhilongbiaoqingbao.Start.arrived;
import static com.example.quanzhilongbiaoqingbao.Start.open;
import static com.example.quanzhilongbiaoqingbao.Start.row;
import static com.example.quanzhilongbiaoqingbao.Start.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.bmob.cloud.BmobCloud;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import Litong.AppConnect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final File DATA = new File("stubs/data");

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void opensWithThirtyRandomRowsOfTheTable() throws Exception {
		List<Quanzhilong> rows = items(open(DATA));
		assertEquals(30, rows.size());
		for (Quanzhilong row : rows) {
			// Every row must name one of long1 to long4, as GIF or PNG.
			assertTrue(row.getTupian().getFilename().matches("long[1-4]\\.(gif|png)"));
		}
	}

	@Test
	public void gifRowsShowAGifAndOtherRowsAVolleyImage() throws Exception {
		ListView list = list(open(DATA));
		for (int position = 1; position <= 30; position++) {
			final int p = position;
			list.setSelection(p);
			assertTrue(waitFor(() -> row(list, p) != null && arrived(row(list, p))));
			boolean gif = name(list, p).endsWith("gif");
			assertEquals(gif, row(list, p) instanceof GifImageView);
			assertEquals(!gif, row(list, p) instanceof NetworkImageView);
		}

		// Two-row table: the first row points at a file the server lacks, and {} gives a row whose
		// tupian stays null; the loops below search for each row rather than assume its position.
		MainActivity activity = open(data("Quanzhilong.json", "[{\"tupian\": {\"filename\": \"gone.gif\", \"url\": \"files/gone.gif\"}}, {}]"));
		ListView rows = list(activity);
		int gone = 1;
		while (((Quanzhilong) rows.getItemAtPosition(gone)).getTupian() == null) {
			gone++;
		}
		rows.setSelection(gone);
		assertTrue(waitFor(() -> "加载网络图片出错".equals(ShadowToast.getTextOfLatestToast())));
		// A row stored without a picture shows none, and tapping it downloads nothing.
		int empty = 1;
		while (((Quanzhilong) rows.getItemAtPosition(empty)).getTupian() != null) {
			empty++;
		}
		final int e = empty;
		rows.setSelection(e);
		assertTrue(waitFor(() -> row(rows, e) != null && row(rows, e).getVisibility() == View.GONE));
		// Nothing is asserted after the tap: the step passes as long as the click and the first
		// dialog item don't throw.
		rows.performItemClick(row(rows, e), e, e);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// A GIF row reused before its earlier GIF arrives keeps the GIF of the entry it shows now.
		CountDownLatch release = new CountDownLatch(1);
		// Port 0 lets the system pick a free port; every request waits on release, so the first
		// GIF stays in flight until the test lets it go.
		HttpServer late = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		late.createContext("/", exchange -> {
			try {
				release.await();
			} catch (InterruptedException interrupted) {
			}
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(Files.readAllBytes(new File(DATA, "files/long1.gif").toPath()));
			exchange.close();
		});
		late.start();
		String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + late.getAddress().getPort();
		// Row 0 loads from the held server, row 1 from the served data folder, so row 1 can finish
		// while row 0 is still pending.
		LoveAdapter adapter = new LoveAdapter(activity, Arrays.asList(new Gson().fromJson("[{\"tupian\": {\"filename\": \"late.gif\", \"url\": \""
				+ url + "/late.gif\"}}, {\"tupian\": {\"filename\": \"long2.gif\", \"url\": \"files/long2.gif\"}}]", Quanzhilong[].class)));
		View reused = adapter.getView(0, null, rows);
		// Passing row 0's view back as convertView must return that same view, which is what makes
		// it a reused row.
		assertSame(reused, adapter.getView(1, reused, rows));
		assertTrue(waitFor(() -> arrived(reused)));
		Drawable own = reused.getBackground();
		release.countDown();
		// Once released, row 0's late GIF must not replace row 1's: waitFor runs its full length
		// and must report that the background never changed.
		assertFalse(waitFor(() -> reused.getBackground() != own));
		late.stop(0);
	}

	@Test
	public void pullDownReplacesTheListAndPullUpAppendsToIt() throws Exception {
		MainActivity activity = open(DATA);
		List<Quanzhilong> before = items(activity);

		drag(activity, 400);
		assertTrue(waitFor(() -> !refreshView(activity).isRefreshing()));
		List<Quanzhilong> refreshed = items(activity);
		assertEquals(30, refreshed.size());
		for (int i = 0; i < 30; i++) {
			// No new row may be in the old list, so the pull replaced the list instead of adding
			// to it.
			assertFalse(before.contains(refreshed.get(i)));
		}

		list(activity).setSelection(30);
		// The wait's result is not checked; it only brings the end of the list into view before
		// the pull up.
		waitFor(() -> list(activity).getLastVisiblePosition() > 30);
		drag(activity, -400);
		assertTrue(waitFor(() -> !refreshView(activity).isRefreshing()));
		assertEquals(60, items(activity).size());
		assertEquals(refreshed, items(activity).subList(0, 30));
	}

	@Test
	public void anEmptyOrFailedFetchKeepsTheOldItems() throws Exception {
		MainActivity activity = open(DATA);
		List<Quanzhilong> before = items(activity);
		// An empty table, then a folder that doesn't exist so every request answers 404;
		// BmobCloud.start points the app at each in turn.
		for (File cloud : new File[] { data("Quanzhilong.json", "[]"), new File("no-such-folder") }) {
			BmobCloud.start(cloud);
			drag(activity, 400);
			assertTrue(waitFor(() -> !refreshView(activity).isRefreshing()));
			assertEquals(before, items(activity));
		}
	}

	@Test
	public void tappingARowDownloadsItsPicture() throws Exception {
		MainActivity activity = open(DATA);
		ListView list = list(activity);
		int first = 1;
		while (name(list, first).equals(name(list, first + 1))) {
			first++;
		}
		final int p = first;
		String name = name(list, p);
		list.setSelection(p);
		waitFor(() -> row(list, p) != null);
		list.performItemClick(row(list, p), p, p);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("权志龙", shadowOf(dialog).getTitle());
		assertEquals("下载", shadowOf(dialog).getItems()[0]);

		shadowOf(dialog).clickOnItem(0);
		assertTrue(waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast())));
		// The app hands the saved file to MediaScannerConnection; the shadow records its path, and
		// the first one is the download.
		File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
		assertEquals("litong", saved.getParentFile().getName());
		// The file is named by digits with a .png suffix even for a GIF source, and its bytes must
		// equal the served file's, so the download is stored unconverted.
		assertTrue(saved.getName().matches("\\d+\\.png"));
		assertArrayEquals(Files.readAllBytes(new File(DATA, "files/" + name).toPath()),
				Files.readAllBytes(saved.toPath()));
		// Two no-data ad log lines: one from opening the activity and one after the download.
		assertTrue(waitFor(() -> adShown() == 2));
	}

	@Test
	public void theAdIsShownOnlyWhenItsFlagIsYes() throws Exception {
		open(DATA);
		assertTrue(waitFor(() -> adShown() == 1));
		// The ad flag set to false, then the flag file removed (data deletes it when content is
		// null); in both cases no ad log line may appear within the whole wait.
		for (String guanggao : new String[] { "{\"yes\": false}", null }) {
			ShadowLog.clear();
			open(data("Guanggao/Fkr5BBBC.json", guanggao));
			assertFalse(waitFor(() -> adShown() > 0));
		}
	}

	@Test
	public void theMenuChecksForUpdatesAndClosingEndsTheAdService() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		assertEquals("无更新", ShadowToast.getTextOfLatestToast());

		AppConnect ads = AppConnect.getInstance(activity);
		assertSame(ads, AppConnect.getInstance(activity));
		controller.destroy();
		// A different instance after destroy means destroying the activity closed the ad service,
		// since getInstance builds a new one only after close.
		assertNotSame(ads, AppConnect.getInstance(activity));
	}

	private static ListView list(MainActivity activity) {
		return refreshView(activity).getRefreshableView();
	}

	private static PullToRefreshListView refreshView(MainActivity activity) {
		return (PullToRefreshListView) activity.findViewById(R.id.jiaocheng);
	}

	private static List<Quanzhilong> items(MainActivity activity) {
		ListView list = list(activity);
		List<Quanzhilong> items = new ArrayList<Quanzhilong>();
		// Reads positions 1 to count-2, leaving out the first and last entries; with one header
		// and one footer these are exactly the data rows.
		for (int position = 1; position < list.getCount() - 1; position++) {
			items.add((Quanzhilong) list.getItemAtPosition(position));
		}
		return items;
	}

	private static String name(ListView list, int position) {
		return ((Quanzhilong) list.getItemAtPosition(position)).getTupian().getFilename();
	}

	private static long adShown() {
		// Counts "debug" log lines carrying the no-data message, which appear each time showPopAd
		// finds no ad.
		return ShadowLog.getLogsForTag("debug").stream().filter(log -> log.msg.equals("插屏广告暂无可用数据")).count();
	}

	/** A user's drag on the list: dy > 0 pulls down, dy < 0 pulls up. */
	private static void drag(MainActivity activity, float dy) {
		PullToRefreshListView view = refreshView(activity);
		long time = SystemClock.uptimeMillis();
		// Pulling down starts 20 px below the top, pulling up 20 px above the bottom; with dy =
		// 400 the pointer goes 20, 60, …, 420 over ten 10 ms moves, then lifts at 420.
		float y = dy > 0 ? 20 : view.getHeight() - 20;
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, 100, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 100, y + dy, 0));
		assertTrue(view.isRefreshing());
	}

	/** A copy of stubs/data with one file replaced, or removed when content is null. */
	private File data(String name, String content) throws Exception {
		Path root = temp.newFolder().toPath();
		for (Path from : (Iterable<Path>) Files.walk(DATA.toPath())::iterator) {
			Path to = root.resolve(DATA.toPath().relativize(from).toString());
			// Files.walk lists a folder before its contents, and to exists only for the root,
			// which maps onto the new folder; every other folder is created empty by Files.copy
			// before its files are copied in.
			if (!Files.isDirectory(to)) {
				Files.copy(from, to);
			}
		}
		// name must already exist in the data folder, or delete throws; with null content the file
		// stays removed.
		Files.delete(root.resolve(name));
		if (content != null) {
			Files.write(root.resolve(name), content.getBytes("UTF-8"));
		}
		return root.toFile();
	}
}
