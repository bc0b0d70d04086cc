/*
 * Checks the case download flow under Robolectric: a tap on a case's download icon lets the
 * download service fetch the case data and its pictures, and the download centre's downloading and
 * finished tabs must then show, pause, resume and delete that work. The helpers build on each
 * other: download starts the app and the service and taps rows, manager opens the download centre,
 * and stalled runs its steps while holding the lock on Store, during which the downloads make no
 * progress. Other tests cut the network by pointing http.proxyPort at port 1, restart the service,
 * imitate the end of the process, or start from a first-version database.
 */
package com.lorvelia.weishengjianzhuangxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.bean.DownloadCenter;
import com.lorvelia.weishengjianzhuangxiu.db.MessageColumn;
import com.lorvelia.weishengjianzhuangxiu.download.DownThread;
import com.lorvelia.weishengjianzhuangxiu.download.MyDownService;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

public class DownloadTest extends AppTest {

	/** Taps the download icon of the case list's rows (1 = first case). */
	static MainActivity download(int... rows) {
		// Each call starts a fresh MainActivity, and the service is started before any icon is
		// tapped, so the tap's broadcast has a receiver.
		MainActivity main = StartTest.start();
		startDownService();
		for (int row : rows) {
			// Row indices are list child indices, so row 1 is the second child; child 0 is not a
			// case row here.
			View icon = StartTest.caseList(main).getChildAt(row).findViewById(R.id.dloadimg);
			icon.performClick();
			assertEquals(View.GONE, icon.getVisibility());
		}
		return main;
	}

	/** 我的 → 下载管理. */
	static DownMangerActivity manager(MainActivity main) {
		tapText(meTab(main), "下载管理");
		// The opened activity is the one started from main, which the caller casts to the download
		// centre.
		return openNext(main);
	}

	static ListView list(DownMangerActivity m, int id) {
		return (ListView) m.findViewById(id);
	}

	static void stalled(MainActivity main, java.util.function.Consumer<DownMangerActivity> steps) throws InterruptedException {
		// Expects exactly one download on the downloading tab.
		stalled(main, 1, steps);
	}

	/** Holds the stand-in (a stalled network) once the case data is back, opens the download centre's downloading tab, runs the steps. */
	static void stalled(MainActivity main, int downloading, java.util.function.Consumer<DownMangerActivity> steps) throws InterruptedException {
		java.util.List<Thread> asking;
		// The first locked block idles the main looper so that the service issues its case data
		// request, then collects the threads making those requests.
		synchronized (Store.class) {
			shadowOf(Looper.getMainLooper()).idle(); // the service asks for the case data; no picture before it is back
			asking = asking();
		}
		// The lock is released here so the collected threads can get their case data. Each join
		// waits at most 20 s, and a thread still running after that is not treated as a failure at
		// this point.
		for (Thread t : asking) {
			t.join(20000);
		}
		// The lock is taken again before the centre opens, so the pictures stay held back while
		// the count is checked and the steps run.
		synchronized (Store.class) {
			DownMangerActivity m = manager(main);
			((RadioButton) m.findViewById(R.id.radio_two)).setChecked(true);
			shadowOf(Looper.getMainLooper()).idle();
			// The downloading tab must list exactly the expected number of rows, for example 3
			// when three icons were tapped.
			assertEquals(downloading, list(m, R.id.downling_lv).getCount());
			steps.accept(m);
		}
	}

	static ProgressBar bar(DownMangerActivity m) {
		// This reads the progress bar of the first visible downloading row, which is child 0 and
		// not necessarily list position 0.
		return (ProgressBar) list(m, R.id.downling_lv).getChildAt(0).findViewById(R.id.progressbar);
	}

