/*
 * Robolectric UI tests of the settings screens reached from the tab that meTab returns:
 * SetActivity's about page, cache clearing and recommended-apps list, and OtherApp's choice
 * between launching an installed app and offering its download. Screens are driven by tapping
 * visible text with tapText, and openNext picks up each activity started. Asynchronous results
 * (toasts, list rows, icons) are polled with waitFor.
 */
package com.lorvelia.weishengjianzhuangxiu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 更多设置 (SetActivity, AboutUsActivity, MoreAppActivity) and the other apps (OtherApp). */
public class SettingsTest extends AppTest {

	@Test
	public void settingsOpenAboutAndRecommendedAppsAndClearTheCache() throws Exception {
		MainActivity main = StartTest.start();
		tapText(meTab(main), "更多设置");
		SetActivity set = openNext(main);
		tapText(set, "关于我们");
		Activity about = openNext(set);
		assertTrue(about instanceof AboutUsActivity);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.title_tv)).getText());
		// the case list's pictures are in the cache folder
		File cache = To8toApplication.file;
		// A non-empty folder is needed so that the later check proves files were removed, not that
		// there were none.
		assertTrue(cache.list().length > 0);
		// After 清除缓存 the folder must hold exactly keep.txt, so the clear deletes the other files
		// but leaves this one.
		new File(cache, "keep.txt").createNewFile();
		tapText(set, "清除缓存");
		// waitFor polls until the toast appears, so the folder is listed only after the clear has
		// reported done.
		waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(new String[] { "keep.txt" }, cache.list());
		tapText(set, "应用推荐");
		MoreAppActivity more = openNext(set);
		ListView list = (ListView) more.findViewById(R.id.listview);
		// The rows come from a network request, so the test waits until all three are laid out
		// before reading row 1.
		waitFor(() -> list.getChildCount() == 3);
		View second = list.getChildAt(1);
		assertEquals("厨房装修", ((TextView) second.findViewById(R.id.tv_title)).getText());
		assertEquals("厨房装修效果图与体验馆", ((TextView) second.findViewById(R.id.tv_js)).getText());
		ImageView icon = (ImageView) second.findViewById(R.id.iv_app_head);
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		assertEquals(32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		// performItemClick with position 1 and id 1 runs the list's click listener as a tap on the
		// second row would, and the activity answers with an ACTION_VIEW intent on that app's
		// download link.
		list.performItemClick(second, 1, 1);
		Intent link = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.company.example/app/chufangzhuangxiu.apk", link.getDataString());
	}

	@Test
	public void recommendedAppsShowTheNetworkToastWhenTheRequestFails() {
		// Built directly rather than through StartTest.start, whose case list needs the network
		// this test turns off.
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		System.setProperty("http.proxyPort", "1"); // no network; the next test's start points it back
		tapText(set, "应用推荐");
		MoreAppActivity more = openNext(set);
		waitFor(() -> "网络不给力，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		// With the request failed, the adapter holds no rows.
		assertEquals(0, ((ListView) more.findViewById(R.id.listview)).getCount());
	}

	@Test
	public void otherAppOpensAnInstalledSiblingOrOffersItsDownload() {
		// Only 客厅装修's package is registered with the shadow package manager. Tapping it therefore
		// launches that app, while 餐厅装修, not installed, gets the download dialog.
		PackageInfo keting = new PackageInfo();
		keting.packageName = "com.lorvelia.ketingzhuangxiu";
		shadowOf(app().getPackageManager()).installPackage(keting);
		MainActivity main = StartTest.start();
		Activity me = meTab(main);
		tapText(me, "更多装修应用");
		OtherApp other = openNext(me);
		tapText(other, "客厅装修");
		Intent started = shadowOf(other).getNextStartedActivity();
		assertEquals("com.lorvelia.ketingzhuangxiu/com.lorvelia.ketingzhuangxiu.MLogoActivity", started.getComponent().flattenToString());
		tapText(other, "餐厅装修");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将要下载餐厅装修", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any work queued by the button's click run before the next
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.company.example/app/cantingzhuangxiu.apk", download.getDataString());
	}
}
