/*
 * Launches the app through AppRun, lays out the first activity it shows at a fixed 480 by 800
 * pixels, draws its decor view into a bitmap, saves that as a PNG under target/ and prints the
 * activity's title with the file path.
 */
package ttt.bestcall.gs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import ttt.htong.gs.LoginActivity;

/**
 * The start (README): the stand-in server, then the manifest's launcher activity as the device
 * runs it; writes a PNG of the screen it shows to target/ and prints that screen's title.
 * Not part of the test run (its name matches no test pattern): mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ActivityController<Main>[] main = new ActivityController[1];
		Activity shown = AppRun.launch(main).get();
		View root = shown.getWindow().getDecorView();
		// Views have no size until they are measured and laid out, so both steps must come before
		// draw or the bitmap stays blank.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + shown.getTitle() + " (" + png.getPath() + ")");
	}
}
