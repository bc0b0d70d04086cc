/*
 * Opens cases in a landscape viewer and checks the room it shows: tapping parts, picking products,
 * colours and wallpapers from the right-hand menu, rotating and resetting, buying, saving, booking
 * an appointment, and the failures when the cache or the server has no case data. openCase starts
 * the main window and the download service, taps a list row, builds the activity that was asked
 * for, then waits until the content fragment exists. A change to a part is detected by sampling
 * one pixel of its bitmap and waiting until it differs.
 */
package com.lorvelia.weishengjianzhuangxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.bean.ColorGroup;
import com.lorvelia.weishengjianzhuangxiu.bean.Factory;
import com.lorvelia.weishengjianzhuangxiu.bean.Menue;
import com.lorvelia.weishengjianzhuangxiu.utile.AESUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.lorvelia.weishengjianzhuangxiu.views.ScaleMoveImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The case viewer on a landscape phone, as the app is held. Rows 1 and 2 of the case list: 1001 (new format), 1002 (old). */
@Config(qualifiers = "land")
public class CaseViewerTest extends AppTest {

	/** Taps row n of the case list with the download service running and waits for the room. */
	static ShowCaseActivity openCase(int row) {
		MainActivity main = StartTest.start();
		startDownService();
		// Only the position matters here, so no row view is passed.
		StartTest.caseList(main).performItemClick(null, row, row);
		return shown(openNext(main));
	}

	static ShowCaseActivity shown(ShowCaseActivity show) {
		// The room is ready once a fragment sits in contenter; one more idle lets it finish its
		// layout.
		waitFor(() -> show.getSupportFragmentManager().findFragmentById(R.id.contenter) != null);
		shadowOf(Looper.getMainLooper()).idle();
		return show;
	}

	/** The picture of the room's part at layer i (new cases hold it in a LinearLayout). */
	static ImageView part(ShowCaseActivity show, int i) {
		// oldcasecontainer holds one child per layer; that child's first child is either the
		// picture or, in new cases, a LinearLayout around it.
		View layer = ((ViewGroup) ((ViewGroup) show.findViewById(R.id.oldcasecontainer)).getChildAt(i)).getChildAt(0);
		return (ImageView) (layer instanceof ViewGroup ? ((ViewGroup) layer).getChildAt(0) : layer);
	}

	static int pixel(ImageView v, float fx, float fy) {
		// fx and fy are fractions of the bitmap's size: 0.5 and 0.3 on a 400 by 600 bitmap read
		// pixel (200, 180). The drawable must be a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
	}

	/** A finger down and up at fractions fx, fy of the view, through the window. */
	static void tap(ShowCaseActivity show, View v, float fx, float fy) {
		int[] at = new int[2];
		// Screen coordinates are used because the events go through the activity's window, which
		// finds the touched view as a real tap would.
		v.getLocationOnScreen(at);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + v.getWidth() * fx, at[1] + v.getHeight() * fy, 0);
			show.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ExpandableListView menu(ShowCaseActivity show) {
		return (ExpandableListView) show.findViewById(R.id.expandableListView);
	}

	/** Opens group 0 of the right menu and picks its child n; waits until the part's picture is drawn. */
	static void choose(ShowCaseActivity show, int child, ImageView changed) {
		// Once group 0 is expanded its header takes flat position 0, so child n is clicked at
		// position n + 1.
		menu(show).expandGroup(0);
		int before = pixel(changed, 0.5f, 0.3f);
		menu(show).performItemClick(null, child + 1, child + 1);
		waitFor(() -> pixel(changed, 0.5f, 0.3f) != before);
	}

	/** Taps 购买 and waits until the product's shops are listed. */
	static BuyActivity buy(ShowCaseActivity show, int shops) {
		click(show, R.id.buy);
		BuyActivity buy = openNext(show);
		// The shops arrive by request, so the expected count is waited for.
		waitFor(() -> ((ListView) buy.findViewById(R.id.shoplist)).getAdapter().getCount() == shops);
		return buy;
	}

