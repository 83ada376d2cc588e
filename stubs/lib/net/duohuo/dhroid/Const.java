// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: the settings
// that CmspApplication writes and the rest of this stand-in reads.
package net.duohuo.dhroid;

public class Const {
	/** Request parameter that carries the page number (pages start at 1). */
	public static String netadapter_page_no = "page";
	/** Request parameter that carries the page size. */
	public static String netadapter_step = "rows";
	public static int netadapter_step_default = 20;
	/** Keys of a list reply: the total row count and the array of rows. */
	public static String response_total = "total";
	public static String response_data = "rows";
	public static String netadapter_json_timeline = "pubdate";
	public static int DATABASE_VERSION = 1;
	public static int net_pool_size = 5;
	/** Retry a request once after a transport error. */
	public static boolean net_error_try = false;
}
