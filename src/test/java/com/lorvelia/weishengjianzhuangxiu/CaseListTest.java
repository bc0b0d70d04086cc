/*
 * Drives the case list in the main window's tab and the comment screen against the data in Store:
 * ordering, filtering, paging, pull-to-refresh, likes, opening a case, and posting a comment after
 * logging in. The helpers read the adapter's items rather than the visible rows, so assertions see
 * every loaded item. Two tests hold the Store class lock around the step that sends a request, so
 * they can check or reorder what happens before the answer is read.
 */
package com.lorvelia.weishengjianzhuangxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvelia.weishengjianzhuangxiu.bean.Filter;
import com.lorvelia.weishengjianzhuangxiu.bean.PingLun;
import com.lorvelia.weishengjianzhuangxiu.bean.SpacePartJZ;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The 体验馆 case list (SpaceCaseActivity, JZAdapter) and case comments (PingLunActivity). */
public class CaseListTest extends AppTest {

	/**
	 * The tab's current child activity is the case list that StartTest.start opened.
	 */
	static SpaceCaseActivity cases(MainActivity main) {
		return (SpaceCaseActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The case titles (or comment texts) the list holds, in order. */
	static List<String> shown(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Items of any other type are skipped, so the result can be shorter than the adapter's
			// count.
			if (o instanceof SpacePartJZ) {
				out.add(((SpacePartJZ) o).getTitle());
			} else if (o instanceof PingLun) {
				out.add(((PingLun) o).getContent());
			}
		}
		return out;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens a filter popup of the case list and picks its row. */
	static void filter(SpaceCaseActivity cases, int layout, int row) {
		click(cases, layout);
		ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.poplist);
		// Lets the popup's list lay out its rows, which getChildAt needs before a row can be
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Both position and id are given as the row index.
		items.performItemClick(items.getChildAt(row), row, row);
	}

	static void scrollToEnd(ListView list) {
		// Selecting the last item reaches the end of the list, which makes the screen ask for the
		// next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void casesShowAndAreFilteredOrderedAndOpened() {
		MainActivity main = StartTest.start();
		ListView list = StartTest.caseList(main);
		SpaceCaseActivity cases = cases(main);
		// Child 0 is not a case row; child 1 shows adapter item 0, the newest case.
		View first = list.getChildAt(1);
		assertEquals("现代简约卫生间01", text(first, R.id.jztitle));
		assertEquals("风格：现代简约", text(first, R.id.style));
		assertEquals("可搭配产品：6", text(first, R.id.productnumber));
		assertEquals("0", text(first, R.id.likenumber));
		assertEquals("2", text(first, R.id.pinglunumber));
		// btn_right toggles the order: the first tap sorts by hotness and labels itself 最热, the
		// second goes back to newest and 最新.
		click(cases, R.id.btn_right);
		waitFor(() -> shown(list).get(0).equals("欧式卫生间14"));
		assertEquals("最热", text(cases, R.id.btn_right));
		click(cases, R.id.btn_right);
		waitFor(() -> shown(list).get(0).equals("现代简约卫生间01"));
		assertEquals("最新", text(cases, R.id.btn_right));
		// Style row 2 leaves the three 中式 cases; house row 3 then leaves one. Each choice also
		// shows in its header label.
		filter(cases, R.id.stylelayout, 2);
		waitFor(() -> shown(list).size() == 3);
		assertEquals("[中式卫生间02, 中式卫生间13, 中式卫生间24]", shown(list).toString());
		assertEquals("中式", text(cases, R.id.style_name));
		filter(cases, R.id.houselayout, 3);
		waitFor(() -> shown(list).size() == 1);
		assertEquals("中式卫生间24", shown(list).get(0));
		assertEquals("二居", text(cases, R.id.housetype));
		// List child 1 is adapter item 0, so the extras are those of 中式卫生间24: vrid 1024 and isnew
		// 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent show = shadowOf(cases).getNextStartedActivity();
		assertEquals(ShowCaseActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("1024", show.getStringExtra("vrid"));
		assertEquals("0", show.getStringExtra("isnew"));
		assertEquals("中式卫生间24", show.getStringExtra("title"));
	}

	@Test
	public void aPageAskedForBeforeAReloadIsDroppedAndPartModeOffersParts() throws Exception {
		MainActivity main = StartTest.start();
		ListView list = StartTest.caseList(main);
		SpaceCaseActivity cases = cases(main);
		synchronized (Store.class) {
			// The page-2 request is sent while this thread holds the Store lock; answered() then
			// joins the request thread so its reply is already queued on the main looper.
			scrollToEnd(list); // asks for page 2
		}
		answered();
		// The reload in hot order starts before page 2's queued reply is read; that stale page
		// must be dropped, leaving only the reload's 25 items with more still to load.
		cases.findViewById(R.id.btn_right).performClick(); // hot first, before page 2's answer is read
		waitFor(() -> shown(list).get(0).equals("欧式卫生间14"));
		assertEquals(25, shown(list).size());
		assertEquals("正在加载更多", text(cases, R.id.load_more_tv));
		scrollToEnd(list);
		// A fresh page 2 then brings the list to all 30 cases.
		waitFor(() -> shown(list).size() == 30);

		// Started with type 2, the house filter lists parts instead of house types; item 1 is 吊顶.
		SpaceCaseActivity parts = Robolectric.buildActivity(SpaceCaseActivity.class,
				new Intent(app(), SpaceCaseActivity.class).putExtra("type", 2)).setup().get();
		click(parts, R.id.houselayout);
		ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.poplist);
		waitFor(() -> items.getAdapter().getCount() > 1);
		assertEquals("吊顶", ((Filter) items.getAdapter().getItem(1)).getName());
	}

	@Test
	public void commentsAskForOnePageAtATime() throws Exception {
		// Earlier requests are joined first so the count below sees only this screen's.
		answered();
		synchronized (Store.class) {
			Robolectric.buildActivity(PingLunActivity.class,
					new Intent(app(), PingLunActivity.class).putExtra("vid", "1001").putExtra("type", "25")).setup();
			shadowOf(Looper.getMainLooper()).idle();
			// After the screen is set up and idled, exactly one request thread may be alive: the
			// comments are asked for a page at a time.
			assertEquals(1, asking().size());
		}
	}

	@Test
	public void likeCountsOnceAndTheListPagesAndRefreshes() {
		MainActivity main = StartTest.start();
		ListView list = StartTest.caseList(main);
		SpaceCaseActivity cases = cases(main);
		list.getChildAt(1).findViewById(R.id.like).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second tap on like must not count again, so the count stays at 1.
		list.getChildAt(1).findViewById(R.id.like).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(list.getChildAt(1), R.id.likenumber));
		// The server's record of the newest case shows the one like as well.
		waitFor(() -> Store.cases.get(0).optInt("likenum") == 1);
		assertEquals(25, shown(list).size());
		assertEquals("正在加载更多", text(cases, R.id.load_more_tv));
		scrollToEnd(list);
		waitFor(() -> shown(list).size() == 30);
		// 30 items is the full set, after which the footer reads 没有更多了.
		assertEquals("没有更多了", text(cases, R.id.load_more_tv));
		// the server drops the newest case; pulling the list down shows the first page without it
		Store.cases.remove(0);
		PullToRefreshListView pull = (PullToRefreshListView) cases.findViewById(R.id.mylist);
		// The list must be at its top for a downward drag to start a refresh.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// A drag from y 50 to 600 in 30-pixel steps over 700 ms pulls the list past its refresh
		// threshold.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 600; y += 30) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		waitFor(() -> !pull.isRefreshing());
		// A refresh replaces the items rather than appending: 25 again, led by the case that
		// followed the removed one, with more to load.
		assertEquals(25, shown(list).size());
		assertEquals("中式卫生间02", shown(list).get(0));
		assertEquals("正在加载更多", text(cases, R.id.load_more_tv));
	}

