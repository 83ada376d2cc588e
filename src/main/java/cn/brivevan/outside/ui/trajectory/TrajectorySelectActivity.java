/*
 * Lets the user pick one person and hands the choice back to the calling screen. onCreate sets up
 * the views and, when the network check passes, initData fetches the people for the stored user's
 * company, department and role; filledData gives each a first-letter key, the list is sorted with
 * the pinyin comparator, and the side bar jumps to a letter. A tap returns the person's id and
 * name through setResult, either at once or, for types other than 1 and 5, only after
 * loadTrajectory gets a history response holding a list array.
 */
package cn.brivevan.outside.ui.trajectory;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivevan.outside.bean.EAddressBookType;
import cn.brivevan.outside.bean.SysUsers;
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

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员选择
 * 
 */
public class TrajectorySelectActivity extends BaseActivity {

	/**
	 * 右侧导航
	 */
	private SideBar sideBar;
	/**
	 * 右侧导航展示的字
	 */
	private TextView dialog;
	/**
	 * 数据适配
	 */
	private SortAdapter adapter;
	/**
	 * 中文转拼音的类，字符工具类
	 */
	private CharacterParser characterParser;

	/**
	 * 人员数据源
	 */
	private List<SortModel> sourceDateList;

	/**
	 * 拼音 比较
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * liatView展示数据
	 */
	private ListView sortListView;
	/**
	 * 选中按钮
	 */
	private RelativeLayout layout;

	/**
	 * Raw people parsed from the response; filledData copies them into the sorted list the adapter
	 * shows.
	 */
	private ArrayList<SortModel> mCheckList = new ArrayList<SortModel>();

	/**
	 * The launching intent; its type extra decides on each tap how the choice is returned, and its
	 * flag extra picks the people query.
	 */
	Intent intents;

	@Inject
	IDialog dialoger;

	private String sTime;