	@Test
	public void downloadIconFetchesTheCaseForOfflineUseAndTheListThenHidesIt() throws Exception {
		MainActivity main = download(1);
		DownMangerActivity m = manager(main);
		waitFor(() -> list(m, R.id.downover_lv).getCount() == 1);
		assertEquals(0, list(m, R.id.downling_lv).getCount());
		assertEquals("现代简约卫生间01", ((DownloadCenter) list(m, R.id.downover_lv).getItemAtPosition(0)).getTitle());
		// The case data is written as the case id with an .ini suffix in the app's file directory.
		byte[] ini = Files.readAllBytes(new File(To8toApplication.file, "1001.ini").toPath());
		// The byte is promoted to int before the bits are flipped. A stored byte of -124 becomes
		// ~(-124) = 123, which is '{'.
		assertEquals('{', ~ini[0]);
		for (String picture : new String[] { "bg_bath.png", "wall.png", "tub.png", "basin.png", "icon.png", "btn_a.png", "btn_b.png" }) {
			assertTrue(picture, new File(To8toApplication.file, picture).exists());
		}

		// A second start rebuilds the case list from what is stored, so the hidden icon must
		// survive the restart while the next case's icon stays visible.
		ListView cases = StartTest.caseList(StartTest.start());
		assertEquals(View.GONE, cases.getChildAt(1).findViewById(R.id.dloadimg).getVisibility());
		assertEquals(View.VISIBLE, cases.getChildAt(2).findViewById(R.id.dloadimg).getVisibility());
	}

