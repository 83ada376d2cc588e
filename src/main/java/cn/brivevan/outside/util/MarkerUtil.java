/*
 * Maps a zero-based sort index to a map marker drawable: 0 to 4 give icon_mark1 to icon_mark5, and
 * anything else gives icon_mark.
 */
package cn.brivevan.outside.util;

import cn.brivevan.outside.ui.R;

public class MarkerUtil {
	public static int getIcon(int sort){
		// For example, sort 2 becomes 3 and selects icon_mark3; -1 or 5 fall to the default.
		int sicon = sort+1;
		switch (sicon) {
		case 1:
			return R.drawable.icon_mark1;
		case 2:
			return R.drawable.icon_mark2;
		case 3:
			return R.drawable.icon_mark3;
		case 4:
			return R.drawable.icon_mark4;
		case 5:
			return R.drawable.icon_mark5;
		default:
			return R.drawable.icon_mark;
		}
	}
	public static void main(String[] args) {
	}
	
}
