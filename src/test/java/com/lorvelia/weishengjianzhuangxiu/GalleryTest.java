/*
 * Checks the picture gallery screen under Robolectric: loading, refreshing and filtering the
 * staggered grid, paging as it is scrolled, the full-size picture viewer, comments with login, and
 * favourites. Each test builds on gallery, which opens the gallery tab of a freshly started
 * MainActivity and waits for the first 30 pictures. That also sets the static main, which
 * favourites later reuses, so gallery must run first in a test. Activity results are not delivered
 * by themselves here, so the tests pass them back with receiveResult on each hop, such as comments
 * to viewer and viewer to favourites. The http.proxyPort property redirects the app's requests,
 * either to a local socket that holds them or to a dead port.
 */
package com.lorvelia.weishengjianzhuangxiu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.views.StaggeredGridView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvelia.weishengjianzhuangxiu.bean.Comment;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

public class GalleryTest extends AppTest {
	/**
	 * Set by each gallery call; favourites and the favourites test navigate from it.
	 */
	static MainActivity main;

	static WallterPicActivity gallery() {
		main = StartTest.start();
		click(main, R.id.tuku_layout);
		// The gallery runs as an embedded activity of the main screen's local activity manager,
		// not as an activity started through an intent.
		WallterPicActivity g = (WallterPicActivity) main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> shown(g) == 30);
		return g;
	}

	static StaggeredGridView grid(Activity a) {
		return (StaggeredGridView) a.findViewById(R.id.staggeredGridView1);
	}

	/** Pictures in the grid (the fragment adds one empty TextView first). */
	static int shown(Activity a) {
		// For example, a grid with 31 children shows 30 pictures.
		return grid(a).getChildCount() - 1;
	}

	/**
	 * This drags the finger from y 300 to 280 and then to 280 - dy, holds still until 900 ms, and
	 * lifts at 1000 ms. The still stretch leaves no release velocity, so no fling follows, and a
	 * positive dy moves the content towards its end. With dy = 200 the finger ends at y 80.
	 */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 280, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 280 - dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 100, 280 - dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 280 - dy, 0));
	}

	static BrowsBigpicFragmentPager openPicture(Activity g, int item) {
		// The offset of one skips the empty TextView at child 0.
		grid(g).getChildAt(item + 1).performClick();
		return openNext(g);
	}

	static void pick(Activity g, int layout, int item) {
		click(g, layout);
		ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.poplist);
		// The item index is passed as both the position and the id of the click.
		items.performItemClick(items.getChildAt(item), item, item);
	}

	@Test
	public void galleryLoadsRefreshesAndFilters() {
		WallterPicActivity g = gallery();
		// The grid is scrolled away from the top first, so the refresh must bring it back to
		// scroll position 0.
		drag(grid(g), 200);
		g.findViewById(R.id.refresh).performClick();
		// While the refresh runs, the progress bar shows in place of the refresh button.
		assertEquals(View.VISIBLE, g.findViewById(R.id.progressBar).getVisibility());
		waitFor(() -> g.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		assertEquals(30, shown(g));
		assertEquals(0, grid(g).getScrollY());
		// Each filter replaces the grid's contents: style item 2 leaves 4 pictures, and house type
		// item 3 then leaves 1.
		pick(g, R.id.stylelayout, 2);
		waitFor(() -> shown(g) == 4);
		assertEquals("中式", text(g, R.id.style_name));
		pick(g, R.id.houselayout, 3);
		waitFor(() -> shown(g) == 1);
		assertEquals("二居", text(g, R.id.housetype));
	}

	@Test
	public void hotTabShowsItsOwnPageAndARecreatedGalleryLoadsPictures() throws Exception {
		WallterPicActivity g = gallery();
		click(g, R.id.hot);
		ViewPager pager = (ViewPager) g.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		View hot = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
		// 31 children means the hot page's 30 pictures plus its empty TextView.
		waitFor(() -> ((StaggeredGridView) hot.findViewById(R.id.staggeredGridView1)).getChildCount() == 31);
		CompletableFuture<Void> recreated = new CompletableFuture<Void>();
		// This listens on a free loopback port with a backlog of 50. Each accepted connection is
		// served only after the recreated future completes, by a task on the common pool.
		try (ServerSocket late = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// every request waits here until the gallery was recreated; then the server stand-in answers it
			new Thread(() -> {
				try {
					while (true) {
						Socket s = late.accept();
						recreated.thenRunAsync(() -> StubServer.serve(s));
					}
				} catch (IOException closed) {
				}
			}).start();
			System.setProperty("http.proxyPort", String.valueOf(late.getLocalPort()));
			// The activity is set up and then recreated while its requests are still unanswered,
			// so the recreated instance must load its pictures by itself.
			ActivityController<WallterPicActivity> c = Robolectric.buildActivity(WallterPicActivity.class).setup().recreate();
			recreated.complete(null);
			answered(); // the first gallery's page is answered too, after it left its activity
			// Both conditions must hold: 30 pictures shown and the first picture's image drawable
			// loaded.
			waitFor(() -> shown(c.get()) == 30 && ((ImageView) grid(c.get()).getChildAt(1).findViewById(R.id.wallteritem)).getDrawable() != null);
			c.get().findViewById(R.id.refresh).performClick();
			// The refresh button hides while a refresh runs and returns when it ends.
			assertEquals(View.GONE, c.get().findViewById(R.id.refresh).getVisibility());
			waitFor(() -> c.get().findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
			assertEquals(30, shown(c.get()));
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilNoneIsLeft() {
		WallterPicActivity g = gallery();
		TextView loading = (TextView) g.findViewById(R.id.loading);
		// A 5000 px drag reaches the end of the first 30, and the footer text shows while the next
		// page loads.
		drag(grid(g), 5000);
		assertEquals("正在加载更多...", loading.getText().toString());
		assertTrue(loading.isShown());
		waitFor(() -> shown(g) == 40);
		drag(grid(g), 5000);
		waitFor(() -> loading.getText().toString().equals("全部加载完成"));
		// A drag back up and down again must show the finished footer without loading anything, so
		// the count stays at 40.
		drag(grid(g), -100);
		drag(grid(g), 200);
		assertTrue(loading.isShown());
		assertEquals(40, shown(g));
	}

	static int pictures(BrowsBigpicFragmentPager v) {
		// The count comes from the pager's adapter, so pages not yet created still count.
		return ((ViewPager) v.findViewById(R.id.pager)).getAdapter().getCount();
	}

	static void swipeTo(BrowsBigpicFragmentPager v, int picture) {
		((ViewPager) v.findViewById(R.id.pager)).setCurrentItem(picture);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean picturesShown(BrowsBigpicFragmentPager v) {
		// Only the pages attached as pager children are checked. With no children the method
		// returns true.
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((ImageView) pager.getChildAt(i).findViewById(R.id.img)).getDrawable() == null) {
				return false;
			}
		}
		return true;
	}

	static int comments(CommmentActivity c) {
		ListView list = ((PullToRefreshListView) c.findViewById(R.id.mpulltolistview)).getRefreshableView();
		// Header and footer views of the pull-to-refresh list are not comments.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static CommmentActivity openComments(BrowsBigpicFragmentPager v) {
		click(v, R.id.iv_comment);
		CommmentActivity c = openNext(v);
		// The clock is advanced 400 ms first so that the refresh can begin before the wait for it
		// to end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		waitFor(() -> !((PullToRefreshListView) c.findViewById(R.id.mpulltolistview)).isRefreshing());
		return c;
	}

	/** Sends the comment; the app asks for the login first, which is made with the seed account. */
	static void sendWithLogin(CommmentActivity c, String comment) {
		((EditText) c.findViewById(R.id.commentcontent)).setText(comment);
		click(c, R.id.submit);
		// Submitting while logged out must open the login activity.
		To8toLoginActivity login = openNext(c);
		((EditText) login.findViewById(R.id.item_et_zh)).setText("test01");
		((EditText) login.findViewById(R.id.item_et_mm)).setText("123456");
		click(login, R.id.btn_qd);
		waitFor(login::isFinishing);
		// The login result is passed back to the comment screen, which then sends the comment.
		shadowOf(c).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	@Test
	public void viewerSwipesCollectsSavesAndOpensTheAppointmentPage() throws Exception {
		// Saving needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallterPicActivity g = gallery();
		BrowsBigpicFragmentPager v = openPicture(g, 1);
		assertEquals("第1张/本套共2张", text(v, R.id.tv_message));
		assertEquals("收藏", text(v, R.id.shoucangtext));
		swipeTo(v, 2);
		assertEquals("第2张/本套共2张", text(v, R.id.tv_message));
		click(v, R.id.iv_collect);
		assertEquals("已收藏", text(v, R.id.shoucangtext));
		waitFor(() -> picturesShown(v));
		click(v, R.id.btn_save);
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		// The last broadcast sent must be the media scanner request for the saved file.
		Intent scan = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// The saved copy must match the server's picture byte for byte. Its data directory comes
		// from the stub.data property, or stubs/server/data when that is unset.
		assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stub.data", "stubs/server/data"), "g_c.png").toPath()),
				Files.readAllBytes(new File(Confing.savepic, "3002_2_t.png").toPath()));
		click(v, R.id.iv_yuyue);
		PublicSendWebActivity page = openNext(v);
		assertEquals("http://www.decor-gallery.example/mobileapp/freeapply.php?sourceid=29&s_sourceid=2",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		click(v, R.id.btn_back);
		// Reopening the same picture from the grid must still show it as collected.
		assertEquals("已收藏", text(openPicture(g, 1), R.id.shoucangtext));
	}

	@Test
	public void lastPictureLoadsTheGallerysNextPage() {
		WallterPicActivity g = gallery();
		BrowsBigpicFragmentPager v = openPicture(g, 29);
		int first = pictures(v);
		// Reaching the last picture of the pager must load the gallery's next page into it.
		swipeTo(v, first - 1);
		waitFor(() -> pictures(v) > first);
		assertEquals(first + 19, pictures(v)); // the last ten of the 40 bathroom sets
		swipeTo(v, first);
		// The page just after the old last one starts a new set.
		assertEquals("第1张/本套共1张", text(v, R.id.tv_message));
	}

	@Test
	public void filteredGallerysLastPictureLoadsNoOtherPicturesAndASetWithoutCountOpensComments() {
		WallterPicActivity g = gallery();
		pick(g, R.id.stylelayout, 2);
		waitFor(() -> shown(g) == 4);
		BrowsBigpicFragmentPager v = openPicture(g, 3);
		int all = pictures(v);
		swipeTo(v, all - 1);
		// Once the loading dialog closes, the filtered gallery's pager must not have grown.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(all, pictures(v));
		To8toApplication.getInstance().xiaoguotus.get(3).setCommentnum(null); // as a set sent without its count
		click(v, R.id.iv_comment);
		// A missing count must reach the comment screen as 0, not as the -1 default.
		assertEquals(0, shadowOf(v).getNextStartedActivity().getIntExtra("commentnumber", -1));
	}

	@Test
	public void commentIsPostedAfterLoginAndCountedInTheViewer() throws Exception {
		WallterPicActivity g = gallery();
		BrowsBigpicFragmentPager v = openPicture(g, 0);
		// The viewer shows this set's comment count, and the comment list below must agree with
		// it.
		assertEquals("2", text(v, R.id.commentnumber));
		CommmentActivity c = openComments(v);
		assertEquals(2, comments(c));
		sendWithLogin(c, "地砖很好看");
		waitFor(() -> comments(c) == 3);
		assertEquals("101", Store.comments.get(0).getString("uid"));
		ListView list = ((PullToRefreshListView) c.findViewById(R.id.mpulltolistview)).getRefreshableView();
		// The row after the headers holds the new comment.
		assertEquals("地砖很好看", ((Comment) list.getItemAtPosition(list.getHeaderViewsCount())).getContent());
		click(c, R.id.btn_left);
		// The comment screen's result is fed back to the viewer, which must raise its count to 3.
		shadowOf(v).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("3", text(v, R.id.commentnumber));
	}

	@Test
	public void emptyCommentIsRefusedAndNoCommentsAreSaid() {
		WallterPicActivity g = gallery();
		CommmentActivity c = openComments(openPicture(g, 1));
		// The picture at item 1 has no comments, so the empty-list message is shown.
		assertTrue(c.findViewById(R.id.nocommentinfo).isShown());
		int stored = Store.comments.size();
		// A blank comment goes through the login first and is then refused, and the server's store
		// must not grow.
		sendWithLogin(c, " ");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, Store.comments.size());
	}

	/** 我的 → 我的收藏. */
	static ShoucangActivitys favourites() {
		click(main, R.id.usercenter_layout);
		tapText(main.getLocalActivityManager().getCurrentActivity(), "我的收藏");
		// The same main is reused, so the favourite collected in that instance's gallery is listed
		// here.
		return openNext(main);
	}

	@Test
	public void commentPostedOnAFavouriteIsCountedWhenItIsOpenedAgain() {
		click(openPicture(gallery(), 0), R.id.iv_collect);
		ShoucangActivitys f = favourites();
		BrowsBigpicFragmentPager v = openPicture(f, 0);
		CommmentActivity c = openComments(v);
		// The favourite passes the count of 2 it was saved with.
		assertEquals(2, c.getIntent().getIntExtra("commentnumber", 0));
		sendWithLogin(c, "地砖很好看");
		waitFor(() -> comments(c) == 3);
		click(c, R.id.btn_left);
		// Each result is passed back in turn, comments to viewer and viewer to favourites, before
		// the favourites screen is left.
		shadowOf(v).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		click(v, R.id.btn_back);
		shadowOf(f).receiveResult(v.getIntent(), shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		click(f, R.id.btn_left);
		v = openPicture(favourites(), 0);
		click(v, R.id.iv_comment);
		// After reopening, the favourite must pass the new count of 3 to the comment screen.
		assertEquals(3, shadowOf(v).getNextStartedActivity().getIntExtra("commentnumber", 0));
	}

	@Test
	public void aCommentTheServerRefusesClosesTheProgressAndSaysSo() {
		CommmentActivity c = openComments(openPicture(gallery(), 0));
		// Setting the uid skips the login, so the request goes out with an account the server
		// refuses.
		To8toApplication.uid = "103"; // a login kept for an account the server no longer has
		((EditText) c.findViewById(R.id.commentcontent)).setText("地砖很好看");
		click(c, R.id.submit);
		// The progress dialog must close after the refusal, and the list must keep its 2 comments.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, comments(c));
	}

	@Test
	public void favouritesAreListedOpenedAndDeletedByLongPress() {
		WallterPicActivity g = gallery();
		// Items 0 and 2 are collected, so the favourites list holds two sets.
		for (int item : new int[] { 0, 2 }) {
			BrowsBigpicFragmentPager v = openPicture(g, item);
			click(v, R.id.iv_collect);
			click(v, R.id.btn_back);
		}
		click(main, R.id.usercenter_layout);
		tapText(main.getLocalActivityManager().getCurrentActivity(), "我的收藏");
		ShoucangActivitys f = openNext(main);
		assertEquals(2, shown(f));
		BrowsBigpicFragmentPager v = openPicture(f, 1);
		assertEquals("第1张/本套共3张", text(v, R.id.tv_message));
		// This set has no count to show, so the label shows the word in place of a number.
		assertEquals("评论", text(v, R.id.commentnumber));
		int n = pictures(v);
		swipeTo(v, n - 1);
		assertEquals("第3张/本套共3张", text(v, R.id.tv_message));
		// After a second of idling on the last picture, the favourites viewer must not have loaded
		// more pictures.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(n, pictures(v));
		View item = grid(f).getChildAt(1);
		long t = SystemClock.uptimeMillis();
		// A hand-made long press: after the down event the clock runs 1 s so the long-press
		// timeout fires, and the up event then must not open the item.
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(f).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除此收藏？", shadowOf(dialog).getMessage());
		// Confirming with the positive button deletes the pressed favourite.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown(f));
		click(f, R.id.btn_left);
		// Reopening the list shows whether the deletion was stored and not only removed from the
		// screen.
		tapText(main.getLocalActivityManager().getCurrentActivity(), "我的收藏");
		assertEquals(1, shown(openNext(main)));
	}

}
