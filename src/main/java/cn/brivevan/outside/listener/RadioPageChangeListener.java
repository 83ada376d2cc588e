package cn.brivevan.outside.listener;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 引导页翻页：翻到第几页，就选中RadioGroup中第几个圆点
 *
 */
public class RadioPageChangeListener implements ViewPager.OnPageChangeListener {

	private RadioGroup radioGroup;

	public RadioPageChangeListener(RadioGroup radioGroup) {
		this.radioGroup = radioGroup;
	}

	@Override
	public void onPageSelected(int position) {
		// Pages past the last dot leave the checked dot as it is. Every child must be a
		// RadioButton.
		if (position < radioGroup.getChildCount()) {
			((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
