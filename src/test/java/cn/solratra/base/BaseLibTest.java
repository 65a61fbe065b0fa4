/*
 * Robolectric tests of the base library: the launch screen's logged fetch and its install of a
 * finished download, HttpManager's GET, and NetManager's classification of network types.
 */
package cn.solratra.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Message;

import cn.solratra.base.net.DownloadTask;
import cn.solratra.base.net.HttpManager;
import cn.solratra.base.net.NetManager;
import cn.solratra.update.server.UpdateServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseLibTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The cast holds only while the test manifest names ApplicationAppContext as the application.
	 */
	private final ApplicationAppContext app = (ApplicationAppContext) RuntimeEnvironment.getApplication();

	@Test
	public void testScreenOpensAndLogsItsFetchAndInstallsAFinishedDownload() {
		// Setting up the screen runs its fetch, whose result it logs under the tag "test".
		AndroidWap3BaseLibActivity screen = Robolectric.buildActivity(AndroidWap3BaseLibActivity.class).setup().get();
		// the download host can't be reached from here: the fetch gives null
		assertEquals("null", ShadowLog.getLogsForTag("test").get(0).msg);
		DownloadTask task = new DownloadTask("http://appstore.example/18.apk", folder.getRoot().getPath(), "18.apk");
		// Message 3 handed to the DownloadHandler makes the screen start an activity whose data is
		// the task's saved file.
		new DownloadHandler(screen, task).handleMessage(Message.obtain(null, 3));
		assertEquals(Uri.fromFile(new File(folder.getRoot(), "18.apk")), shadowOf(screen).getNextStartedActivity().getData());
	}

	@Test
	public void doGetRefusesAnEmptyAddressAndFetchesAPage() throws Exception {
		// An empty address must throw IllegalArgumentException before any request is made.
		try {
			HttpManager.doGet("", app);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		Files.write(folder.newFile("page.html").toPath(), "<p>hello</p>".getBytes("UTF-8"));
		// UpdateServer serves the files of the temporary folder, so page.html written above is
		// fetched back byte for byte.
		UpdateServer server = new UpdateServer(folder.getRoot());
		assertEquals("<p>hello</p>", HttpManager.doGet(server.getAddress() + "/page.html", app));
		server.stop();
	}

	/**
	 * Builds a connected NetworkInfo and sets its type name by reflection, since the shadow offers
	 * no setter for it.
	 */
	private static NetworkInfo network(int type, String typeName, String extraInfo) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf(info).setExtraInfo(extraInfo);
		return info;
	}

	@Test
	public void networkTypeTellsWifiCmnetWithOrWithoutApnAndNone() {
		shadowOf(app.getConnectivityManager()).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", null));
		assertEquals(NetManager.NET_CONNECTION_WIFI, NetManager.getNetworkType(app));
		// A mobile network counts as CMNET whether its APN is "cmnet" or absent.
		shadowOf(app.getConnectivityManager()).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "mobile", "cmnet"));
		assertEquals(NetManager.NET_CONNECTION_CMNET, NetManager.getNetworkType(app));
		shadowOf(app.getConnectivityManager()).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "mobile", null));
		assertEquals(NetManager.NET_CONNECTION_CMNET, NetManager.getNetworkType(app));
		shadowOf(app.getConnectivityManager()).setActiveNetworkInfo(null);
		// With no active network the type is invalid.
		assertEquals(NetManager.NET_CONNECTION_INVALID, NetManager.getNetworkType(app));
	}
}
