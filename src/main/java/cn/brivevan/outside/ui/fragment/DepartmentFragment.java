/*
 * Lists the departments in a letter-indexed list that a side bar can jump through, and opens a
 * detail screen for the tapped department. Cached JSON is drawn first. A network request for the
 * most recently created local user's company then replaces the cache and redraws the list.
 * disposeData turns the JSON into rows, while filledData gives each row its sort letter. The maps
 * field links each row's name to its members' JSON for the detail screen.
 */
package cn.brivevan.outside.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.bean.EAddressBookType;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.db.QueryCacheDB;
import cn.brivevan.outside.ui.DepartmentDetailActivity;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.address.adapter.SortAdapter;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.address.comparator.PinyinComparator;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.CharacterParser;
import cn.brivevan.outside.util.Logger;
import cn.brivevan.outside.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentFragment extends Fragment {

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	private List<SortModel> sourceDateList;
	private PinyinComparator pinyinComparator;
	/**
	 * Holds the rows parsed from the JSON before filledData copies them with sort letters.
	 */
	private ArrayList<SortModel> mCheckList =  new ArrayList<SortModel>();
	
	/**
	 * Maps each department name to its children array as a JSON string. A repeated name keeps only
	 * the last entry.
	 */
	private Map<String, String> maps = new HashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_department_fragment,
				container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) view.findViewById(R.id.old_sidrbar);
		dialog = (TextView) view.findViewById(R.id.old_dialog);
		sideBar.setTextView(dialog);
		sortListView = (ListView) view.findViewById(R.id.old_friend_list);
		sourceDateList = new ArrayList<SortModel>();
		adapter = new SortAdapter(getActivity(), sourceDateList);
		sortListView.setAdapter(adapter);
		initData();
		initListener();
	}

	private void initListener() {
		
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position + 1);
				}
				if (position == -1) {
					sortListView.setSelection(0);
				}
			}

		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				Intent intent=new Intent(getActivity(), DepartmentDetailActivity.class);
				// Looks the children up by the row's name, so rows sharing a name open the same
				// data.
				intent.putExtra("text", maps.get(((SortModel) adapter.getItem(position)).getName()));
				intent.putExtra("name", ((SortModel) adapter.getItem(position)).getName());
				getActivity().startActivity(intent);
				
			}
		});
	}

	private void initData() {
		// Shows the cached response at once, so the list is not empty while the request runs.
		// Empty cache text is ignored by disposeData.
		String data = QueryCacheDB.getDepartmentData();
		disposeData(data);
		
		DhDB db = IocContainer.getShare().get(DhDB.class);
		
		DhNet net = new DhNet(AppUtils.getUrl("addressBook_client_queyrSaler"));
		// Sorting by createtime descending selects the newest stored user, whose company and
		// identity become the request parameters.
		SysUsers user = db.queryFrist(SysUsers.class," 1 = 1 order by createtime desc ");
		net.addParam("COMPANYID", user.getCompanyId());
		net.addParam("userid", user.getUserid());
		net.addParam("username", user.getUsername());

		
		NetTask netTask = new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				String data = response.plain();
				System.out.println(data);
				
				// Caches the raw response before parsing, so the next start shows the latest data.
				QueryCacheDB.setDepartmentData(data);
				disposeData(data);
			}
		};
		
		net.doGetInDialog(netTask);
	}

	private void disposeData(String data) {
		// Empty input leaves the current rows untouched, while non-empty input clears all three
		// collections before parsing.
		if(!TextUtils.isEmpty(data)){
			mCheckList.clear();
			sourceDateList.clear();
			maps.clear();
			try {
				Logger.i("DepartmentFragment", "-----------"+data);
				JSONObject json = new JSONObject(data);
				JSONArray arrays = json.getJSONArray("children");
				for(int x = 0 ; x <arrays.length();x++){
					JSONObject j = arrays.getJSONObject(x);
					SortModel sortModel = new SortModel();
					// Only top-level entries with a non-empty children array become rows. For
					// example, an entry with three children gets the count "(3)".
					if(j.getJSONArray("children").length()!=0){
						sortModel.setName(j.optString("text"));
						sortModel.setBiaoshi("2");
						sortModel.setCount("("+j.getJSONArray("children").length()+")");
						sortModel.setType(EAddressBookType.TYPE_COUNT);
						mCheckList.add(sortModel);
						maps.put(j.optString("text"),j.optJSONArray("children").toString());
					}
				}
				
				// Replaces sourceDateList with a new list, which is then sorted and handed to the
				// adapter.
				sourceDateList = filledData(mCheckList);
				// 根据a-z进行排序源数据
				Collections.sort(sourceDateList, pinyinComparator);
				adapter.updateListView(sourceDateList);
				 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 为ListView填充数据
	 * 
	 * @param list
	 * @return
	 */
	private List<SortModel> filledData(ArrayList<SortModel> list) {
		// Copies each row with biaoshi reset to "1" and adds a sort letter, leaving the input rows
		// unchanged.
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(list.get(i).getName());
			sortModel.setFid(list.get(i).getFid());
			sortModel.setPhone(list.get(i).getPhone());
			sortModel.setCount(list.get(i).getCount());
			sortModel.setBiaoshi("1");
			sortModel.setType(list.get(i).getType());
			// 汉字转换成拼音
			String pinyin = characterParser.getPinyin(list.get(i).getName());
			// Uses the uppercased first pinyin letter, such as "C" for a name whose pinyin is
			// "caiwu". Empty pinyin gives "#".
			String sortString = pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
