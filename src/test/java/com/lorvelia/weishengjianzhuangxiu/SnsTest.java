/*
 * Robolectric tests of QQ and Sina login and binding, and of sharing to QQ Zone, Sina Weibo and
 * WeChat. The Tencent, Weibo and WeChat SDK classes used here hold signed-in accounts and record
 * what the app sends in static lists (Tencent.shares, StatusesAPI.posts, FriendshipsAPI.follows,
 * WXAPIFactory.reqs), so signOut resets them before each test. A login is driven by tapping a
 * button, letting the opened SNS activity finish, and handing its result back with
 * AccountTest.returnResult. A share opens the dialog fragment tagged "dialog", taps a grid
 * position and checks what the matching SDK class recorded. Store shows which server user got
 * bound and which screenshot was uploaded.
 */
package com.lorvelia.weishengjianzhuangxiu;

import static com.lorvelia.weishengjianzhuangxiu.AccountTest.returnResult;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.lorvelia.weishengjianzhuangxiu.bean.SpacePartJZ;
import com.lorvelia.weishengjianzhuangxiu.bitmapfun.util.ImageCache;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;

import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import stubserver.Store;
import stubserver.StubServer;
import weibo.sdk.android.api.FriendshipsAPI;
import weibo.sdk.android.api.StatusesAPI;

/** QQ and Sina login and binding, sharing. */
public class SnsTest extends AppTest {

	@Before
	public void signOut() {
		// These lists are static and outlive a test, so clearing them keeps index 0 and the size
		// checks below about the current test's sends only.
		Tencent.signOutAccount();
		Weibo.signOutAccount();
		Tencent.shares.clear();
		StatusesAPI.posts.clear();
		FriendshipsAPI.follows.clear();
		WXAPIFactory.reqs.clear();
	}

	/** Taps a button that opens an SNS login screen and runs that screen until it finishes. */
	static <T extends Activity> T runLogin(Activity from, View button) {
		// A null button means a login screen was already started, as a share that needs login
		// does, so only the next started activity is taken.
		if (button != null) {
			button.performClick();
		}
		T sns = openNext(from);
		// The SNS activity finishes whether the account authorises or not (see the cancelled cases
		// below), and the caller then hands its result back.
		waitFor(sns::isFinishing);
		return sns;
	}

