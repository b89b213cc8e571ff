/*
 * Holds the application name and a text-line array whose first entry copies that name at class
 * load.
 */
package unnamed;

public final class AppInfo {
    
	public static String appName = "Video Uploader";
	public static final String[]aboutLines = new String[]{
		appName,
		"Vendor 2010",
		"","For more details,license and",
		"copyright information visit",
		"http://vendor.example/apps/uploader",
		"","","%V"
	};

	protected AppInfo() {}
}
