/*
 * Starts the app in Robolectric with native graphics. It steps MainView through the splash screen
 * it launches, then checks the tabs and waits for the shop content to arrive. Finally it renders
 * the whole window to a PNG. The Host calls run in a fixed order: start, build MainView, take the
 * launched splash, idle, then return the splash's result.
 */
package com.melnevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melnevex.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: MainView, its splash, and the three tabs with the shop's top charts from the
 * stand-in. Run alone it is the README's start command: it prints the screen's texts and writes a
 * screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsOnTheShopWithTheTopCharts() throws Exception {
		Host.start();
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		// The splash must be the activity that MainView started during setup.
		Activity splash = Host.launchStarted(main);
		assertTrue(splash instanceof SplashScreen);
		// Idling 1100 ms must be enough for the splash to finish itself, which the next assertion
		// requires.
		Host.idle(1100);
		assertTrue(splash.isFinishing());
		// Delivers the splash's result back to MainView before the tab checks rely on it.
		Host.returnResult(main, splash);

		assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
		assertEquals(2, main.getTabHost().getCurrentTab());
		final View screen = main.getWindow().getDecorView();
		final List<String> texts = new ArrayList<String>();
		// The charts arrive asynchronously, so the screen's texts are polled until the expected
		// title shows up. The list is refilled on each try, so only the last snapshot is printed.
		Host.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				texts.clear();
				texts.addAll(Host.texts(screen));
				return texts.toString().contains("Travel Today");
			}
		});
		System.out.println("Screen texts: " + texts);

		// Measuring and laying out at exactly 480x800 makes the drawn view match the bitmap's
		// size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the file lands under the build's
		// target folder.
		File png = new File("target/start.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png);
	}
}
