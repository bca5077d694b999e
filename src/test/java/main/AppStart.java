/*
 * Launches the app from MainActivity with the guide flag set, walks through the guide if
 * MainActivity starts it, then waits for the market list and records each screen. show lays the
 * window's decor view out at 720×1280 pixels, prints every visible non-empty text depth first, and
 * saves the drawn bitmap as a PNG; the output path is relative, so a target directory must exist
 * in the working directory.
 */
package main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import commons.PreferencesData;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import support.AppTestBase;
import xlk.market.R;

/** The start: launches the app as its host would, prints what is on screen and writes target/screen-*.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-w360dp-h640dp")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		PreferencesData.setGuide(app, true);
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// When MainActivity starts something other than the guide, next is passed on to
		// MainActivity as it is.
		if (next != null && GuidePage.class.getName().equals(next.getComponent().getClassName())) {
			GuidePage guide = Robolectric.buildActivity(GuidePage.class, next).setup().get();
			show(guide, "1-guide");
			ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
			// The pager keeps neighbouring pages as children, so the enter button is found by its
			// visibility rather than by index.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View enter = pager.getChildAt(i).findViewById(R.id.enter);
				if (enter.getVisibility() == View.VISIBLE)
					enter.performClick();
			}
			next = shadowOf(guide).getNextStartedActivity();
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Waits until the list holds more than two entries before capturing the screen.
		waitFor(() -> ((ListView) main.findViewById(R.id.list_view_market)).getCount() > 2);
		show(main, "2-main");
	}

	private void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Measures exactly 720×1280 so the layout matches the bitmap drawn below.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void printTexts(View view) {
		// A view that is not visible ends the walk for its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
