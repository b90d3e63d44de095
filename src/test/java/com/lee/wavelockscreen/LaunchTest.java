/*
 * Finds the app's single launcher activity through the package manager, starts it under
 * Robolectric and checks its screen. The window's decor view is measured and laid out at a fixed
 * 480 by 800. The walk over its views and the drawing both rely on that layout. collectTexts
 * gathers the visible, non-empty texts, which must include the open_lockscreen string. The same
 * view is then drawn into a bitmap of that size.
 */
package com.lee.wavelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity as the launcher does, prints the
 * texts on its screen and writes a PNG of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void launcherStartsMainScreen() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// Exactly one activity must answer the launcher intent; it is loaded by class name, so the
		// test does not hard-code which class it is.
		assertEquals(1, found.size());
		Class<? extends Activity> main = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and making it visible.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force the size, so the layout matches the 480 by 800 bitmap drawn below.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("Screen of " + main.getSimpleName() + ": " + texts);
		assertTrue(texts.contains(activity.getString(R.string.open_lockscreen)));

		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, so the file lands under the directory the test runs in.
		File png = new File("target/main-screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Wrote " + png.getAbsolutePath());
	}

	private static void collectTexts(View view, List<String> texts) {
		// An invisible or gone view prunes its whole subtree, so the texts of hidden children are
		// skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// The walk is depth-first in child order, so texts are listed in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