	private String eTime;

	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personer_fragment);
		intents = getIntent();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		findViewById(R.id.department_title).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.select_title)).setText("人员选择");
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		layout = (RelativeLayout) findViewById(R.id.choose_rlayout);
		layout.setVisibility(View.GONE);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 列表展示
		sortListView = (ListView) findViewById(R.id.friend_list);
		sourceDateList = new ArrayList<SortModel>();
		// The adapter starts with an empty list; initData later hands it the sorted list through
		// updateListView.
		adapter = new SortAdapter(this, sourceDateList);
		sortListView.setAdapter(adapter);

		// With no network, the list is never loaded; the listeners are set either way, so the
		// on-screen back button still works.
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		} else {
			initData();
		}
		initListener();
	}

	private void initListener() {
		/**
		 * 筛选字母
		 */
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出项的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no person is filed under the touched letter, and the list stays where
				// it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		findViewById(R.id.personer_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing without setResult gives the caller a null intent, so its current
				// selection is untouched.
				finish();  //人员选择
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,final View view,final int position, long id) {
				// Types 5 and 1 return the tapped person at once; any other type, such as 2 from
				// the detail screen, first checks the person's history through loadTrajectory.
				type = intents.getIntExtra("type", 0);
				if (type == 5){  //实时位置
					Intent intent = new Intent(TrajectorySelectActivity.this, ActualTrajectoryActivity.class);
					intent.putExtra("userid", ((SortModel) adapter.getItem(position)).getFid());
	                intent.putExtra("username", ((SortModel) adapter.getItem(position)).getName());
					setResult(RESULT_OK, intent);
					finish();
				}else if (type == 1) {
					Intent intent = new Intent(TrajectorySelectActivity.this, TrajectoryActivity.class);
					intent.putExtra("userid", ((SortModel) adapter.getItem(position)).getFid());
	                intent.putExtra("username", ((SortModel) adapter.getItem(position)).getName());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					loadTrajectory(position);
				}
			}
		});

	}

	private void initData() {
		mCheckList.clear();
		sourceDateList.clear();
		DhDB db = IocContainer.getShare().get(DhDB.class);
		String url;
		// A flag extra of "1" picks queryAllPerson; anything else, including no flag, picks
		// queryAllPersons.
		if("1".equals(intents.getStringExtra("flag"))){
			url = "addressBook_client_queryAllPerson";
		}else{
			url = "addressBook_client_queryAllPersons";
		}
		DhNet net = new DhNet(AppUtils.getUrl(url));
		// The most recently created stored user supplies the company, department and role sent
		// with the query.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		net.addParam("COMPANYID", user.getCompanyId());
		net.addParam("DEPTID", user.getDeptId());
		net.addParam("ROLEID", user.getRoleid());
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// The body must be a JSON array; optString turns missing fields into empty
					// strings, so only a malformed body reaches the catch.
					JSONArray array = new JSONArray(response.plain());
					for (int x = 0; x < array.length(); x++) {
						JSONObject person = array.getJSONObject(x);
						SortModel sortModel = new SortModel();
						sortModel.setName(person.optString("USERNAME"));
						sortModel.setPhone(person.optString("PHONE"));
						sortModel.setFid(person.optString("ID"));
						sortModel.setImagurl(person.optString("IMGURL"));
						sortModel.setBiaoshi("1");
						sortModel.setType(EAddressBookType.TYPE_GONE);
						mCheckList.add(sortModel);
					}
					// The displayed list is replaced by a fresh sorted copy on each load, while
					// mCheckList keeps the unsorted originals.
					sourceDateList = filledData(mCheckList);
					// 根据a-z进行排序源数据
					Collections.sort(sourceDateList, pinyinComparator);

					adapter.updateListView(sourceDateList);
				} catch (JSONException e) {
					dialoger.showToastLong(TrajectorySelectActivity.this, "请求失败,请重试！");
					e.printStackTrace();
				}
			}
		};
		net.doGetInDialog(netTask);
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param list
	 * @return
	 */
	private List<SortModel> filledData(ArrayList<SortModel> list) {
		// Each person is copied into a new model with a sort letter: pinyin "zhang" gives "Z",
		// while pinyin starting with a digit or symbol gives "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(list.get(i).getName());
			sortModel.setFid(list.get(i).getFid());
			sortModel.setPhone(list.get(i).getPhone());
			sortModel.setType(list.get(i).getType());
			sortModel.setImagurl(list.get(i).getImagurl());
			sortModel.setBiaoshi(list.get(i).getBiaoshi());
			// 汉字转换成拼音
			String pinyin = characterParser.getPinyin(list.get(i).getName());
			// This takes the first letter of the pinyin; an empty name is filed under "#".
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

	/**
	 * position is final so the response handler reads the same list entry; the query names four
	 * upload methods in one comma-separated UPLOADWAY value.
	 */
	private void loadTrajectory(final int position) {
		DhNet net = new DhNet(AppUtils.getUrl("location_History"));
		net.addParam("userid", ((SortModel) adapter.getItem(position)).getFid());
		net.addParam("username", ((SortModel) adapter.getItem(position)).getName());  
		if(!TextUtils.isEmpty(sTime) && !TextUtils.isEmpty(eTime)){
			net.addParam("sdate", sTime);
			net.addParam("edate", eTime);
		}
		net.addParam("UPLOADWAY", "wifi,GPS,基站,离线");
		NetTask netTask = new NetTask(this) {
			
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// The response is parsed only to confirm it is an object holding a list array;
					// its content is not used, and a failed parse keeps the picker open with a
					// retry toast.
					new JSONObject(response.plain()).getJSONArray("list");
					type = intents.getIntExtra("type", 0);
						Intent intent = new Intent(TrajectorySelectActivity.this, TrajectoryDetailActivity.class);
						intent.putExtra("userid", ((SortModel) adapter.getItem(position)).getFid());
		                intent.putExtra("username", ((SortModel) adapter.getItem(position)).getName());
						// The result carries only the id and name, which the detail screen handles
						// as request 0.
						setResult(RESULT_OK, intent);
						finish();
				} catch (Exception e) {
					dialoger.showToastLong(TrajectorySelectActivity.this, "请求失败,请重试！");
					e.printStackTrace();
				}
				
			}
		};
		net.doGetInDialog(netTask);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
