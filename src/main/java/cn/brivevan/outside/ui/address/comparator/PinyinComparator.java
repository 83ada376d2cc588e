package cn.brivevan.outside.ui.address.comparator;

import java.util.Comparator;

import cn.brivevan.outside.ui.address.bean.SortModel;

/**
 * Orders the A–Z lists by sort letter, with "#" (and a row without a letter) after Z.
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		return letter(o1).compareTo(letter(o2));
	}

	/**
	 * "#" sorts before the letters in ASCII, so it is mapped past "Z".
	 */
	private String letter(SortModel model) {
		String letter = model.getSortLetters();
		if (letter == null || letter.equals("#")) {
			return "\uffff";
		}
		return letter;
	}
}
