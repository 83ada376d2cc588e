package cn.brivevan.outside.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

/**
 * A dialog to tick several entries of a list (e.g. the people to send to), built with Builder.
 * Tapping a row flips its flag in the caller's checked array; the positive button hands over
 * with that array as it stands, the negative one just closes.
 */
public class CustomMultiChoiceDialog extends Dialog {

	public CustomMultiChoiceDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String[] items;
		private boolean[] checkedItems;
		private String positiveText;
		private DialogInterface.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * checkedItems holds one flag per item and is changed in place as rows are ticked.
		 */
		public Builder setMultiChoiceItems(String[] items, boolean[] checkedItems) {
			this.items = items;
			this.checkedItems = checkedItems;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public CustomMultiChoiceDialog create() {
			final CustomMultiChoiceDialog dialog = new CustomMultiChoiceDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_multichoice_layout, null);
			((TextView) layout.findViewById(R.id.multichoic_title)).setText(title);
			final ChoiceAdapter adapter = new ChoiceAdapter();
			ListView list = (ListView) layout.findViewById(R.id.multichoiceList);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					checkedItems[position] = !checkedItems[position];
					adapter.notifyDataSetChanged();
				}
			});
			Button positive = (Button) layout.findViewById(R.id.positiveButton);
			if (positiveText != null) {
				positive.setText(positiveText);
			}
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
					dialog.dismiss();
				}
			});
			layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}

		private class ChoiceAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return items == null ? 0 : items.length;
			}

			@Override
			public Object getItem(int position) {
				return items[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = LayoutInflater.from(context).inflate(R.layout.dialog_multichoice_item, parent, false);
				}
				((TextView) view.findViewById(R.id.contact_name)).setText(items[position]);
				((CheckBox) view.findViewById(R.id.chk_selectone)).setChecked(checkedItems[position]);
				return view;
			}
		}
	}
}
