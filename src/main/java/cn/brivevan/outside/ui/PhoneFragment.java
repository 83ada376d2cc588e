/*
 * Shows the user's contact list with a search bar and pull-to-refresh. Each load first draws the
 * JSON cached in QueryCacheDB, then requests the list for the newest local user, caches the reply
 * and redraws from it. disposeData turns the reply into SortModel rows in list, which the adapter
 * displays, puts three fixed header rows in front and copies everything into sourceDateList.
 * filterData searches that copy as the user types. Loading runs on every resume and again after
 * each pull-to-refresh, which reaches isSet through the handler.
 */
package cn.brivevan.outside.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.brivevan.outside.adapter.CollectionAdapter;
import cn.brivevan.outside.bean.EAddressBookType;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.db.QueryCacheDB;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.fragment.PersonnelFragment;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.CharacterParser;
import cn.brivevan.outside.util.MyListView;

import java.util.ArrayList;
import java.util.List;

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

@SuppressLint("NewApi")
public class PhoneFragment extends Fragment {

    MyListView listView ;
    /**
     * The adapter holds this same list instance, so disposeData edits it in place and then only
     * notifies the adapter.
     */
    List<SortModel> list = new ArrayList<SortModel>();
    private CharacterParser characterParser;
    private CollectionAdapter adapter;
    private EditText mClearEditText;
    View phoneLayout;
    private ImageButton clearSearch;
    private PersonnelFragment personnelFragment;
    @Inject IDialog dialoger;
    /**
     * Resolved once, when the fragment object is created, from the shared IoC container rather
     * than through the Inject annotation.
     */
    DhDB db = IocContainer.getShare().get(DhDB.class);
    /**
     * Unfiltered snapshot of list, headers included. filterData always searches this copy, never
     * the possibly filtered rows on screen.
     */
    private List<SortModel> sourceDateList = new ArrayList<SortModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        phoneLayout = inflater.inflate(R.layout.phone, container, false);
        return phoneLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new CollectionAdapter(getActivity(), list);
        characterParser = CharacterParser.getInstance();
        mClearEditText = (EditText)phoneLayout.findViewById(R.id.query);
        clearSearch = (ImageButton)phoneLayout.findViewById(R.id.search_clear);
        listView = (MyListView) phoneLayout.findViewById(R.id.collection_lv);
        // getheadView runs after the two findViewById lookups above and reassigns mClearEditText
        // and clearSearch. As a result, the listeners below attach to the search bar inside the
        // list header.
        listView.addHeaderView(getheadView());
        listView.setAdapter(adapter);
        //添加刷新事件监听
        listView.setonRefreshListener(new MyListView.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // Waits three seconds off the main thread, then asks the handler to reload.
                // onPostExecute then notifies the adapter and ends the refresh animation. The
                // reload is itself a network request, so its rows can arrive after the animation
                // has stopped.
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(3*1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(1);
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                    }
                }.execute();
            }
        });
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
                // Clearing the box, by deleting the text or with the clear button, calls
                // filterData with an empty string, which restores the whole list.
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //搜索框的清空点击事件
        clearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mClearEditText.getText().clear();
            }});
    }

    /**
     * 请求手机通讯录
     */
    public void isSet() {
        //先显示缓存的数据
        disposeData(QueryCacheDB.getPhoneData());
        //网络请求
        DhNet net = new DhNet(AppUtils.getUrl("usercollection_list"));
        // The cached copy drawn above keeps the list filled while this request is in flight, and
        // the reply then replaces it. The user id comes from the newest SysUsers row, so a local
        // user must exist.
        net.addParam("USERID",  db.queryFrist(
                SysUsers.class, " 1 = 1 order by createtime desc ").getUserid()) ;
        NetTask netTask = new NetTask(getActivity()) {
            @SuppressLint("NewApi")
			@Override
            public void doInUI(Response response, Integer transfer) {
                try {
                    String data = response.plain();
                    System.out.println(data+"-----------返回来的数据----");
                    // The raw reply is cached before it is parsed, so the next load starts from it
                    // even if it fails to parse here.
                    QueryCacheDB.setPhoneData(data);
                    disposeData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        net.doPost(netTask);
    }

    /**
     * 请求回来的数据分类显示
     * @param data
     */
    private void disposeData(String data) {
        // Null or empty data leaves the current rows untouched, for example when nothing has been
        // cached yet.
        if(!TextUtils.isEmpty(data)){
            if(sourceDateList.size() !=0){
                sourceDateList.clear();
            }
            list.clear();
            try {
                JSONArray jsonArray = new JSONObject(data).getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.getJSONObject(i);
                    SortModel sortModel = new SortModel();
                    sortModel.setName(j.optString("USERNAME"));
                    sortModel.setPhone(j.optString("PHONE"));
                    sortModel.setFid(j.optString("ID"));
                    sortModel.setEmail(j.optString("EMAIL"));
                    sortModel.setBrithday(j.optString("BIRTHDAY"));
                    sortModel.setRoleName(j.optString("ROLENAME"));
                    sortModel.setDeptName(j.optString("DEPTNAME"));
                    // A missing IMGURL becomes the literal text "null", not an empty string.
                    sortModel.setImagurl(j.optString("IMGURL", "null"));
                    sortModel.setTelPhone(j.optString("TELEPHONE"));
                    sortModel.setAccount(j.optString("ACCOUNT"));
                    sortModel.setType(EAddressBookType.TYPE_PHONE);

                    //汉字转换成拼音
                    String pinyin = characterParser.getPinyin(j.optString("USERNAME"));
                    // Example: a name whose pinyin begins "wang" gives "W" and sets the sort
                    // letter. A name starting with a digit gives a non-letter and leaves the sort
                    // letter unset, and so does an empty name.
                    String sortString = pinyin.length() == 0 ? "" : pinyin.substring(0, 1).toUpperCase();

                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        sortModel.setSortLetters(sortString.toUpperCase());
                    }
                    list.add(sortModel);
                }
                // The three headers are inserted at indices 0, 1 and 2 in turn, so they end up
                // above all contacts in that order.
                SortModel deptHeader = new SortModel();
                deptHeader.setName("部门");
                deptHeader.setPhone("");
                deptHeader.setFid("");
                deptHeader.setEmail("");
                deptHeader.setBrithday("");
                deptHeader.setRoleName("");
                deptHeader.setDeptName("");
                deptHeader.setImagurl("");
                deptHeader.setTelPhone("");
                deptHeader.setType(EAddressBookType.TYPE_PHONE);
                list.add(0, deptHeader);
                SortModel groupHeader = new SortModel();
                groupHeader.setName("讨论组");
                groupHeader.setPhone("");
                groupHeader.setFid("");
                groupHeader.setEmail("");
                groupHeader.setBrithday("");
                groupHeader.setRoleName("");
                groupHeader.setDeptName("");
                groupHeader.setImagurl("");
                groupHeader.setTelPhone("");
                groupHeader.setType(EAddressBookType.TYPE_PHONE);
                list.add(1, groupHeader);
                SortModel staffHeader = new SortModel();
                staffHeader.setName("人员");
                staffHeader.setPhone("");
                staffHeader.setFid("");
                staffHeader.setEmail("");
                staffHeader.setBrithday("");
                staffHeader.setRoleName("");
                staffHeader.setDeptName("");
                staffHeader.setImagurl("");
                staffHeader.setTelPhone("");
                staffHeader.setType(EAddressBookType.TYPE_PHONE);
                list.add(2, staffHeader);
                // If parsing throws partway, this copy and the notify are skipped. list then keeps
                // the contacts parsed so far, and sourceDateList stays empty.
                sourceDateList.addAll(list);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        // An empty filter hands the adapter sourceDateList itself rather than a copy.
        if(TextUtils.isEmpty(filterStr)){
            filterDateList = sourceDateList;
        }else{
            filterDateList.clear();
            for(SortModel sortModel : sourceDateList){
                String name = sortModel.getName();
                // A row matches when its name contains the filter as a substring or its pinyin
                // from CharacterParser starts with it. Header rows are tested too, so typing their
                // names keeps them. Example: the filter "li" keeps a name whose pinyin begins
                // "li".
                if(name.indexOf(filterStr) != -1 || characterParser.getPinyin(name).startsWith(filterStr)){
                    filterDateList.add(sortModel);
                }
            }
        }
        adapter.updateListView(filterDateList);
    }

    private View getheadView(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_with_padding, null);
        mClearEditText = (EditText)view.findViewById(R.id.query);
        clearSearch = (ImageButton)view.findViewById(R.id.search_clear);
        return view;
    }

    /**
     * Bound to the looper of the thread that creates the fragment. It ignores the message code,
     * reloads, and shows a toast.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            isSet();
            Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("===================显示");
        // Reloading on each resume refreshes the list whenever the user comes back from another
        // screen.
        isSet();
    }

}
