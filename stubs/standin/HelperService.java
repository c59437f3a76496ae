package standin;

import android.os.IBinder;

import com.qihoo.appstore.zhushouhelper.ZhushouHelperStub;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app store's helper service, the other app that installs silently. A run
 * registers it with Robolectric for the app store's package, as a device would have that app.
 * installForSilent says whether it could take the file: it exists and is not empty.
 */
public class HelperService extends ZhushouHelperStub {
	private final List<String> installed = Collections.synchronizedList(new ArrayList<String>());

	/** The files it took, in order. */
	public List<String> installed() {
		return new ArrayList<String>(installed);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean installForSilent(String path) {
		File file = new File(path);
		if (file.isFile() && file.length() > 0) {
			installed.add(path);
			return true;
		}
		return false;
	}

	@Override
	public boolean download(int type, String url, String packageName, String appName, String iconUrl,
			String versionCode, String extra, boolean silent, boolean autoStart) {
		// the app never asks the helper to download
		return false;
	}
}