	@Test
	public void commentsArePagedAndAPostedOneComesBackAfterLogin() throws Exception {
		// 25 comments added for case 1001 (type 25), plus the 2 already stored for it, give 27
		// across two pages.
		for (int i = 0; i < 25; i++) {
			Store.comments.add(new JSONObject().put("kind", "case").put("key", "1001").put("type", "25").put("uid", "102")
					.put("content", "旧评论" + i).put("puttime", "2014-06-01 10:00"));
		}
		MainActivity main = StartTest.start();
		ListView caseList = StartTest.caseList(main);
		caseList.getChildAt(1).findViewById(R.id.pinglunimg).performClick();
		PingLunActivity pinglun = openNext(cases(main));
		ListView list = ((PullToRefreshListView) pinglun.findViewById(R.id.mylist)).getRefreshableView();
		waitFor(() -> shown(list).size() >= 25);
		scrollToEnd(list);
		waitFor(() -> shown(list).size() == 27);
		assertEquals("这个浴缸的颜色很好看", shown(list).get(0));
		assertEquals("没有更多了", text(pinglun, R.id.load_more_tv));
		// not logged in: touching the comment box opens the login screen
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN is sent: touching the reply box while logged out is enough to start
		// the login screen for a result.
		pinglun.findViewById(R.id.comment_reply).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Peeked, not consumed, so openNext can still start the login screen from the same intent.
		ShadowActivity.IntentForResult asked = shadowOf(pinglun).peekNextStartedActivityForResult();
		To8toLoginActivity login = openNext(pinglun);
		((TextView) login.findViewById(R.id.item_et_zh)).setText("test01");
		((TextView) login.findViewById(R.id.item_et_mm)).setText("123456");
		click(login, R.id.btn_qd);
		waitFor(login::isFinishing);
		// Robolectric does not route the login's result back by itself, so it is handed to the
		// comment screen here.
		shadowOf(pinglun).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		int stored = Store.comments.size();
		EditText edit = (EditText) pinglun.findViewById(R.id.pingluncontent);
		// A one-character comment is refused with a toast and nothing reaches the Store.
		edit.setText("好");
		click(pinglun, R.id.reply);
		assertEquals("请再多输入一些内容", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, Store.comments.size());
		edit.setText("浴缸换成白色的");
		click(pinglun, R.id.reply);
		// The posted comment comes back at the head of the list, stored under uid 101 and case key
		// 1001; the refused one never appears.
		waitFor(() -> shown(list).get(0).equals("浴缸换成白色的"));
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("101", Store.comments.get(0).getString("uid"));
		assertEquals("1001", Store.comments.get(0).getString("key"));
		assertFalse(shown(list).contains("好"));
	}
}
