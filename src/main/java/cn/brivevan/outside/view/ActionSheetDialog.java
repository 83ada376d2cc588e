package cn.brivevan.outside.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices that rises from the bottom of the screen, with an optional title and a
 * cancel row: new ActionSheetDialog(context).builder(), then the setters and addSheetItem, then
 * show(). Choosing an item closes the sheet before its listener runs.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private LinearLayout lLayoutContent;
	private List<SheetItem> sheetItems = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Must be called before any setter or show(), which use the views and the dialog created here.
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		// The minimum width makes the sheet span the whole screen width.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		lLayoutContent = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Together with MATCH_PARENT width, this pins the sheet to the bottom edge.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		// The title row only becomes visible once a title is set. This affects the first item's
		// top margin in show().
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		// When false, the back key does not close the sheet.
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Items show in the order they are added; which is that position, from 0.
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		// The color must not be null, because show() reads it. The listener may be null, in which
		// case the item only closes the sheet.
		sheetItems.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		// Rebuilds the rows from scratch, so calling show() again does not add them twice.
		lLayoutContent.removeAllViews();
		float density = context.getResources().getDisplayMetrics().density;
		for (int i = 0; i < sheetItems.size(); i++) {
			final int which = i;
			final SheetItem item = sheetItems.get(i);
			TextView textView = new TextView(context);
			textView.setText(item.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.parseColor(item.color.getColor()));
			textView.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density));
			// The gap above each row shows the sheet's grey as a divider.
			params.topMargin = (i == 0 && txtTitle.getVisibility() != View.VISIBLE) ? 0 : 1;
			textView.setLayoutParams(params);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the listener runs, so the listener sees it
					// already closed.
					dialog.dismiss();
					if (item.listener != null) {
						item.listener.onClick(which);
					}
				}
			});
			lLayoutContent.addView(textView);
		}
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue("#037BFF");

		private String color;

		private SheetItemColor(String color) {
			this.color = color;
		}

		public String getColor() {
			return color;
		}
	}

	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener listener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
			this.name = name;
			this.color = color;
			this.listener = listener;
		}
	}
}