	@Test
	public void newCaseSwapsProductColourAndWallpaper() {
		ShowCaseActivity show = openCase(1);
		assertTrue(show.getSupportFragmentManager().findFragmentById(R.id.contenter) instanceof NewCaseShowFragment);
		assertTrue(new File(To8toApplication.file, "wall.png").exists());
		assertEquals(View.GONE, show.findViewById(R.id.call).getVisibility());
		// In case 1001, layer 1 is the wallpaper and layer 2 the tub; with no tel extra the call
		// button stays hidden.
		ImageView wall = part(show, 1), tub = part(show, 2);

		// Tapping the tub puts its maker in group 0 of the menu.
		tap(show, tub, 0.5f, 0.5f);
		assertEquals("科勒", ((Factory) menu(show).getExpandableListAdapter().getGroup(0)).getFactory_name());
		int width = tub.getWidth();
		choose(show, 1, tub);
		// Swapping the tub's product keeps its width.
		assertEquals(width, tub.getWidth());

		tap(show, wall, 0.2f, 0.2f);
		// After the wall tap, position 0 is clicked so that group 0 is a colour group, whose child
		// 0 is then chosen.
		menu(show).performItemClick(null, 0, 0);
		assertEquals("暖色系", ((ColorGroup) menu(show).getExpandableListAdapter().getGroup(0)).getColorgroupname());
		choose(show, 0, wall);

		tap(show, part(show, 0), 0.2f, 0.6f);
		click(show, R.id.mainmenue);
		ListView parts = (ListView) show.findViewById(R.id.partlist);
		// The part list offers three parts; picking part 0 switches the menu to the wallpaper's
		// maker.
		assertEquals(3, parts.getAdapter().getCount());
		parts.performItemClick(null, 0, 0);
		assertEquals("立邦", ((Factory) menu(show).getExpandableListAdapter().getGroup(0)).getFactory_name());
		choose(show, 1, wall);
	}

	@Test
	public void rotateTurnsTheRoomAndBackAndResetRestoresTheParts() {
		ShowCaseActivity show = openCase(1);
		ImageView tub = part(show, 2);
		// Position, width and a centre pixel are kept to compare after turning and resetting.
		int left = tub.getLeft(), width = tub.getWidth(), seed = pixel(tub, 0.5f, 0.5f);
		click(show, R.id.roate);
		// Rotating mirrors the room: in a parent 1000 wide, a tub at left 300 and width 200 moves
		// to left 1000 − 300 − 200 = 500; a second turn brings it back.
		assertEquals(((View) tub.getParent()).getWidth() - left - width, tub.getLeft());
		click(show, R.id.roate);
		assertEquals(left, tub.getLeft());

		tap(show, tub, 0.5f, 0.5f);
		choose(show, 1, tub);
		click(show, R.id.resetxy);
		// resetxy restores the part's first product, which the centre pixel matches again.
		waitFor(() -> pixel(tub, 0.5f, 0.5f) == seed);

		// a part moved 100 room points right goes back there, at the room's display scale; loading unturned keeps its side
		ScaleMoveImageView moved = (ScaleMoveImageView) tub;
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tub.getLayoutParams();
		int margin = p.leftMargin;
		moved.box.setMovedpointx(520);
		moved.box.setMovedpointy(600);
		moved.movetoSaveLocation();
		// The left margin must grow by 100 × pscale, within one pixel of rounding: pscale 0.8
		// gives 80.
		assertEquals(100 * ((NewCaseShowFragment) show.getSupportFragmentManager().findFragmentById(R.id.contenter)).pscale, p.leftMargin - margin, 1);
		moved.position = 1;
		moved.computeAreaxy(false);
		// computeAreaxy(false) must leave the position set just before unchanged.
		assertEquals(1, moved.position);
	}

	@Test
	public void outOfStockProductOrWallpaperHidesBuy() {
		ShowCaseActivity show = openCase(1);
		ImageView wall = part(show, 1);
		tap(show, part(show, 2), 0.5f, 0.5f);
		assertEquals(View.VISIBLE, show.findViewById(R.id.buy).getVisibility());
		((NewCaseShowFragment) show.getSupportFragmentManager().findFragmentById(R.id.contenter)).ChangeProduct("b2", "m22", "vr/goods/tub_b.png", "", 0);
		assertEquals(View.GONE, show.findViewById(R.id.buy).getVisibility());

		tap(show, wall, 0.2f, 0.2f);
		assertEquals(View.VISIBLE, show.findViewById(R.id.buy).getVisibility());
		click(show, R.id.mainmenue);
		((ListView) show.findViewById(R.id.partlist)).performItemClick(null, 0, 0);
		choose(show, 1, wall); // 立邦 m12: none in stock
		assertEquals(View.GONE, show.findViewById(R.id.buy).getVisibility());
	}

	@Test
	public void aCaseOpenedAgainAfterItsViewerClosedShows() {
		MainActivity main = StartTest.start();
		startDownService();
		StartTest.caseList(main).performItemClick(null, 1, 1);
		ActivityController<ShowCaseActivity> first = Robolectric.buildActivity(ShowCaseActivity.class,
				shadowOf((android.app.Activity) main).getNextStartedActivity()).setup();
		shown(first.get());
		// The first viewer is fully destroyed before the same case is opened again, and the second
		// must still reach its room.
		first.pause().stop().destroy(); // its receiver must not build the room in the closed viewer
		StartTest.caseList(main).performItemClick(null, 1, 1);
		shown(openNext(main));
	}

