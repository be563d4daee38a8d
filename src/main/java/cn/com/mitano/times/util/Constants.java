/*
 * Mutable static settings shared across the app. AppTestBase reassigns the path fields before each
 * test, so the code reads them at use time rather than copying them.
 */
package cn.com.mitano.times.util;

/**
 * Static settings. LogoActivity prefixes DATAPATH with the data folder and BASEPATH with the
 * external storage root; callers append file names, so folders end in '/'. Every address is built
 * on SERVER, the news server, set by the system property "times.server".
 */
public class Constants {

	/**
	 * Read once when the class loads. The default points at a local port, and AppTestBase starts
	 * its news server on that same port.
	 */
	public static String SERVER = System.getProperty("times.server", "http://127.0.0.1:8765/");

	public static String DATAPATH = "/data/cn.com.mitano.times/";
	public static String BASEPATH = "/mitano/times/";
	/**
	 * An absolute path, used as it stands, unlike DATAPATH and BASEPATH, which receive a prefix.
	 */
	public static String PHONE_BASEPATH = "/data/data/cn.com.mitano.times/pic/";

	/**
	 * Both start at 0 and are not set anywhere in this class.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	/** Bytes the temp folder may hold before tempFolderAnalyze trims it. */
	public static long TEMP_FOLDER_SIZE = 40L * 1024 * 1024;
	/** Appended to a picture's name when it is saved. */
	public static String FILENAME_END = ".cache";
	/** SharedPreferences holding the Weibo user. */
	public static String SPNAME = "weibo";

	/**
	 * These addresses are computed from SERVER when the class loads, so assigning SERVER later
	 * leaves all of them unchanged.
	 */
	public static String JSON_URL_pre = SERVER + "json/";

	public static String YAOWEN = SERVER + "yaowen.xml";
	public static String RENSHI = SERVER + "renshi.xml";
	public static String WAIJIAO = SERVER + "waijiao.xml";
	public static String GUANDIAN = SERVER + "guandian.xml";
	public static String SHEHUI = SERVER + "shehui.xml";
	public static String PAIHANG = SERVER + "paihang.xml";
	public static String TUPIAN = SERVER + "tupian.xml";
}
