/*
 * Runs the launcher up to the main window, gives the case list's pictures three simulated seconds
 * to load, and prints each case title. It then draws the window into a PNG and prints the tab
 * labels and the current tab tag. Nothing is asserted; the output is for a person to read.
 */
package com.lorvelia.weishengjianzhuangxiu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;

/**
 * The start command (README): the launcher under Robolectric with real tabs, against the server
 * stand-in, until the main window shows its tabs and the case list; saves target/start.png.
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		MainActivity main = StartTest.start();
		ListView list = StartTest.caseList(main);
		// Time for the list's pictures to load before the window is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.jztitle);
			// Rows without a jztitle, such as the list's first child, are skipped.
			if (title != null) {
				System.out.println("case: " + title.getText());
			}
		}
		View window = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; the native graphics mode set on AppTest
		// is what makes draw produce real pixels.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder tabs = new StringBuilder("tabs:");
		// The tab bar is found as the parent of the tyg_layout tab; each tab's last child is read
		// as its label.
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.tyg_layout).getParent();
		for (int i = 0; i < bar.getChildCount(); i++) {
			ViewGroup tab = (ViewGroup) bar.getChildAt(i);
			tabs.append(' ').append(((TextView) tab.getChildAt(tab.getChildCount() - 1)).getText());
		}
		System.out.println(tabs + "; current: " + main.getTabHost().getCurrentTabTag()
				+ "; picture of the window: target/start.png");
	}
}