	/** Opens case 1001 as the download centre does (from its cache file). */
	static ShowCaseActivity openCached() {
		// These extras are what the download centre sends, so the viewer reads the case from its
		// cache file.
		Intent intent = new Intent(app(), ShowCaseActivity.class).putExtra("type", "1").putExtra("isnew", "1").putExtra("vrid", "1001").putExtra("from", 0);
		return Robolectric.buildActivity(ShowCaseActivity.class, intent).setup().get();
	}

	@Test
	public void cacheWithoutCaseDataOrNoAnswerSaysSoAndCloses() throws Exception {
		StartTest.start();
		startDownService();
		File ini = new File(Utils.getDiskCacheDir(app()), "1001.ini");
		// A cache file with status 0 and a padded msg, written and then encrypted with
		// FastEncrypt, gives the viewer no case data.
		Files.write(ini.toPath(), ("{\"status\":0,\"msg\":\"" + " ".repeat(250) + "\"}").getBytes(StandardCharsets.UTF_8));
		AESUtils.FastEncrypt(ini);
		ShowCaseActivity show = openCached();
		waitFor(show::isFinishing);
		assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
		ProgressBar bar = (ProgressBar) show.findViewById(R.id.loadprogress);
		// The pictures still finish loading after the viewer gave up, and no room is built.
		waitFor(() -> bar.getMax() > 0 && bar.getProgress() == bar.getMax()); // the pictures came in: no room is built

		ini.delete();
		ShadowToast.reset();
		System.setProperty("http.proxyPort", "1"); // no answer
		ShowCaseActivity again = openCached();
		waitFor(again::isFinishing);
		assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedRoomGoneFromTheServerSaysSoAndCloses() {
		// A logged-in user asks for saved room 1002 (type 2, isnew 0), which the server does not
		// hold.
		To8toApplication.uid = "101";
		Intent intent = new Intent(app(), ShowCaseActivity.class).putExtra("type", "2").putExtra("isnew", "0").putExtra("vrid", "1002");
		ShowCaseActivity show = Robolectric.buildActivity(ShowCaseActivity.class, intent).setup().get();
		waitFor(show::isFinishing);
		assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cachedCaseReadsChineseAcrossItsReadBuffer() throws Exception {
		openCase(1).onBackPressed();
		File ini = new File(Utils.getDiskCacheDir(app()), "1001.ini");
		// FastEncrypt turns the stored cache file back into readable JSON, and the same call after
		// the rewrite encrypts it again.
		AESUtils.FastEncrypt(ini);
		String json = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
		int at = json.substring(0, json.indexOf("科勒")).getBytes(StandardCharsets.UTF_8).length;
		// 科 starts at the last byte of a 1024-byte read
		Files.write(ini.toPath(), ("{" + " ".repeat(Math.floorMod(1023 - at, 1024)) + json.substring(1)).getBytes(StandardCharsets.UTF_8));
		AESUtils.FastEncrypt(ini);
		ShowCaseActivity show = shown(openCached());
		tap(show, part(show, 2), 0.5f, 0.5f);
		assertEquals("科勒", ((Factory) menu(show).getExpandableListAdapter().getGroup(0)).getFactory_name());
	}

	@Test
	public void callButtonShowsOnlyWithATelExtra() {
		MainActivity main = StartTest.start();
		startDownService();
		StartTest.caseList(main).performItemClick(null, 1, 1);
		// The tel extra is added to the intent the main window started; the call button then
		// starts ACTION_CALL with a tel: uri.
		Intent intent = shadowOf(app()).getNextStartedActivity().putExtra("tel", "075526000002");
		ShowCaseActivity show = shown(Robolectric.buildActivity(ShowCaseActivity.class, intent).setup().get());
		click(show, R.id.call);
		Intent call = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:075526000002", call.getDataString());
	}

	@Test
	public void oldCaseSwapsProductAndWallColourAndBuysTheProduct() {
		ShowCaseActivity show = openCase(2);
		assertTrue(show.getSupportFragmentManager().findFragmentById(R.id.contenter) instanceof OldCaseShowFragment);
		// Old cases hide reset, and hide buy until a part is tapped.
		assertEquals(View.GONE, show.findViewById(R.id.resetxy).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.buy).getVisibility());
		ImageView wall = part(show, 0), cab = part(show, 1);
		tap(show, cab, 0.12f, 0.8f);
		assertEquals(View.VISIBLE, show.findViewById(R.id.buy).getVisibility());
		assertTrue(text(buy(show, 1), R.id.proinfo).startsWith("白色浴室柜"));
		assertEquals("浴室柜", ((Menue) menu(show).getExpandableListAdapter().getGroup(0)).getMenuname());
		menu(show).expandGroup(0);
		int before = pixel(cab, 0.2f, 0.8f);
		// Flat position 2 is child 1 of the expanded group 0.
		menu(show).performItemClick(null, 2, 2);
		waitFor(() -> pixel(cab, 0.2f, 0.8f) != before);

		tap(show, wall, 0.5f, 0.2f);
		menu(show).expandGroup(0);
		menu(show).performItemClick(null, 1, 1);
		// In an old case the wall colour is set as a background ColorDrawable, not as a new
		// picture.
		assertEquals(0xFFF5DEB3, ((ColorDrawable) wall.getBackground()).getColor());

		// Buy now names the cabinet picked above.
		assertTrue(text(buy(show, 1), R.id.proinfo).startsWith("胡桃木浴室柜"));

		click(show, R.id.mainmenue);
		ListView parts = (ListView) show.findViewById(R.id.partlist);
		parts.performItemClick(null, 0, 0);
		// Picking part 0 and then part 1 brings the cabinet's menu back.
		parts.performItemClick(null, 1, 1);
		assertEquals("浴室柜", ((Menue) menu(show).getExpandableListAdapter().getGroup(0)).getMenuname());
	}

	@Test
	public void saveLogsInFirstThenPostsTheChangedRoom() throws Exception {
		ShowCaseActivity show = openCase(1);
		ImageView tub = part(show, 2);
		tap(show, tub, 0.5f, 0.5f);
		choose(show, 1, tub);
		click(show, R.id.savenative);
		// savenative while logged out asks for login with a result; after logging in as test01 and
		// passing that result back, the changed room is posted.
		Intent asked = shadowOf(show).peekNextStartedActivityForResult().intent;
		To8toLoginActivity login = openNext(show);
		((EditText) login.findViewById(R.id.item_et_zh)).setText("test01");
		((EditText) login.findViewById(R.id.item_et_mm)).setText("123456");
		click(login, R.id.btn_qd);
		waitFor(login::isFinishing);
		shadowOf(show).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitFor(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject room = Store.rooms.get(0);
		assertEquals("101", room.getString("uid"));
		assertEquals("1001", room.getString("hid"));
		// Box 2's image records the tub picked earlier.
		assertEquals("vr/goods/tub_b.png", room.getJSONObject("extra").getJSONArray("boxs").getJSONObject(2).getString("box_img"));
	}

	@Test
	public void appointmentRefusesBadPhoneAndEmptyAddressThenIsPosted() throws Exception {
		ShowCaseActivity show = openCase(1);
		tap(show, part(show, 0), 0.2f, 0.6f);
		click(show, R.id.yuyue);
		YuYueActivity yuyue = openNext(show);
		EditText phone = (EditText) yuyue.findViewById(R.id.phonenumber), address = (EditText) yuyue.findViewById(R.id.cityaddress);
		// Eleven digits are not enough: this number is refused while 13800138000 passes, and an
		// empty address is refused next.
		phone.setText("12345678901");
		click(yuyue, R.id.send);
		assertEquals("请输入您的电话", ShadowToast.getTextOfLatestToast());
		phone.setText("13800138000");
		click(yuyue, R.id.send);
		assertEquals("请输入您的城市与小区名", ShadowToast.getTextOfLatestToast());
		address.setText("深圳 南山花园");
		click(yuyue, R.id.send);
		waitFor(() -> "您已申请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13800138000", Store.applications.get(0).getString("phone"));
		assertEquals("深圳 南山花园", Store.applications.get(0).getString("address"));
	}

	@Test
	public void buyShowsTheProductOfTheTappedPartAndItsShops() {
		ShowCaseActivity show = openCase(1);
		tap(show, part(show, 2), 0.5f, 0.5f);
		assertEquals(View.VISIBLE, show.findViewById(R.id.buy).getVisibility());
		BuyActivity buy = buy(show, 2);
		ListView shops = (ListView) buy.findViewById(R.id.shoplist);
		assertEquals("科勒亚克力浴缸\n1.5米,独立式", ((TextView) buy.findViewById(R.id.proinfo)).getText().toString());
		// Row 1 of the shop list is built directly through getView to read its title.
		View row = shops.getAdapter().getView(1, null, shops);
		assertEquals("科勒网上商城", ((TextView) row.findViewById(R.id.title)).getText().toString());
	}
}