	@Test
	public void downloadingTabShowsProgressPausesAndResumes() throws Exception {
		DownMangerActivity[] m = new DownMangerActivity[1];
		stalled(download(1), manager -> {
			m[0] = manager;
			// Inside the lock no picture has arrived yet, so the bar starts at 0 of its maximum.
			assertEquals(13, bar(manager).getMax());
			assertEquals(0, bar(manager).getProgress());
			list(manager, R.id.downling_lv).getChildAt(0).findViewById(R.id.btn_tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		});
		Thread.sleep(300); // paused: at most the picture on its way comes in
		shadowOf(Looper.getMainLooper()).idle();
		// The pause must have held the progress to at most one picture, the one already in flight
		// when the button was pressed.
		assertTrue(bar(m[0]).getProgress() <= 1);
		assertEquals(1, list(m[0], R.id.downling_lv).getCount());
		// A paused row's button offers to start again, and pressing it lets the download run to
		// the finished tab.
		assertEquals("开始", ((TextView) list(m[0], R.id.downling_lv).getChildAt(0).findViewById(R.id.btn_tab)).getText());
		list(m[0], R.id.downling_lv).getChildAt(0).findViewById(R.id.btn_tab).performClick();
		waitFor(() -> list(m[0], R.id.downover_lv).getCount() == 1);
		assertEquals(0, list(m[0], R.id.downling_lv).getCount());
	}

	@Test
	public void aRowThatAnotherDownloadTakesOverShowsThatOnesButton() throws Exception {
		// Two downloads are queued, so the downloading tab starts with two rows.
		stalled(download(1, 2), 2, m -> {
			ListView loading = list(m, R.id.downling_lv);
			loading.getChildAt(0).findViewById(R.id.btn_tab).performClick(); // pause the first, then delete it
			// The long press is invoked through the listener directly, and dialog item 0 is the
			// delete choice.
			loading.getOnItemLongClickListener().onItemLongClick(loading, loading.getChildAt(0), 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, loading.getCount());
			// The remaining row belongs to the second download, which is still running. Its button
			// tag must be "1", not the paused state inherited from the deleted row's view.
			assertEquals("1", loading.getChildAt(0).findViewById(R.id.btn_tab).getTag()); // still downloading: its button pauses
		});
	}

	@Test
	public void aDownloadScrolledOutOfSightShowsNoProgressOnTheRowThatTookItsPlace() throws Exception {
		RuntimeEnvironment.setQualifiers("+h900dp"); // the case list shows three cases
		// No row is tapped here; this only starts the app and the service at the tall size.
		MainActivity main = download();
		ListView cases = StartTest.caseList(main);
		RuntimeEnvironment.setQualifiers("+h180dp"); // the download centre shows one downloading row
		for (int row = 1; row <= 3; row++) {
			// Rows 1 to 3 are tapped at the short size, so three downloads queue behind one
			// visible row.
			cases.getChildAt(row).findViewById(R.id.dloadimg).performClick();
		}
		ProgressBar[] shown = new ProgressBar[1];
		stalled(main, 3, m -> {
			ListView loading = list(m, R.id.downling_lv);
			for (int pos = 1; pos <= 2; pos++) { // scroll on a download at a time and pause it: the third comes on the first one's row
				// The list scrolls in 40 px steps until the wanted download is the first visible
				// one. It is then paused, so that by the end the third download sits on the first
				// download's recycled row.
				while (loading.getFirstVisiblePosition() < pos) {
					loading.scrollListBy(40);
				}
				loading.getChildAt(0).findViewById(R.id.btn_tab).performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
			shown[0] = bar(m);
		});
		int[] most = new int[1];
		// The lambda records the highest progress seen on the shown bar. It stops when that passes
		// 1 or when the downloading list drops below 3 rows, meaning a download finished. For
		// example, readings 0, 1, 1 followed by a finish leave most at 1.
		waitFor(() -> (most[0] = Math.max(most[0], shown[0].getProgress())) > 1 || ((ListView) shown[0].getRootView().findViewById(R.id.downling_lv)).getCount() < 3);
		assertTrue(most[0] <= 1); // at most its own picture on the way: the first one's progress is not shown on its row
	}

	@Test
	public void picturesLostWithTheNetworkComeWhenTheAppStartsAgainOnTheSameThread() throws Exception {
		MainActivity main = StartTest.start();
		MyDownService service = startDownService();
		StartTest.caseList(main).getChildAt(1).findViewById(R.id.dloadimg).performClick();
		// The property's value is saved here so that it can be restored after the network comes
		// back.
		String port = System.getProperty("http.proxyPort");
		DownMangerActivity[] m = new DownMangerActivity[1];
		stalled(main, manager -> {
			m[0] = manager;
			System.setProperty("http.proxyPort", "1"); // the network drops
		});
		// a picture fails: the download thread waits
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DownThread && t.getState() == Thread.State.TIMED_WAITING));
		System.setProperty("http.proxyPort", port);
		MainActivity again = StartTest.start(); // the service, still running, is started again and goes on with what is unfinished
		// The service intent that the restart recorded is delivered to the same service object,
		// with flags 0 and start id 2.
		service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
		Intent ask = new Intent(Confing.downloadBroadcast).setPackage(app().getPackageName());
		// Only one receiver may be registered for the download broadcast, so the second start must
		// not register it twice.
		assertEquals(1, shadowOf(app()).getReceiversForIntent(ask).size());
		// The restart must reuse the waiting DownThread rather than start a second one.
		stalled(again, manager -> assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof DownThread).count()));
		waitFor(() -> list(m[0], R.id.downover_lv).getCount() == 1);
		for (String picture : new String[] { "bg_bath.png", "wall.png", "tub.png", "basin.png", "icon.png", "btn_a.png", "btn_b.png" }) {
			assertTrue(picture, new File(To8toApplication.file, picture).exists());
		}
		service.onDestroy();
		// Destroying the service must unregister its broadcast receiver.
		assertEquals(0, shadowOf(app()).getReceiversForIntent(ask).size());
	}

	@Test
	public void deleteInTheDownloadingTabRemovesTheRowAndStopsIt() throws Exception {
		DownMangerActivity[] m = new DownMangerActivity[1];
		stalled(download(1), manager -> {
			m[0] = manager;
			ListView loading = list(manager, R.id.downling_lv);
			loading.getOnItemLongClickListener().onItemLongClick(loading, loading.getChildAt(0), 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, loading.getCount());
		});
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list(m[0], R.id.downover_lv).getCount() + list(m[0], R.id.downling_lv).getCount());

		View icon = StartTest.caseList(StartTest.start()).getChildAt(1).findViewById(R.id.dloadimg);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		waitFor(() -> list(m[0], R.id.downover_lv).getCount() == 1);
	}

	@Test
	public void downloadCutOffWithTheServiceIsFinishedByItsNextStartAndANewOneIsListedToo() throws Exception {
		stalled(download(1), m -> {
			// the process ends: its service's receivers and download thread go with it
			for (String action : new String[] { Confing.downloadBroadcast, "onClick" }) {
				for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(new Intent(action).setPackage(app().getPackageName()))) {
					app().unregisterReceiver(r);
				}
			}
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof DownThread) {
					((DownThread) t).setIsdown(false);
				}
			}
		});
		// Passing no rows restarts the app and the service without tapping anything, so the
		// unfinished download must complete from stored state alone.
		stopDownloads();
		MainActivity main = download();
		View icon = StartTest.caseList(main).getChildAt(2).findViewById(R.id.dloadimg);
		DownMangerActivity m = manager(main);
		waitFor(() -> list(m, R.id.downover_lv).getCount() == 1);
		// Tapping the icon after the restart checks that a new download is listed next to the
		// resumed one.
		icon.performClick();
		waitFor(() -> list(m, R.id.downover_lv).getCount() == 2);
	}

	@Test
	public void downloadCentreWorksOnTheDatabaseOfTheFirstVersion() {
		SQLiteDatabase old = app().openOrCreateDatabase(MessageColumn.DB_NAME, Context.MODE_PRIVATE, null);
		// The tables are built by hand and the version is set to 1, so the app meets a database of
		// that version the next time it opens it.
		old.execSQL("CREATE TABLE to8to_tuku (id INTEGER PRIMARY KEY AUTOINCREMENT,width varchar,height varchar,filename varchar,filenames varchar)");
		old.execSQL(MessageColumn.CREATE_TABLE_SQL_HUXING);
		old.execSQL(MessageColumn.CREATE_TABLE_SQL_DOWNLOADCENTER);
		old.execSQL(MessageColumn.CREATE_TABLE_SQL_DOWNLOADCOUNT);
		old.setVersion(1);
		old.close();
		DownMangerActivity m = manager(download(1));
		waitFor(() -> list(m, R.id.downover_lv).getCount() == 1);
	}

	@Test
	public void longPressInTheFinishedTabOnlyAsksAndDeleteAllKeepsARunningDownload() throws Exception {
		MainActivity main = download(1);
		View icon = StartTest.caseList(main).getChildAt(2).findViewById(R.id.dloadimg);
		DownMangerActivity first = manager(main);
		waitFor(() -> list(first, R.id.downover_lv).getCount() == 1);
		icon.performClick();
		stalled(main, m -> {
			((RadioButton) m.findViewById(R.id.radio_one)).setChecked(true);
			ListView done = list(m, R.id.downover_lv);
			// A long press on a finished row must only raise the dialog. Starting the case
			// activity here would be a fault.
			longPress(done, done.getChildAt(0));
			assertNull(shadowOf(m).getNextStartedActivity()); // the dialog only, the case does not open
			// Item 1 deletes all finished rows, but the download held back by the lock must stay
			// on the downloading tab.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, done.getCount());
			assertEquals(1, list(manager(main), R.id.downling_lv).getCount());
		});
	}

	@Test
	public void finishedCaseOpensOfflineAndLongPressDeletesOneOrAll() {
		MainActivity main = download(1, 2);
		DownMangerActivity m = manager(main);
		ListView done = list(m, R.id.downover_lv);
		waitFor(() -> done.getCount() == 2);
		// From here every request fails, so the case can only open from what was saved.
		System.setProperty("http.proxyPort", "1"); // offline: nothing answers any more
		// The case is opened twice to check that a second offline open works as well.
		for (int time = 0; time < 2; time++) {
			done.performItemClick(done.getChildAt(0), 0, 0);
			ShowCaseActivity show = openNext(m);
			waitFor(() -> show.getSupportFragmentManager().findFragmentById(R.id.contenter) != null);
			show.onBackPressed();
		}

		done.getOnItemLongClickListener().onItemLongClick(done, done.getChildAt(0), 0, 0);
		// Item 0 deletes only the pressed row, and item 1 further down deletes the rest.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, done.getCount());
		done.getOnItemLongClickListener().onItemLongClick(done, done.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, done.getCount());
	}
}
