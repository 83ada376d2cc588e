/*
 * Holds the push service permission name as a string constant.
 */
package cn.brivevan.outside.ui;

public final class Manifest {

	public static final class permission {

		public static final String GetuiService = "getui.permission.GetuiService";
	}
}
