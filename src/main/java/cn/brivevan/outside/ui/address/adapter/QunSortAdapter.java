/*
 * Backs a letter-grouped contact picker list for the Personer screen, turning SortModel rows into
 * views with a section letter, an avatar and, for most rows, a checkbox. Rows flagged "4" hand a
 * single tap to changeValue, while other rows toggle a checkbox whose changes are stored per
 * account in map and reported through changeValues. Accounts in existingMembers and the account
 * from the newest SysUsers row are drawn gray and kept checked. The section helpers map a row to
 * the code of its first sort letter and back to the first row carrying that letter, which decides
 * where headers show.
 */
package cn.brivevan.outside.ui.address.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.addresslist.Personer;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.CharacterParser;
import cn.brivevan.outside.view.ImageRoundedTransformation;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;

public class QunSortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	/**
	 * Receives the changeValue and changeValues callbacks, and is the Context used to inflate rows
	 * and load images.
	 */
	private Personer mContext;
	private CharacterParser characterParser;
	/**
	 * Shared database from the IocContainer, queried on every getView of a checkbox row for the
	 * newest SysUsers entry.
	 */
	DhDB db = IocContainer.getShare().get(DhDB.class);
	/**
	 * Checked state keyed by account, kept across row recycling and across updateListView, which
	 * may bring the same people in another order.
	 */
	HashMap<String, Boolean> map = new HashMap<String, Boolean>();
	/**
	 * When true, a new check clears every other slot of that row's array and redraws the list.
	 */
	private boolean isSignleChecked;

	/**
	 * Accounts already in the group; null is treated the same as an empty list.
	 */
	private List<String> existingMembers;

	public QunSortAdapter(Personer mContext, List<SortModel> list,
			List<String> existingMembers) {
		this.mContext = mContext;
		this.list = list;
		this.existingMembers = existingMembers;
	}

	/**
	 * Replaces the list reference without copying it; map keeps checks by account, so they carry
	 * over to the new list.
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list == null ? 0 : this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("CutPasteId")
	public View getView(final int position, View view, ViewGroup parent) {
		final SortModel mContent = list.get(position);
		// Built anew on each call with one slot per row, so only this row's slot is ever filled
		// here; state that outlives the call is held in map and in the listener that captures this
		// array.
		final boolean[] isCheckedArray = new boolean[list.size()];
		final String username = mContent.getAccount();
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.quncontactsitem, null);
			viewHolder.relayout = (RelativeLayout) view
					.findViewById(R.id.qcontastiem_relayout);
			viewHolder.iv = (ImageView) view.findViewById(R.id.qimage_view);
			viewHolder.tvName = (TextView) view.findViewById(R.id.qtxt_name_p);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.qtitle_name);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.qcatalog);
			viewHolder.number = (TextView) view
					.findViewById(R.id.qunread_msg_number);
			viewHolder.tvPhone = (TextView) view.findViewById(R.id.qalias);
			viewHolder.imCall = (ImageButton) view
					.findViewById(R.id.qtall_button);
			viewHolder.tvCall = (TextView) view.findViewById(R.id.qtall_tv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Looked up on each call instead of being cached in the ViewHolder; its tag holds the
		// current position.
		final CheckBox checkBoxs = (CheckBox) view.findViewById(R.id.checkboxs);
		checkBoxs.setTag(position);
		// Rows whose getBiaoshi is "4" are picked with a single tap and show no checkbox.
		if (mContent.getBiaoshi().equals("4")) {
			checkBoxs.setVisibility(View.GONE);
			viewHolder.relayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.changeValue(mContent.getAccount(),
							mContent.getImagurl(), mContent.getName());
				}
			});

		} else {
			checkBoxs.setVisibility(View.VISIBLE);

			// Tapping anywhere on the row toggles the checkbox, which runs the listener attached
			// below.
			viewHolder.relayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					checkBoxs.toggle();
				}
			});

			// 当该成员已经存在于该群聊中，这个checkbox显示为灰色
			if (existingMembers != null && existingMembers.contains(username)) {
				checkBoxs
						.setButtonDrawable(R.drawable.checkbox_bg_gray_selector);
			} else {
				checkBoxs.setButtonDrawable(R.drawable.checkbox_bg_selector);
			}

			// The newest SysUsers row by createtime; at least one row must exist, because
			// getAccount is called on the result with no null check.
			final SysUsers users = db.queryFrist(SysUsers.class,
					" 1 = 1 order by createtime desc ");
			if (users.getAccount().equals(username)) {
				checkBoxs
						.setButtonDrawable(R.drawable.checkbox_bg_gray_selector);
			}

			if (checkBoxs != null) {
				// The listener is attached only once the row's state is set below, so that setting
				// it reports no change to the caller.
				checkBoxs.setOnCheckedChangeListener(null);
				final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									map.put(username, true);
								} else {
									map.put(username, false);
								}
								// Members already in the group and the current account cannot be
								// unchecked: any uncheck is undone at once.
								if (existingMembers != null && existingMembers.contains(username)) {
									isChecked = true;
									checkBoxs.setChecked(true);
								}
								if (users.getAccount().equals(username)) {
									isChecked = true;
									checkBoxs.setChecked(true);
								}
								isCheckedArray[position] = isChecked;

								mContext.changeValues(mContent.getAccount(),
										mContent.getImagurl(),
										mContent.getName(), isCheckedArray);

								// changeValues has already received the array before this
								// clearing, and the redraw rebuilds each row from map.
								if (isSignleChecked && isChecked) {
									for (int i = 0; i < isCheckedArray.length; i++) {
										if (i != position) {
											isCheckedArray[i] = false;
										}
										if (users.getAccount().equals(username)) {
											isCheckedArray[i] = false;
										}
									}
									QunSortAdapter.this.notifyDataSetChanged();
								}
							}
						};
				// Restores the row from map, so an account with no entry keeps the false from the
				// new array; for example, map {a: true} makes row a start checked. A Boolean never
				// equals the empty string, so only the null test matters.
				if (map.size() != 0) {
					if (("").equals(map.get(username)) ||  map.get(username)==null) {

					} else {
						if (map.get(username)) {
							checkBoxs.setChecked(true);
							isCheckedArray[position] = true;
						} else if(!map.get(username)){
							checkBoxs.setChecked(false);
							isCheckedArray[position] = false;
						}
					}
				}

				if (existingMembers != null && existingMembers.contains(username)) {
					checkBoxs.setChecked(true);
					isCheckedArray[position] = true;
				} else {
					checkBoxs.setChecked(isCheckedArray[position]);
				}
				// For the SysUsers account the box shows checked while its array slot is set to
				// false.
				if (users.getAccount().equals(username)) {
					checkBoxs.setChecked(true);
					isCheckedArray[position] = false;
				} else {
					checkBoxs.setChecked(isCheckedArray[position]);
				}
				checkBoxs.setOnCheckedChangeListener(listener);
			}

		}

		// Example: sort letters A, A, B give row 2 section 66, and the scan first finds 'B' at row
		// 2, so row 2 shows the B header; row 1 maps back to row 0 and hides its letter.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		characterParser = CharacterParser.getInstance();
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		String iurl = this.list.get(position).getImagurl();
		// A missing image is marked by the text "null"; getImagurl must not return a null
		// reference, since equals is called on it.
		if (!iurl.equals("null")) {
			viewHolder.iv.setTag(iurl);
			String url = AppUtils.getImage(this.list.get(position).getImagurl());
			viewHolder.tvName.setText("");
			Picasso.with(mContext).load(url)
					.transform(ImageRoundedTransformation.getTransformationOval(0,0))
					.into(viewHolder.iv);
		} else {
			// Cancels any photo load still bound to this recycled ImageView, so it cannot
			// overwrite the text avatar.
			Picasso.with(mContext).cancelRequest(viewHolder.iv);
			viewHolder.iv.setImageBitmap(null);
			String name = this.list.get(position).getName();
			// Text avatar: names of 2 characters are shown whole, 3 or 4 show the last 2, and 5
			// show the last 3. Other lengths show no text.
			if (name.length() == 2) {
				viewHolder.tvName.setText(name);
			} else if (name.length() == 3) {
				viewHolder.tvName.setText(name.substring(name.length() - 2,
						name.length()));

			} else if (name.length() == 4) {
				viewHolder.tvName.setText(name.substring(name.length() - 2,
						name.length()));
			} else if (name.length() == 5) {
				viewHolder.tvName.setText(name.substring(name.length() - 3,
						name.length()));
			} else {
				viewHolder.tvName.setText("");
			}
		}
		return view;
	}

	/**
	 * 根据position获取首字母的ascii码
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw code of the first sort character, not upper-cased, or -2 for a null
		// letter; -2 matches no char, so that row gets no header.
		String sortLetters = list.get(position).getSortLetters();

		if (null != sortLetters)
			return sortLetters.charAt(0);
		else
			return -2;
	}

	/**
	 * 获取ListView的初始位置
	 */
	public int getPositionForSection(int section) {

		// Returns the first row whose upper-cased first letter equals section; a null letter met
		// during the scan ends it with -1.
		for (int i = 0; i < this.getCount(); i++) {
			String sortLetters = list.get(i).getSortLetters();
			if (null != sortLetters) {
				char firstChar = sortLetters.toUpperCase().charAt(0);

				if (firstChar == section) {
					return i;
				}
			} else {
				return -1;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 *
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// Example: " bob" gives "B", while a digit or a CJK first character gives "#"; an empty or
		// blank string makes substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Holds the row's views and is set as the row's tag, so a recycled row skips findViewById.
	 */
	static final class ViewHolder {
		RelativeLayout relayout;
		ImageView iv;
		TextView tvTitle;
		TextView tvLetter;
		TextView tvName;
		TextView number;
		TextView tvPhone;
		ImageButton imCall;
		TextView tvCall;
	}

	class SelectionItem {

		public static final int TYPE_NOCHECKED = 0;

		public static final int TYPE_CHECKED = 1;

		String name; // 显示的字

		int type; // 是否选中

		public SelectionItem(String name, int type) {
			this.name = name;
			this.type = type;
		}
	}

}