	/** Taps a share button and returns the share dialog it shows. */
	static SNSSelectFragMentDialog openShare(FragmentActivity activity, View share) {
		share.performClick();
		// Fragment transactions commit asynchronously, so the test waits until the "dialog" tag
		// resolves before casting.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		return (SNSSelectFragMentDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** The share dialog closes a moment after sending. */
	static void assertShareClosed(FragmentActivity activity) {
		// Advances the main looper's clock by 200 ms so that a delayed dismissal runs before the
		// tag lookup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	static void tapSns(SNSSelectFragMentDialog dialog, int position) {
		GridView grid = (GridView) dialog.getDialog().findViewById(R.id.select_grid);
		// Clicks with a null view and the position as id. Positions used below: 0 QQ Zone, 1 Sina,
		// 2 WeChat chat, 3 WeChat moments.
		grid.performItemClick(null, position, position);
		waitFor(() -> true);
	}

	/** Logged in as test01, with QQ and Sina accounts signed in at the stand-ins (not yet bound). */
	static void loggedInWithSns() {
		// Accounts must be signed in at these SDK classes before a login screen opens; without
		// them the QQ and Sina screens end with no login, as the first half of the login tests
		// shows.
		Tencent.signInAccount("QQOPENID7", "qqtoken7", "QQ小明", "http://pic.lorvelia.com/user/head.png");
		Weibo.signInAccount("5550007", "wbtoken7", "微博小明", "http://pic.lorvelia.com/user/head.png");
		// saveLogin takes name&headurl&uid, here user 101 with an empty head URL. initlogin then
		// loads it into To8toApplication.
		new LoginManager(app()).saveLogin("测试用户&&101");
		new LoginManager(app()).initlogin();
	}

	static To8toLoginActivity loginScreen(MeCentreActivity me) {
		// btn_right opens the login screen, which openNext returns.
		click(me, R.id.btn_right);
		return openNext(me);
	}

	@Test
	public void qqLoginCancelledLeavesLoggedOutThenAnAuthorisedAccountLogsInAndIsBound() {
		MeCentreActivity me = meTab(StartTest.start());
		To8toLoginActivity login = loginScreen(me);
		// No QQ account is signed in yet, so the QQ screen ends without a login: the login screen
		// stays open and nothing is stored.
		returnResult(login, runLogin(login, login.findViewById(R.id.iv_qq)));
		assertFalse(login.isFinishing());
		assertEquals("", To8toApplication.uid);
		assertNull(new LoginManager(app()).getSnsQQinfo());

		Tencent.signInAccount("QQOPENID7", "qqtoken7", "QQ小明", "http://pic.lorvelia.com/user/head.png");
		System.setProperty("http.proxyPort", "1"); // no network: the app's uid can't be had, the login fails
		returnResult(login, runLogin(login, login.findViewById(R.id.iv_qq)));
		assertEquals("", To8toApplication.uid);
		// With the server back, the same QQ account becomes uid 103, and the third stored user
		// (index 2) carries its openid in the qq field.
		StubServer.start();
		QQLoginActivity qq = runLogin(login, login.findViewById(R.id.iv_qq));
		Intent result = shadowOf(qq).getResultIntent();
		assertEquals("103", result.getStringExtra("uid"));
		assertEquals("QQ小明", result.getStringExtra("username"));
		assertEquals("http://pic.lorvelia.com/user/head.png", result.getStringExtra("headurl"));
		assertEquals("QQOPENID7", Store.users.get(2).optString("qq"));
		// The stored map uses the keys AccressToken and OPenid, spelled as the app writes them.
		assertEquals("qqtoken7", new LoginManager(app()).getSnsQQinfo().get("AccressToken"));
		assertEquals("QQOPENID7", new LoginManager(app()).getSnsQQinfo().get("OPenid"));
		// Results go back innermost first, QQ screen to login screen and then login screen to
		// MeCentreActivity, which then shows the new user's name.
		returnResult(login, qq);
		returnResult(me, login);
		waitFor(() -> "QQ小明".equals(text(me, R.id.tv_user_name)));
		assertEquals("103", To8toApplication.uid);
	}

	@Test
	public void sinaLoginCancelledLeavesLoggedOutThenAnAuthorisedAccountLogsInAndIsBound() {
		MeCentreActivity me = meTab(StartTest.start());
		To8toLoginActivity login = loginScreen(me);
		// Without a signed-in Weibo account the Sina screen ends without a login, as with QQ.
		returnResult(login, runLogin(login, login.findViewById(R.id.iv_sina)));
		assertFalse(login.isFinishing());
		assertEquals("", To8toApplication.uid);

		Weibo.signInAccount("5550007", "wbtoken7", "微博小明", "http://pic.lorvelia.com/user/head.png");
		System.setProperty("http.proxyPort", "1");
		returnResult(login, runLogin(login, login.findViewById(R.id.iv_sina)));
		assertEquals("", To8toApplication.uid);
		// Same flow as QQ: uid 103, with the Weibo uid stored in the sina field of user index 2.
		StubServer.start();
		SinaLoginActivity sina = runLogin(login, login.findViewById(R.id.iv_sina));
		Intent result = shadowOf(sina).getResultIntent();
		assertEquals("103", result.getStringExtra("uid"));
		assertEquals("微博小明", result.getStringExtra("username"));
		assertEquals("5550007", Store.users.get(2).optString("sina"));
		assertEquals("wbtoken7", new LoginManager(app()).getSnsSinainfo().get("AccressToken"));
		assertEquals("5550007", new LoginManager(app()).getSnsSinainfo().get("OPenid"));
		returnResult(login, sina);
		returnResult(me, login);
		waitFor(() -> "微博小明".equals(text(me, R.id.tv_user_name)));
	}

	@Test
	public void sinaLoginWithGuanzhuFollowsTheAppsAccount() {
		Weibo.signInAccount("5550007", "wbtoken7", "微博小明", "http://pic.lorvelia.com/user/head.png");
		Intent intent = new Intent(app(), SinaLoginActivity.class).putExtra("guanzhu", true);
		// Started directly with guanzhu=true, the Sina screen reports ok=true in its result and
		// records one follow.
		SinaLoginActivity sina = Robolectric.buildActivity(SinaLoginActivity.class, intent).setup().get();
		waitFor(sina::isFinishing);
		assertTrue(shadowOf(sina).getResultIntent().getBooleanExtra("ok", false));
		assertEquals(1896638514L, FriendshipsAPI.follows.get(0).getLong("uid"));
	}

	@Test
	public void settingsBindAndUnbindQqAndSina() {
		Tencent.signInAccount("QQOPENID7", "qqtoken7", "QQ小明", "http://pic.lorvelia.com/user/head.png");
		Weibo.signInAccount("5550007", "wbtoken7", "微博小明", "http://pic.lorvelia.com/user/head.png");
		MeCentreActivity me = meTab(StartTest.start());
		tapText(me, "更多设置");
		SetActivity set = openNext(me);
		// Each row is the parent of its status text. Tapping an unbound row opens the SNS login
		// screen, while tapping a bound row unbinds at once, so a plain performClick suffices the
		// second time.
		for (int bound : new int[] { R.id.qqbindt, R.id.sinabindt }) {
			View row = (View) set.findViewById(bound).getParent();
			assertEquals("未绑定", text(set, bound));
			returnResult(set, runLogin(set, row));
			assertEquals("已绑定", text(set, bound));
			row.performClick();
			assertEquals("未绑定", text(set, bound));
		}
		// After both unbindings, neither token map is kept.
		assertNull(new LoginManager(app()).getSnsQQinfo());
		assertNull(new LoginManager(app()).getSnsSinainfo());
	}

	@Test
	public void shareFromTheCaseListLogsInFirstThenReachesQqZoneSinaAndWeChat() {
		loggedInWithSns();
		MainActivity main = StartTest.start();
		// The case list runs inside MainActivity's LocalActivityManager, so that child activity
		// owns the share dialog and receives the login result.
		SpaceCaseActivity cases = (SpaceCaseActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView list = StartTest.caseList(main);
		// getView builds row 1 straight from the adapter, so its share button can be clicked
		// whether or not the list has laid it out.
		View row = list.getAdapter().getView(1, null, list);
		String vrid = ((SpacePartJZ) list.getAdapter().getItem(1)).getVrid();
		String icon = "http://pic.lorvelia.com/vr/icon/iphonepic_" + vrid + ".png";
		// The disk cache file is named hashKeyForDisk of the icon URL plus ".0". Waiting for it
		// ensures the picture is on disk before sharing, since Sina posts that file.
		File picture = new File(Utils.getDiskCacheDir(app()), ImageCache.hashKeyForDisk(icon) + ".0");
		waitFor(picture::exists);

		SNSSelectFragMentDialog dialog = openShare(cases, row.findViewById(R.id.share));
		tapSns(dialog, 0);
		// Sharing to QQ Zone first needs a login, so the tap opens the QQ login screen, which
		// runLogin takes with a null button.
		returnResult(cases, runLogin(cases, null));
		waitFor(() -> Tencent.shares.size() == 1);
		assertShareClosed(cases);
		Bundle qq = Tencent.shares.get(0);
		assertEquals(icon, qq.getString("images"));
		assertEquals("http://sz.lorvelia.com/zwj/xichengyazhu/3d/569/" + vrid, qq.getString("url"));
		assertTrue(qq.getString("comment").contains(((SpacePartJZ) list.getAdapter().getItem(1)).getTitle()));

		dialog = openShare(cases, row.findViewById(R.id.share));
		tapSns(dialog, 1);
		returnResult(cases, runLogin(cases, null));
		waitFor(() -> StatusesAPI.posts.size() == 1);
		assertShareClosed(cases);
		// Sina receives the cached picture by file path, not by URL.
		assertEquals(picture.getPath(), StatusesAPI.posts.get(0).getString("pic"));
		assertTrue(StatusesAPI.posts.get(0).getString("status").contains(((SpacePartJZ) list.getAdapter().getItem(1)).getTitle()));

		// Scenes 0 and 1 are grid positions 2 and 3. No login screen is involved, and
		// reqs.get(scene) relies on the list having been cleared in signOut.
		for (int scene = 0; scene < 2; scene++) {
			tapSns(openShare(cases, row.findViewById(R.id.share)), 2 + scene);
			assertShareClosed(cases);
			SendMessageToWX.Req wx = WXAPIFactory.reqs.get(scene);
			assertEquals(scene, wx.scene);
			assertTrue(((WXImageObject) wx.message.mediaObject).imageData.length > 0);
			assertTrue(wx.message.thumbData.length > 0);
		}
		assertEquals(2, WXAPIFactory.reqs.size());
	}

	@Test
	@Config(qualifiers = "land")
	public void shareFromTheCaseViewerUploadsTheScreenshotThenSharesItsUrlToQqZone() throws Exception {
		loggedInWithSns();
		ShowCaseActivity show = CaseViewerTest.openCase(1);
		tapSns(openShare(show, show.findViewById(R.id.share)), 0);
		returnResult(show, runLogin(show, null));
		waitFor(() -> Tencent.shares.size() == 1);
		assertShareClosed(show);
		// The screenshot is the only upload, so the first key is its name.
		String name = Store.uploads.keySet().iterator().next();
		byte[] shot = Store.uploads.get(name);
		// The uploaded image is the whole window: its height equals the decor view's.
		assertEquals(show.getWindow().getDecorView().getHeight(), BitmapFactory.decodeByteArray(shot, 0, shot.length).getHeight());
		String images = Tencent.shares.get(0).getString("images");
		// The URL nests the upload name under three folders of two characters each, so a name
		// starting abcdef gives vm/ab/cd/ef/ followed by the full name.
		assertEquals("http://pic.decor-share.example/vm/" + name.substring(0, 2) + "/" + name.substring(2, 4) + "/"
				+ name.substring(4, 6) + "/" + name, images);
		// Fetching that URL returns the stored bytes, showing that the server serves the upload at
		// this path.
		try (InputStream served = new URL(images).openStream()) {
			assertArrayEquals(shot, served.readAllBytes());
		}
		assertEquals("http://share.decorshow.example/case/3d/671/1001", Tencent.shares.get(0).getString("url"));

		// the system restores the viewer with the share dialog open: the dialog comes back
		Dialog before = openShare(show, show.findViewById(R.id.share)).getDialog();
		Bundle state = new Bundle();
		// Saving state and building a new viewer from it recreates the screen: a new dialog
		// instance appears with the SNS grid showing.
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(show, state);
		Robolectric.buildActivity(ShowCaseActivity.class, show.getIntent()).setup(state);
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.select_grid).isShown());
	}

