// Stand-in for the app-update service that the settings screens ask (no endpoint for it is known):
// the newest version name is the one a run sets as system property "stub.update.version", else none.
package appupdate;

public class AppUpdateStandIn {
	public static String getLatestVersionName() {
		return System.getProperty("stub.update.version");
	}
}
