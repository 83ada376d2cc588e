/*
 * Stand-in for SegmentedRadioGroup (com.makeramen.segmented.SegmentedRadioGroup), written from the
 * app's callers (PatrollAdapter, LocationExecute): a RadioGroup inflated from XML whose buttons are the
 * segments.
 */
package com.makeramen.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Unlike the library, this stub gives the segments no styled backgrounds.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