	@Test
	public void shareFromThePictureViewerSendsThePictureToWeChat() {
		MainActivity main = StartTest.start();
		click(main, R.id.tuku_layout);
		Activity gallery = main.getLocalActivityManager().getCurrentActivity();
		ViewGroup grid = (ViewGroup) gallery.findViewById(R.id.staggeredGridView1);
		waitFor(() -> grid.getChildCount() > 1);
		grid.getChildAt(1).performClick();
		BrowsBigpicFragmentPager viewer = openNext(gallery);
		// The index extra selects the shown picture in xiaoguotus. Its thumbnail URL drops the
		// filename's first character and puts _t before every dot, so /x/1.jpg becomes x/1_t.jpg.
		String shown = To8toApplication.getInstance().xiaoguotus.get(viewer.getIntent().getIntExtra("index", -1)).getFilename();
		String url = "http://pic.decor-gallery.example/" + shown.substring(1).replace(".", "_t.");
		File picture = new File(Utils.getDiskCacheDir(app()), ImageCache.hashKeyForDisk(url) + ".0");
		waitFor(picture::exists);
		tapSns(openShare(viewer, viewer.findViewById(R.id.iv_shard)), 2);
		SendMessageToWX.Req wx = WXAPIFactory.reqs.get(0);
		assertEquals(0, wx.scene);
		byte[] image = ((WXImageObject) wx.message.mediaObject).imageData;
		Bitmap sent = BitmapFactory.decodeByteArray(image, 0, image.length);
		// The picture sent is half the cached file's width, rounded up: a 101-pixel file gives 51.
		assertEquals((BitmapFactory.decodeFile(picture.getPath()).getWidth() + 1) / 2, sent.getWidth());
		assertTrue(wx.message.description.contains("装修图库"));
	}
}
