/*
 * Robolectric tests of app start. start() runs the splash screen, follows it to MainActivity and
 * waits for the first tab's case list to fill, and other test classes reuse it and caseList(). The
 * tests check the tab bar, the config file written on start, the download service, a service page
 * and the back-press warning.
 */
package com.lorvelia.weishengjianzhuangxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvelia.weishengjianzhuangxiu.download.MyDownService;

import java.io.File;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

	/** Splash, then the main window with the 体验馆 tab's case list filled from the server. */
	static MainActivity start() {
		MLogoActivity logo = Robolectric.buildActivity(MLogoActivity.class).setup().get();
		// The splash finishes after a delay, so the looper's clock is advanced 1.6 s before the
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(logo.isFinishing());
		MainActivity main = openNext(logo);
		ListView list = caseList(main);
		// The count must pass 2 before start returns, so callers can rely on rows at index 1 and
		// beyond.
		waitFor(() -> list.getAdapter().getCount() > 2);
		return main;
	}

	static ListView caseList(MainActivity main) {
		SpaceCaseActivity cases = (SpaceCaseActivity) main.getLocalActivityManager().getCurrentActivity();
		// The id names a PullToRefreshListView wrapper, and getRefreshableView gives the inner
		// ListView that holds the adapter.
		return ((PullToRefreshListView) cases.findViewById(R.id.mylist)).getRefreshableView();
	}

	@Test
	public void startShowsTheCaseListSavesTheConfigAndStartsTheDownloadService() throws Exception {
		MainActivity main = start();
		// zhuanti is the tag of the tab shown first.
		assertEquals("zhuanti", main.getTabHost().getCurrentTabTag());
		assertEquals("卫生间装修", ((TextView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.title_tv)).getText());
		for (int tab : new int[] { R.id.tuku_layout, R.id.tyg_layout, R.id.zxservice_layout, R.id.usercenter_layout }) {
			assertTrue(main.findViewById(tab).isShown());
		}
		click(main, R.id.tuku_layout);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof WallterPicActivity);
		click(main, R.id.usercenter_layout);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MeCentreActivity);
		// Reads the first service started since the test began, which must be MyDownService.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(MyDownService.class.getName(), service.getComponent().getClassName());
		File config = app().getFileStreamPath("to8toconfig.txt");
		// The test waits for the config file to appear before reading it, since it may not exist
		// yet when start returns.
		waitFor(config::exists);
		assertTrue(FileUtils.readFileToString(config, "UTF-8").contains("hometype"));
		assertFalse(To8toApplication.getInstance().getStyleList().isEmpty());
		assertEquals(app().getResources().getStringArray(R.array.filter_huxing).length,
				To8toApplication.getInstance().getHometypeList().size());
	}

	@Test
	public void serviceItemOpensItsPage() {
		MainActivity main = start();
		click(main, R.id.zxservice_layout);
		// Tapping the service tab shows a PopupWindow instead of switching activity. Its row 1
		// opens the free-design page.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.poplist);
		items.performItemClick(items.getChildAt(1), 1, 1);
		PublicSendWebActivity page = openNext(main);
		assertEquals("申请免费设计", ((TextView) page.findViewById(R.id.title_tv)).getText());
		// The WebView's shadow records the last URL it was asked to load instead of fetching it.
		assertEquals("http://www.decor-host.example/mobileapp/freeapply.php?sourceid=29&s_sourceid=2",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void firstBackPressOnlyWarns() {
		MainActivity main = start();
		// Only a key-down event is sent. A first back press shows the warning toast and leaves
		// MainActivity running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
