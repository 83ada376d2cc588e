package cn.brivevan.outside.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.bean.EAddressBookType;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.db.QueryCacheDB;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.address.adapter.SortAdapter;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.address.comparator.PinyinComparator;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.CharacterParser;
import cn.brivevan.outside.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The staff tab of the address book: everyone in the company A–Z, with the letter index and a
 * search by name or pinyin; a row opens the person's card. The cached list shows first, then the
 * server's.
 */
public class PersonnelFragment extends Fragment {

	private ListView sortListView;
	private SideBar sideBar;
	private SortAdapter adapter;
	private CharacterParser characterParser = CharacterParser.getInstance();
	private PinyinComparator pinyinComparator = new PinyinComparator();
	/**
	 * Always the full list; filtering builds a separate list from it and leaves this one intact.
	 */
	private List<SortModel> sourceDateList = new ArrayList<SortModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.personer_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.item_choose_save).setVisibility(View.GONE);
		view.findViewById(R.id.personer_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) view.findViewById(R.id.dialog));
		sortListView = (ListView) view.findViewById(R.id.friend_list);
		View head = LayoutInflater.from(getActivity()).inflate(
				R.layout.search_bar_with_padding, sortListView, false);
		// Added before setAdapter, as older Android versions require. It shifts list positions by
		// one.
		sortListView.addHeaderView(head);
		// Starts on the empty list; disposeData later hands rows over with updateListView.
		adapter = new SortAdapter(getActivity(), sourceDateList);
		sortListView.setAdapter(adapter);
		initListener(head);
		initData();
	}

	private void initListener(View head) {
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Takes the letter's char code. -1 means no row is filed under that letter, and
				// then the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// Adapter positions exclude the search bar header, so its count is added.
					sortListView.setSelection(position
							+ sortListView.getHeaderViewsCount());
				}
			}
		});
		final EditText query = (EditText) head.findViewById(R.id.query);
		final View clear = head.findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke. Empty text matches every name, which restores the
				// full list.
				filterData(s.toString());
				clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query.getText().clear();
			}
		});
	}

	private void initData() {
		// The cached list shows at once; the server's response then replaces both the screen and
		// the cache.
		disposeData(QueryCacheDB.getPersonnelData());
		DhDB db = IocContainer.getShare().get(DhDB.class);
		// The most recently created SysUsers row is taken as the signed-in user, and it must
		// exist.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		DhNet net = new DhNet(AppUtils.getUrl("addressBook_client_queryAllPerson"));
		net.addParam("COMPANYID", user.getCompanyId());
		net.doGetInDialog(new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				String data = response.plain();
				// Stores the raw response text, which disposeData reads back on the next visit.
				QueryCacheDB.setPersonnelData(data);
				disposeData(data);
			}
		});
	}

	/** A JSON array of people; each becomes a row under the first letter of its pinyin ("#" else). */
	private void disposeData(String data) {
		// Null or empty data leaves the current rows as they are.
		if (TextUtils.isEmpty(data)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(data);
			// A new list, not a cleared one, so the adapter's current rows are untouched until
			// updateListView.
			sourceDateList = new ArrayList<SortModel>();
			for (int x = 0; x < array.length(); x++) {
				JSONObject j = array.getJSONObject(x);
				SortModel sortModel = new SortModel();
				sortModel.setName(j.optString("USERNAME"));
				sortModel.setPhone(j.optString("PHONE"));
				sortModel.setFid(j.optString("ID"));
				sortModel.setEmail(j.optString("EMAIL"));
				sortModel.setBrithday(j.optString("BIRTHDAY"));
				sortModel.setRoleName(j.optString("ROLENAME"));
				sortModel.setDeptName(j.optString("DEPTNAME"));
				sortModel.setImagurl(j.optString("IMGURL"));
				sortModel.setTelPhone(j.optString("TELEPHONE"));
				sortModel.setAccount(j.optString("ACCOUNT"));
				sortModel.setType(EAddressBookType.TYPE_PHONE);
				sortModel.setBiaoshi("2");
				String pinyin = characterParser.getPinyin(sortModel.getName());
				// Empty pinyin gives "#". Otherwise the first character is upper-cased: a pinyin
				// starting "li" gives "L".
				String letter = pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
				// Anything outside A–Z is filed under "#", for example a leading digit.
				sortModel.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
				sourceDateList.add(sortModel);
			}
			// Sorted after every row is built; "#" rows go after Z.
			Collections.sort(sourceDateList, pinyinComparator);
			adapter.updateListView(sourceDateList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Names holding the text, or whose pinyin starts with it; everyone when it is empty. */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		for (SortModel sortModel : sourceDateList) {
			String name = sortModel.getName();
			// Case-sensitive. The text may appear anywhere in the name but must start the pinyin.
			if (name.contains(filterStr)
					|| characterParser.getPinyin(name).startsWith(filterStr)) {
				filterDateList.add(sortModel);
			}
		}
		// Only the adapter gets the filtered rows; sourceDateList stays complete.
		adapter.updateListView(filterDateList);
	}
}
