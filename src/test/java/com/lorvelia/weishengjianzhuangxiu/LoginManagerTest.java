/*
 * Robolectric tests of the login store and of resource ids. A login saved as name&headurl&uid is
 * read back by a new LoginManager's initlogin into To8toApplication's static uid, headurl and
 * username, and after removeLogin the next initlogin leaves uid empty.
 */
package com.lorvelia.weishengjianzhuangxiu;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

	@Test
	public void savedLoginComesBackAfterInitAndIsForgottenAfterRemove() {
		LoginManager manager = new LoginManager(RuntimeEnvironment.getApplication());
		manager.saveLogin("小明&http://pic.lorvelia.com/head/7.png&7");
		// Clearing uid first means the checks below pass only if initlogin restored it from
		// storage, through a fresh manager rather than the one that saved it.
		To8toApplication.uid = "";
		new LoginManager(RuntimeEnvironment.getApplication()).initlogin();
		assertEquals("7", To8toApplication.uid);
		assertEquals("http://pic.lorvelia.com/head/7.png", To8toApplication.headurl);
		assertEquals("小明", To8toApplication.username);

		manager.removeLogin();
		To8toApplication.uid = "";
		new LoginManager(RuntimeEnvironment.getApplication()).initlogin();
		assertEquals("", To8toApplication.uid);
	}

	@Test
	public void resourcesResolveAtTheTrackedIds() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// getIdentifier looks each resource up by name, so these checks fail if the R constants
		// and the packaged resources disagree.
		assertEquals(R.layout.logo, res.getIdentifier("logo", "layout", pkg));
		assertEquals(R.color.tabpress, res.getIdentifier("tabpress", "color", pkg));
		assertEquals("全部风格", res.getStringArray(R.array.style_filter_array)[0]);
		assertEquals(6, res.getStringArray(R.array.service).length);
	}
}
