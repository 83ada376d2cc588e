/*
 * Shows a pickable list of customer follow-up types and hands the chosen one back to the screen
 * that opened it. onCreate reads searchId and selectName from the launching intent. loadFollowAway
 * then requests the code table for OUTSIDE_CUSTOMER_FOLLOW_TYPE and, in doInUI, turns the JSON
 * array into Code objects for CustomerFollowAwayAdapter. Tapping a row reads the code id and name
 * back from that row's views, packs them with searchId into a result intent and finishes. The back
 * view finishes without setting a result.
 */
package cn.brivevan.outside.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.adapter.CustomerFollowAwayAdapter;
import cn.brivevan.outside.bean.Code;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;

public class AddCustomerFollowAway extends BaseActivity{
    @Inject
    DhDB db ;
    CustomerFollowAwayAdapter cfAdapter;
    /**
     * Backs the adapter; the response handler appends to it and nothing here clears it.
     */
    List<Code> list=new ArrayList<Code>();
    @InjectView(id=R.id.add_customer_followaway_lv,itemClick="onItemClick")
    ListView lv ;
    @InjectView(click="toBack",id=R.id.item_customerfollowaway_back)
    View backBtn;
    private String selectName;
    int searchId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_add_customer_followaway);
        // The caller must pass extras: without them getExtras returns null and the reads below
        // throw. selectName is only handed on to the adapter.
        Bundle bundles = getIntent().getExtras();
        searchId = bundles.getInt("searchId");
        selectName = bundles.getString("selectName");
        loadFollowAway();
    }
    
    private void loadFollowAway(){
        DhNet net = new DhNet(AppUtils.getUrl("outside_customer_client_getCode"));
        net.addParam("FIELD", "OUTSIDE_CUSTOMER_FOLLOW_TYPE");
        NetTask netTask = new NetTask(this){
			@Override
			public void doInUI(Response response, Integer transfer) {
				
				try {
					JSONArray json = new JSONArray(response.plain());
					for(int i=0;i<json.length();i++){
					    Code code=new Code();
						// CODE arrives as a string and is parsed, e.g. "3" becomes id 3. A
						// non-numeric code throws into the catch below, so no adapter is set and
						// the list shows nothing.
						code.setId(Integer.parseInt(json.getJSONObject(i).getString("CODE")));
						code.setText(json.getJSONObject(i).getString("CODEDESC"));
						code.setChecked(false);
						list.add(code);
					}
					// The adapter is built only after the loop, so it starts with every parsed
					// code; every code is created unchecked.
					cfAdapter = new CustomerFollowAwayAdapter(AddCustomerFollowAway.this,list,selectName);
					lv.setAdapter(cfAdapter);
				} catch (Exception e) {
					Toast.makeText(AddCustomerFollowAway.this, "读取数据失败！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
        };
        net.doGetInDialog(netTask);
    }
    
    public void toBack(){
        finish();
    }
    
    public void onItemClick(AdapterView<?> parnet, View view, int pos, long id){
        TextView name = (TextView) view.findViewById(R.id.codename);
        TextView ids = (TextView) view.findViewById(R.id.codeid);
        Intent intent = new Intent(this,AddCustomerFollow.class);
        intent.putExtra("id", searchId);
        // The id goes back as the row's displayed text, a string rather than an int. searchId from
        // the launching extras is echoed back unchanged under "id".
        intent.putExtra("codeid", ids.getText().toString());
	   intent.putExtra("name", name.getText().toString());
	   setResult(RESULT_OK, intent);
        finish();
    }
}
