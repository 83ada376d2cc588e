package cn.brivevan.outside.listener;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

/**
 * 引导页圆点：点选第几个圆点，ViewPager就翻到第几页
 *
 */
public class RadioCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

	private ViewPager viewPager;

	public RadioCheckedChangeListener(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The child index of the checked button. It is -1 when that view is not a direct child of
		// the group.
		int index = group.indexOfChild(group.findViewById(checkedId));
		// Skipping the current page breaks the loop with RadioPageChangeListener, which checks a
		// dot after every page change.
		if (index >= 0 && index != viewPager.getCurrentItem()) {
			viewPager.setCurrentItem(index);
		}
	}
}
