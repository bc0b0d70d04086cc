/*
 * Robolectric tests of the account flow, run against the StubServer and its Store. They cover
 * logging in through the login screen, the 我的 tab's entries, and the my-rooms list with its
 * paging, filters, opening and deletion. Helpers type credentials, hand finished activities'
 * results back, seed rooms through the app's own request class, and read the list's vrids back
 * out.
 */
package com.lorvelia.weishengjianzhuangxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.DiyCase;
import com.lorvelia.weishengjianzhuangxiu.bean.Filter;

import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Account login, the 我的 tab and my rooms. */
public class AccountTest extends AppTest {

	/** Hands the finished activity's result back to the caller that started it. */
	static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// Feeds the finished activity's result code and intent to the caller's onActivityResult,
		// as the system would once that activity closes.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		waitFor(() -> true);
	}

	static String next(Activity a) {
		// getNextStartedActivity removes the intent from the queue, so a second call returns the
		// next one or null.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	static void typeLogin(To8toLoginActivity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.item_et_zh)).setText(user);
		((EditText) login.findViewById(R.id.item_et_mm)).setText(pwd);
		// Confirming runs the login screen's own checks, so empty or wrong values show a toast
		// instead of finishing.
		click(login, R.id.btn_qd);
	}

	/** The 我的 tab after logging in as test01 through the login screen. */
	static MeCentreActivity loggedIn() {
		MeCentreActivity me = meTab(StartTest.start());
		// While logged out, btn_right is the login button.
		click(me, R.id.btn_right);
		To8toLoginActivity login = openNext(me);
		typeLogin(login, "test01", "123456");
		waitFor(login::isFinishing);
		returnResult(me, login);
		return me;
	}

	/** Saves rooms for a user at the stand-in as the case viewer's save does (addmyroom). */
	static void saveRooms(String uid, int firstVrid, int lastVrid) {
		// The bounds are inclusive: 1001 to 1026 saves 26 rooms, one more than a page of 25.
		for (int vrid = firstVrid; vrid <= lastVrid; vrid++) {
			int before = Store.rooms.size();
			To8toParameters p = new To8toParameters();
			p.addParam("url", "http://www.lorvelia.com/mobileapp/xnjz/index.php?controller=my&action=addmyroom");
			p.addParam("uid", uid);
			p.addParam("hid", String.valueOf(vrid));
			p.addParam("source", "1");
			p.addParam("extra", "{\"vrid\":\"" + vrid + "\"}");
			p.addParam("requestype", "post");
			// The listener ignores the answer; the wait below is the only check that the room was
			// saved.
			new To8toRequestInterfaceImp().dorequest(p, new To8toResponseListener() {
				public void onComplete(JSONObject json, String tag) {
				}

				public void onException(Exception e, String tag) {
				}
			}, app(), "1");
			// Waiting for Store.rooms to grow before sending the next request keeps the rooms
			// stored in vrid order.
			waitFor(() -> Store.rooms.size() > before);
		}
	}

	static List<String> rooms(MyDiyActivity diy) {
		ListView list = ((PullToRefreshListView) diy.findViewById(R.id.mylist)).getRefreshableView();
		// Unwraps the header and footer adapter so that only data rows are read.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> vrids = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			vrids.add(((DiyCase) rows.getItem(i)).getVrid());
		}
		return vrids;
	}

	static void filter(MyDiyActivity diy, int layout, String name) {
		click(diy, layout);
		ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.poplist);
		waitFor(() -> items.getAdapter().getCount() > 1);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((Filter) items.getAdapter().getItem(i)).getName().equals(name)) {
				// Clicks every entry whose name matches, then waits for the list to show rows
				// again.
				items.performItemClick(null, i, i);
			}
		}
		waitFor(() -> !rooms(diy).isEmpty());
	}

	@Test
	public void accountLoginIsRefusedWhenEmptyOrWrongThenKeptAcrossRestartUntilLogout() {
		MeCentreActivity me = meTab(StartTest.start());
		assertEquals("未登录", text(me, R.id.tv_user_name));
		assertEquals("登录", text(me, R.id.btn_right));
		click(me, R.id.btn_right);
		To8toLoginActivity login = openNext(me);
		// An empty account is refused before any request; an empty password is refused next.
		typeLogin(login, "", "");
		assertEquals("请输入您的账号", ShadowToast.getTextOfLatestToast());
		typeLogin(login, "test01", "");
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		typeLogin(login, "test01", "111111");
		waitFor(() -> "账号密码有误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password clears the password field.
		assertEquals("", text(login, R.id.item_et_mm));
		typeLogin(login, "test01", "123456");
		waitFor(login::isFinishing);
		// Success finishes with result code 2 and the user's uid as an extra.
		assertEquals(2, shadowOf(login).getResultCode());
		assertEquals("101", shadowOf(login).getResultIntent().getStringExtra("uid"));
		returnResult(me, login);
		waitFor(() -> "测试用户".equals(text(me, R.id.tv_user_name)));
		assertEquals("退出登录", text(me, R.id.btn_right));

		// the app starts again with no network: the user's info can't be had, the login stays
		To8toApplication.user = null;
		MainActivity offline = StartTest.start();
		System.setProperty("http.proxyPort", "1");
		MeCentreActivity me2 = meTab(offline);
		waitFor(() -> asking().isEmpty());
		waitFor(() -> true);
		assertEquals("退出登录", text(me2, R.id.btn_right));
		// The server is started again for the part that follows.
		StubServer.start();

		// the app starts again: To8toApplication.onCreate reads the saved login
		To8toApplication.uid = "";
		To8toApplication.user = null;
		// initlogin restores uid from the saved login, so the tab shows the logged-in button
		// before the user info arrives.
		new LoginManager(app()).initlogin();
		MeCentreActivity again = meTab(StartTest.start());
		assertEquals("退出登录", text(again, R.id.btn_right));
		waitFor(() -> "测试用户".equals(text(again, R.id.tv_user_name)));
		click(again, R.id.btn_right);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出登录？", shadowOf(confirm).getTitle());
		// The positive button confirms the logout.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("未登录", text(again, R.id.tv_user_name));
		assertEquals("登录", text(again, R.id.btn_right));
		To8toApplication.uid = "";
		// With uid cleared, initlogin finds nothing, which shows that the logout also removed the
		// saved login.
		new LoginManager(app()).initlogin();
		assertEquals("", To8toApplication.uid);
	}

	@Test
	public void meEntriesOpenTheirScreensAndMyRoomsAfterLogin() {
		MainActivity main = StartTest.start();
		MeCentreActivity me = meTab(main);
		String[][] entries = { { "下载管理", ".DownMangerActivity" }, { "我的收藏", ".ShoucangActivitys" },
				{ "更多设置", ".SetActivity" }, { "更多装修应用", ".OtherApp" } };
		// Each of these entries starts its screen without needing a login.
		for (String[] entry : entries) {
			tapText(me, entry[0]);
			assertEquals(entry[1], next(me));
		}
		// While logged out, 我的空间 goes through the login screen first.
		tapText(me, "我的空间");
		To8toLoginActivity login = openNext(me);
		typeLogin(login, "test01", "123456");
		waitFor(login::isFinishing);
		returnResult(me, login);
		waitFor(() -> "测试用户".equals(text(me, R.id.tv_user_name)));
		// After the login result, the tab opens MyDiyActivity itself; the null that follows shows
		// that only one screen was started.
		assertEquals(".MyDiyActivity", next(me));
		assertNull(next(me));
	}

	@Test
	public void myRoomsArePagedFilteredOpenedAndDeleted() {
		saveRooms("101", 1001, 1026);
		MeCentreActivity me = loggedIn();
		tapText(me, "我的空间");
		MyDiyActivity diy = openNext(me);
		// The first page holds 25 rooms, newest vrid first.
		waitFor(() -> rooms(diy).size() == 25);
		assertEquals("1026", rooms(diy).get(0));
		ListView list = ((PullToRefreshListView) diy.findViewById(R.id.mylist)).getRefreshableView();
		// Scrolling to the last row asks for the next page, which adds the 26th room, 1001, and
		// shows the no-more text.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> rooms(diy).size() == 26);
		assertEquals("1001", rooms(diy).get(25));
		assertEquals("没有更多了", text(diy, R.id.load_more_tv));

		filter(diy, R.id.stylelayout, "中式");
		// Each filter replaces the list with the matching rooms, and the second filter narrows the
		// result of the first.
		assertEquals(Arrays.asList("1024", "1013", "1002"), rooms(diy));
		assertEquals("中式", text(diy, R.id.style_name));
		filter(diy, R.id.houselayout, "一居");
		assertEquals(Arrays.asList("1002"), rooms(diy));

		// Position 1 is the first data row, since position 0 is the list's header; it opens the
		// case viewer with the room's extras.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(diy).getNextStartedActivity();
		assertEquals(ShowCaseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("type"));
		assertEquals("1002", open.getStringExtra("vrid"));
		assertEquals("0", open.getStringExtra("isnew"));
		assertEquals("中式卫生间02", open.getStringExtra("title"));
		assertEquals("中式", open.getStringExtra("style"));
		assertEquals(1, open.getIntExtra("from", 0));

		longPress(list, list.getChildAt(1));
		assertNull(shadowOf(diy).getNextStartedActivity()); // a long press only asks to delete
		// In this dialog the negative button is the one that deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(), rooms(diy));
		// The deletion reached the server: the 26 saved rooms drop to 25.
		assertEquals(25, Store.rooms.size());
	}

	@Test
	public void aRoomsPageAskedForBeforeAFilterIsDropped() throws Exception {
		saveRooms("101", 1001, 1026);
		MeCentreActivity me = loggedIn();
		tapText(me, "我的空间");
		MyDiyActivity diy = openNext(me);
		waitFor(() -> rooms(diy).size() == 25);
		click(diy, R.id.stylelayout);
		ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.poplist);
		waitFor(() -> items.getAdapter().getCount() > 1);
		ListView list = ((PullToRefreshListView) diy.findViewById(R.id.mylist)).getRefreshableView();
		// The page-2 request is made while this test holds Store.class, and the filter is chosen
		// before that answer is read. The list must end up with only the filtered rows, so the
		// stale page is not appended.
		synchronized (Store.class) {
			list.setSelection(list.getCount() - 1); // asks for page 2
			shadowOf(Looper.getMainLooper()).idle();
		}
		answered();
		items.performItemClick(null, 2, 2); // 中式, before page 2's answer is read
		waitFor(() -> !rooms(diy).isEmpty());
		assertEquals(Arrays.asList("1024", "1013", "1002"), rooms(diy));
	}
}
