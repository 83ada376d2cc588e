/*
 * Shows the company's personnel sorted by pinyin initial, with a letter side bar, in one of two
 * modes chosen by the intent extra "test". In mode "1" it is a picker: QunSortAdapter rows with
 * check boxes, a strip of picked avatars, and a button. When bs is "4", the button opens a single
 * chat with the last picked person. For other bs values, it returns the picked accounts as
 * "newmembers". In other modes, a search header filters a SortAdapter list as the user types.
 * initData shows cached data first, then always refreshes it from the server.
 */
package cn.brivevan.outside.ui.addresslist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.adapter.ImageNerAdapter;
import cn.brivevan.outside.adapter.ImagePerAdapter;
import cn.brivevan.outside.application.CmspApplication;
import cn.brivevan.outside.bean.EAddressBookType;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.db.QueryCacheDB;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.address.adapter.QunSortAdapter;
import cn.brivevan.outside.ui.address.adapter.SortAdapter;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.address.comparator.PinyinComparator;
import cn.brivevan.outside.ui.chat.ChatActivity;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.CharacterParser;
import cn.brivevan.outside.view.SideBar;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Personer extends BaseActivity {
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    private List<SortModel> sourceDateList;
    
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

	private ImageButton back;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private QunSortAdapter qadapter;
    private ListView sortListView;
    /** 清除输入框 */
    private ImageButton clearSearch;
	/** 搜索输入框 */
	private EditText mClearEditText;
    private ArrayList<SortModel> mCheckList = new ArrayList<SortModel>();
    /**
     * Copied from the "test" extra; "1" selects qadapter and any other value selects adapter in
     * every listener, so it must be set before initListener and initData run.
     */
    String flag;
	/**
	 * The last person picked through changeValue or changeValues; the bs "4" button opens the chat
	 * with this account and name.
	 */
	String pickedAccount;
	String pickedName;
	ImagePerAdapter imageAdapter;
	ImageNerAdapter imageAdapters;

	private GridView imgGrid;
  
	private TextView myNum;
	private TextView save;
	private LinearLayout button;

	private RelativeLayout rlayout;
	
	/**
	 * Accounts already in the group being edited; filled only when bs is not "4", and empty when
	 * creating a new group.
	 */
	private List<String> existingMembers;
	SortModel sortModels;
	/**
	 * People picked in changeValues, in pick order; its size drives the count text and the width
	 * of the avatar grid.
	 */
	List<SortModel> members = new ArrayList<SortModel>();
	DhDB db = IocContainer.getShare().get(DhDB.class);
	protected boolean isCreatingNewGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personer_fragment);
        initView();
    }
    
    /**
     * Stays empty unless mode "1" supplies a "bs" extra; every row stores it as biaoshi, with "2"
     * used when it is empty.
     */
    String bs="";
    public void initView() {
    	//汉字转换成拼音
      	characterParser = CharacterParser.getInstance();
      	pinyinComparator = new PinyinComparator();
    
      	back = (ImageButton)findViewById(R.id.personer_back);
    
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        save = (TextView) findViewById(R.id.item_choose_save);
        sideBar.setTextView(dialog);
        
        myNum = (TextView) findViewById(R.id.choose_num);
    	imgGrid = (GridView) findViewById(R.id.person_detail_imgs);
    	
    	button = (LinearLayout)findViewById(R.id.message_layout_button);
    
    	rlayout = (RelativeLayout) findViewById(R.id.choose_rlayout);
    
        sourceDateList = new ArrayList<SortModel>();
        sortListView = (ListView) findViewById(R.id.friend_list);
       

    	Intent intent = getIntent();
    	flag = intent.getStringExtra("test");
    	if(flag.equals("1")){
    		bs = intent.getStringExtra("bs");
    		rlayout.setVisibility(View.VISIBLE);
    		
    		if(!bs.equals("4")){
    			String groupId = getIntent().getStringExtra("groupId");
                // With no groupId a new group is being created; otherwise the group's current
                // members come from EMGroupManager so the adapter can be given them.
                if (groupId == null) {// 创建群聊
                    isCreatingNewGroup = true;
                } else {
                    EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
                    existingMembers = group.getMembers();
                }
                if (existingMembers == null)
                    existingMembers = new ArrayList<String>();
    		}
            qadapter = new QunSortAdapter(this, sourceDateList,existingMembers);
            sortListView.setAdapter(qadapter);
            sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
    				// A row tap only toggles the check box in that row's view; this listener
    				// changes no data itself.
    				CheckBox check = (CheckBox)view.findViewById(R.id.checkboxs);
    				check.toggle();
    				
    			}
    			
    		});
    	}else{
    		// The header is added before setAdapter, as older Android versions require.
    		// getheadView also assigns the search box fields from the header.
    		sortListView.addHeaderView(getheadView());
    		rlayout.setVisibility(View.GONE);
    		save.setVisibility(View.GONE);
    		adapter = new SortAdapter(this, sourceDateList);
            sortListView.setAdapter(adapter);
    	}
		mClearEditText = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
        // initListener reads flag and the search fields, and initData updates whichever adapter
        // was chosen above, so both follow the mode setup.
        initListener();
        
        initData();
    
	back.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	});
   
	// The button actions exist only in picker mode, where bs came from the intent.
	if(!bs.equals("")){
		if(bs.equals("4")){
			// In bs "4" mode, one person is picked and the chat opens with that account; this
			// screen then closes.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Personer.this,ChatActivity.class);
					intent.putExtra("userId", pickedAccount);
					intent.putExtra("username", pickedName);
					startActivity(intent);
					finish();
				}
			});
		}else{
			button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			// Collects the picked accounts in pick order and returns them as a String
	    			// array under "newmembers" with RESULT_OK.
	    			List<String> accounts = new ArrayList<String>();
	    			for(int i=0;i<members.size();i++){
	    				accounts.add(members.get(i).getAccount());
	    			}
	    			setResult(RESULT_OK, new Intent().putExtra("newmembers",accounts.toArray(new String[0])));
	    			finish();
	    		}
	    	});
		}
		
	}
    }
   private void initListener(){
        // 设置右侧触摸监听
        
      sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

          @Override
          public void onTouchingLetterChanged(String s) {
              //该字母首次出现的位置
              int position;
              // The section position comes from whichever adapter the mode installed.
              if(flag.equals("1")){
            	  position = qadapter.getPositionForSection(s.charAt(0));
              }else{
            	  position = adapter.getPositionForSection(s.charAt(0));
              }
              if(position != -1){
                  sortListView.setSelection(position);
              }
              
          }
      });
      // Outside mode "1", the search box filters as it is typed and its button clears it.
      if(!flag.equals("1")){
            	  mClearEditText.addTextChangedListener(new TextWatcher() {

      				public void onTextChanged(CharSequence s, int start, int before,
      						int count) {
      					// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
      					filterData(s.toString());
      					if (s.length() > 0) {
      						clearSearch.setVisibility(View.VISIBLE);
      					} else {
      						clearSearch.setVisibility(View.GONE);
      					}
      				}

      				public void beforeTextChanged(CharSequence s, int start, int count,
      						int after) {

      				}

      				public void afterTextChanged(Editable s) {
      				}
      			});

      			clearSearch.setOnClickListener(new View.OnClickListener() {

      				public void onClick(View v) {
      					mClearEditText.getText().clear();
      				}
      			});
      }
      
    }
    
    private void initData(){
    		// Cached personnel are shown immediately (nothing when the cache is empty), then the
    		// server is always asked again; the reply is cached and rendered a second time.
    		disposeData(QueryCacheDB.getPersonnelData());
    		
    		DhDB db = IocContainer.getShare().get(DhDB.class);
    		DhNet net = new DhNet(AppUtils.getUrl("addressBook_client_queryAllPerson"));
    		// The most recently created SysUsers row supplies the COMPANYID parameter.
    		SysUsers user =db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
    		net.addParam("COMPANYID", user.getCompanyId());
    		NetTask netTask = new NetTask(Personer.this) {
    			@Override
    			public void doInUI(Response response, Integer transfer) {
    				String data = response.plain();
    				QueryCacheDB.setPersonnelData(data);
    				disposeData(data);
    			}
    		};
    		net.doGetInDialog(netTask);
	}
    
    
	/**
	 * Expects a JSON array of person objects with upper-case keys and builds one TYPE_PHONE model
	 * per element. The unread count comes from the chat conversation whose id is the pinyin of
	 * USERNAME. A missing IMGURL becomes the literal string "null". A JSONException leaves the
	 * adapter unchanged.
	 */
	private void disposeData(String data){	
    	SortModel sortModel = null;
    	if (!TextUtils.isEmpty(data)) {	
    		mCheckList.clear();
    		sourceDateList.clear();
    		try {
    			JSONArray arrays = new JSONArray(data);
    			 for (int x = 0; x < arrays.length(); x++) { 
    				 JSONObject j = arrays.getJSONObject(x);
    				 EMConversation con = EMChatManager.getInstance().getConversation(characterParser.getPinyin(j.optString("USERNAME")));
    				 sortModel = new SortModel();
    				 sortModel.setName(j.optString("USERNAME"));
    				 sortModel.setPhone(j.optString("PHONE"));
    				 sortModel.setFid(j.optString("ID"));
    				 sortModel.setNumber(con.getUnreadMsgCount());
    				 sortModel.setEmail(j.optString("EMAIL"));
    				 sortModel.setBrithday(j.optString("BIRTHDAY"));
    				 sortModel.setRoleName(j.optString("ROLENAME"));
    				 sortModel.setDeptName(j.optString("DEPTNAME"));
    				 sortModel.setImagurl(j.optString("IMGURL", "null"));
    				 sortModel.setTelPhone(j.optString("TELEPHONE"));
    				 sortModel.setType(EAddressBookType.TYPE_PHONE);
    				 sortModel.setAccount(j.optString("ACCOUNT"));
        			if(!bs.equals("")){
        				sortModel.setBiaoshi(bs);
        			}else{
        				sortModel.setBiaoshi("2");
        			}
    				 mCheckList.add(sortModel);
    			 }
    			// The display list is replaced by sorted copies, then passed to the adapter of the
    			// current mode.
    			sourceDateList = filledData(mCheckList);
    			// 根据a-z进行排序源数据
    			Collections.sort(sourceDateList, pinyinComparator);
    			if(flag.equals("1")){
    				qadapter.updateListView(sourceDateList);
    			}else{
    				adapter.updateListView(sourceDateList);
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
      }
    
     /**
      * Copies every field into fresh models, re-reads the unread count from the conversation keyed
      * by the name's pinyin, and sets the sort letter. For example, pinyin "zhangsan" gives "Z",
      * and a non-letter start gives "#".
      */
     private List<SortModel> filledData(ArrayList<SortModel> list){
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for(int i=0; i<list.size(); i++){
        		// The sortModels field is reused as the model being filled on each pass, and each
        		// new object is added to the result.
        		sortModels = new SortModel();
        		EMConversation con = EMChatManager.getInstance().getConversation(characterParser.getPinyin(list.get(i).getName()));
            	sortModels.setName(list.get(i).getName());
            	sortModels.setFid(list.get(i).getFid());
            	sortModels.setPhone(list.get(i).getPhone());
            	sortModels.setImagurl(list.get(i).getImagurl());
            	sortModels.setNumber(con.getUnreadMsgCount());
            	sortModels.setType(list.get(i).getType());
            	sortModels.setBrithday(list.get(i).getBrithday());
            	sortModels.setEmail(list.get(i).getEmail());
            	sortModels.setDeptName(list.get(i).getDeptName());
            	sortModels.setRoleName(list.get(i).getRoleName());
            	sortModels.setTelPhone(list.get(i).getTelPhone());
            	sortModels.setAccount(list.get(i).getAccount());
            	sortModels.setBiaoshi(list.get(i).getBiaoshi());
            	
	            String pinyin = characterParser.getPinyin(list.get(i).getName());
	            String sortString = pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
	            if(sortString.matches("[A-Z]")){
	            	sortModels.setSortLetters(sortString.toUpperCase());
	            }else{
	            	sortModels.setSortLetters("#");
	            }
	            mSortList.add(sortModels);
        }
        return mSortList;
    }
    
    /**
     * A person matches when the name contains the text or the name's pinyin starts with it. For
     * example, "zh" matches a name whose pinyin is "zhangsan". Both tests are case-sensitive. With
     * empty text, sourceDateList itself is sorted in place and shown.
     */
    private void filterData(String filterStr){
    	List<SortModel> filterDateList = new ArrayList<SortModel>();
    	
    	if(!TextUtils.isEmpty(filterStr)){
    		filterDateList.clear();
	    	for(SortModel sortModel : sourceDateList){
	    		String name = sortModel.getName();
	    		if(name.indexOf(filterStr) != -1 || characterParser.getPinyin(name).startsWith(filterStr)){
	    			filterDateList.add(sortModel);
	    		}
	    	}
    	}else{
    		filterDateList = sourceDateList;
    	}
    	// 根据a-z进行排序
    	Collections.sort(filterDateList, pinyinComparator);
    	if(flag.equals("1")){
			qadapter.updateListView(filterDateList);
		}else{
			adapter.updateListView(filterDateList);
		}
    }
    
    /**
     * Inflated without a parent, so it can be added as a list header; it also points the search
     * fields at the header's own views.
     */
    private View getheadView() {
        View v = LayoutInflater.from(this).inflate(R.layout.search_bar_with_padding, null);
        mClearEditText = (EditText) v.findViewById(R.id.query);
        clearSearch = (ImageButton) v.findViewById(R.id.search_clear);
        return v;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the models already held; no data is reloaded here.
		if(flag.equals("1")){
				qadapter.notifyDataSetChanged();
		}else{
				adapter.notifyDataSetChanged();
		}
	}

    
    /**
     * Single pick: the logged-in user's own name is refused with a toast. Any other person becomes
     * the only avatar in the strip, and the count shows "1".
     */
    public void changeValue(String  account,String url,String name){
			String selfChatTip = getResources().getString(R.string.Cant_chat_with_yourself);
			if (account.equals(CmspApplication.getInstance().getUserName())) {
				Toast.makeText(this, selfChatTip, Toast.LENGTH_SHORT).show();
			} else {
					pickedAccount = account;
					pickedName=name;
					imageAdapters = new ImageNerAdapter(this,url, name, 1);
					imgGrid.setAdapter(imageAdapters);
					myNum.setText("1");
					setGridView();
			}
    }
    
    /**
     * Multi pick: the latest user's own account is ignored. The loop walks sourceDateList indexes,
     * so isCheckedArray needs at least that many entries. Each unchecked index removes matching
     * accounts from members. The first checked index, when the account is not already in the
     * group, appends one new member and stops the loop.
     */
    public void changeValues( String  account,String url,String name,boolean[] isCheckedArray){
    	SysUsers user =db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
    	if(account.equals(user.getAccount())){
    		return;
    	}else{
    	for(int i =0;i<sourceDateList.size();i++){
    		
    			if(!isCheckedArray[i] && !(members.size()==0)){// 未选中时从已选成员中移除该账号
                    for(int j=0;j<members.size();j++){
                    	if(account.equals(members.get(j).getAccount())){
                    		members.remove(j);
                    	}
                    }
                }
    			if(isCheckedArray[i] && !existingMembers.contains(account)){
    				SortModel s = new SortModel();
    				s.setAccount(account);
    				s.setImagurl(url);
    				s.setName(name);
    				members.add(members.size(), s);
    				break;
    			}
    		}
    	pickedAccount = account;
    	pickedName=name;
    	imageAdapter = new ImagePerAdapter(this,url,members,name,members.size());
		imgGrid.setAdapter(imageAdapter);
    	// An empty selection shows a blank count rather than "0".
    	if(members.size()==0){
    		myNum.setText("");
    	}else{
    		myNum.setText(members.size()+"");
    	}
    	setGridView();	
    	}		
    }

    /**
     * Sizes the avatar strip to one 50dp column plus 4dp per member, treating an empty selection
     * as one column. For example, with density 2.0 and three members, the grid is 3*54*2 = 324 px
     * wide with 100 px columns and three columns.
     */
    private void setGridView() {
		int size;
		if (members.size() == 0) {
			size = 1;
		} else {
			size = members.size();
		}
		int length = 50;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		imgGrid.setLayoutParams(params);
		imgGrid.setColumnWidth(itemWidth);
		imgGrid.setHorizontalSpacing(2);
		imgGrid.setStretchMode(GridView.NO_STRETCH);
		imgGrid.setNumColumns(size);
	}
    
}
