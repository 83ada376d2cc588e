/*
 * Shows the company's departments as a list sorted by pinyin initial, with a letter side bar for
 * jumping to a section. initView wires the views and adapter and then calls initData. initData
 * uses the cached JSON from QueryCacheDB when it is non-empty. Otherwise it requests the data from
 * the server with the latest user's company and user fields, and caches the reply. disposeData
 * turns that JSON into department rows and keeps each department's children JSON in maps, which a
 * row tap passes to DepartmentDetailActivity.
 */
package cn.brivevan.outside.ui.addresslist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.bean.EAddressBookType;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.db.QueryCacheDB;
import cn.brivevan.outside.ui.DepartmentDetailActivity;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.address.adapter.DeptSortAdapter;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.address.comparator.PinyinComparator;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.CharacterParser;
import cn.brivevan.outside.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Department extends BaseActivity {
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * The rows currently shown; disposeData replaces this reference with a new sorted list and
     * hands it to the adapter through updateListView.
     */
    private List<SortModel> sourceDateList;
    
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

	private ImageButton back;
    private SideBar sideBar;
    private TextView dialog;
    private DeptSortAdapter adapter;
    private ListView sortListView;
    /**
     * Departments parsed by the latest disposeData call, before sort letters are added; cleared at
     * the start of every parse.
     */
    private ArrayList<SortModel> mCheckList = new ArrayList<SortModel>();
    private ArrayList<SortModel> pList = new ArrayList<SortModel>();
    List<SortModel> pSortList = new ArrayList<SortModel>();
   
    /**
     * Department name to the JSON text of its children array, read when a row is tapped; a
     * repeated name keeps only the last entry parsed.
     */
    private Map<String,String> maps =new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_fragment);
        initView();
    }
  
    public void initView() {
    	//汉字转换成拼音
      	characterParser = CharacterParser.getInstance();
      	pinyinComparator = new PinyinComparator();
    
      	back = (ImageButton)findViewById(R.id.personer_back);
    
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sourceDateList = new ArrayList<SortModel>();
    
        sortListView = (ListView) findViewById(R.id.friend_list);
        // The adapter starts over an empty list; rows arrive later through updateListView.
        adapter = new DeptSortAdapter(this, sourceDateList);
        sortListView.setAdapter(adapter);
        
        back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
      
        // initData runs after the adapter exists because, with a non-empty cache, it parses and
        // updates the adapter right away.
        initData();
        initListener();
    }
      
    
    private void initListener(){
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    sortListView.setSelection(position);
                }
                
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
            	
            	Intent intent = new Intent(Department.this,DepartmentDetailActivity.class);
            	// "text" carries the children JSON stored in maps for this department name, and
            	// "name" carries the name itself.
            	intent.putExtra("text",maps.get(((SortModel)adapter.getItem(position)).getName()));
            	intent.putExtra("name", ((SortModel)adapter.getItem(position)).getName());
            	startActivity(intent);

            }
        });  	
    }
    
    private void initData(){
    
    	// A non-empty cached string is parsed without any network call; only an empty or null
    	// cache goes to the server.
    	String result = QueryCacheDB.getDepartmentData();
		if(!TextUtils.isEmpty(result)){
			disposeData(QueryCacheDB.getDepartmentData());
		}else{
    		DhDB db = IocContainer.getShare().get(DhDB.class);
        	DhNet net = new DhNet(AppUtils.getUrl("addressBook_client_queyrSaler"));
    		// The query orders SysUsers by createtime descending, so the first row is the most
    		// recently created user, whose fields become the request parameters.
    		SysUsers user =db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
    		net.addParam("COMPANYID", user.getCompanyId());
    		net.addParam("userid",user.getUserid());
    		net.addParam("username",user.getUsername());
    		System.out.println(user.getCompanyId()+"======公司id===="+user.getUserid()+"----人id------"+user.getUsername()+"====人姓名===");
    		NetTask netTask = new NetTask(Department.this) {
    			@Override
    			public void doInUI(Response response, Integer transfer) {
    				String data = response.plain();
    				// The reply is cached before parsing so a later visit takes the cache branch.
    				QueryCacheDB.setDepartmentData(data);
    				disposeData(data);
    			}
    		};
    		net.doGetInDialog(netTask);
		}
	}
    
    
    @SuppressLint("NewApi")
	private void disposeData(String data){
    	SortModel sortModel = null;
        if (!TextUtils.isEmpty(data)) {	
        	mCheckList.clear();
        	sourceDateList.clear();
        	maps.clear();
    		try {
    			JSONObject jsonObject = new JSONObject(data);
    			JSONArray arrays =  jsonObject.getJSONArray("children");
    			for (int x = 0; x < arrays.length(); x++) {
					JSONObject j = arrays.getJSONObject(x);
					sortModel = new SortModel();
					// getJSONArray throws if an entry has no "children" key, which ends the whole
					// parse in the catch block.
					if(j.getJSONArray("children").length()==0){
						continue;
					}else{
						sortModel.setName(j.optString("text"));
						sortModel.setType(EAddressBookType.TYPE_COUNT);
						sortModel.setPhone(j.optString("phone"));
						mCheckList.add(sortModel);
						
						JSONArray jsons = j.optJSONArray("children");
						// Each nested entry becomes a TYPE_PHONE model holding only its "text" as
						// the name.
						for(int i=0;i<jsons.length();i++){
							JSONObject jo = jsons.getJSONObject(i);
							SortModel s = new SortModel();
							s.setName(jo.optString("text"));
							s.setType(EAddressBookType.TYPE_PHONE);
							pList.add(s);
						 }
						 maps.put(j.optString("text"),j.optJSONArray("children").toString());
					}
				}
    			// filledData returns new copies carrying sort letters; pinyinComparator then
    			// orders them before display.
    			sourceDateList = filledData(mCheckList);
    			Collections.sort(sourceDateList, pinyinComparator);
    			System.out.println(sourceDateList.size()+"=======长度");
    			adapter.updateListView(sourceDateList);
    
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
        }
    }
    
    /**
     * Copies name, fid, phone and type into fresh models and derives each sort letter from the
     * first pinyin character. For example, pinyin "caiwu" gives "C", while a name whose pinyin
     * starts with a digit fails the [A-Z] test and gets "#".
     */
    private List<SortModel> filledData(ArrayList<SortModel> list){
        List<SortModel> mSortList = new ArrayList<SortModel>();
        
        for(int i=0; i<list.size(); i++){
            SortModel sortModel = new SortModel();
            sortModel.setName(list.get(i).getName());
            sortModel.setFid(list.get(i).getFid());
            sortModel.setPhone(list.get(i).getPhone());
            sortModel.setType(list.get(i).getType());
            
            //汉字转换成拼音
            String pinyin = characterParser.getPinyin(list.get(i).getName());
            // An empty department name is filed under "#".
            String sortString = pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
            
            if(sortString.matches("[A-Z]")){
                sortModel.setSortLetters(sortString.toUpperCase());
            }else{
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
