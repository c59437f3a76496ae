import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gl.prjw.gamestrategy.R;
import com.lornerex.gamestrategy.GSMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Starts the app as its launcher would, with the stand-ins of stubs/ on this machine, and prints
 * what the screen shows. A launcher, not a test: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Reset before the others, so no state from an earlier run is carried over.
		StandIns.reset();
		StandIns.push();
		StandIns.installHelper();
		GSMainActivity activity = Robolectric.buildActivity(GSMainActivity.class).setup().get();
		// Lets queued work finish before the screen is read.
		StandIns.idle();
		System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
		for (int id : new int[] {R.id.slid_btn, R.id.back, R.id.right_icon, R.id.downloadBtn, R.id.startBtn, R.id.RetryBtn}) {
			View view = activity.findViewById(id);
			// Only visible buttons are printed. Each id must be a Button, or the cast throws.
			if (view.isShown()) {
				System.out.println("button: " + ((Button) view).getText());
			}
		}
		// The last url handed to the WebView, with its parameters.
		System.out.println("page: " + shadowOf(activity.webView).getLastLoadedUrl());
	}
}
