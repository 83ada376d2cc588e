/*
 * Shows a pickable list of customer maturity levels and returns the chosen one to the screen that
 * opened it. onCreate reads searchId and selectName from the intent, then loadFollowAway fetches
 * the code table for OUTSIDE_CUSTOMER_FOLLOW_MATURITY and builds Code objects for
 * CustomerMaturityAdapter on the UI thread. Tapping a row reads the code id and name from the
 * row's views and sets them, with searchId, as the RESULT_OK intent before finishing. The back
 * view finishes with no result set.
 */
package cn.brivevan.outside.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.adapter.CustomerMaturityAdapter;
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

public class AddCustomerMaturity extends BaseActivity{
    @Inject
    DhDB db ;
    CustomerMaturityAdapter cmAdapter;
    List<Code> list=new ArrayList<Code>();
    @InjectView(id=R.id.add_customer_maturity_lv,itemClick="onItemClick")
    ListView lv ;
    @InjectView(click="toBack",id=R.id.item_customermaturity_back)
    View backBtn;
    private String selectName;
    int searchId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_add_customer_maturity);
        Bundle bundles = getIntent().getExtras();
        // Extras are required; a launch without them gives a null bundle and getInt throws.
        searchId = bundles.getInt("searchId");
        selectName = bundles.getString("selectName");
        loadFollowAway();
    }
    
    private void loadFollowAway(){
        DhNet net = new DhNet(AppUtils.getUrl("outside_customer_client_getCode"));
        // Same endpoint as the follow-type picker; only the FIELD value selects which code table
        // comes back.
        net.addParam("FIELD", "OUTSIDE_CUSTOMER_FOLLOW_MATURITY");
        NetTask netTask = new NetTask(this){
			@Override
			public void doInUI(Response response, Integer transfer) {
				
				try {
					JSONArray json = new JSONArray(response.plain());
					for(int i=0;i<json.length();i++){
						Code code=new Code();
						// For example, CODE "2" becomes id 2. A non-numeric value jumps to the
						// catch, which shows the failure toast and leaves the list without an
						// adapter.
						code.setId(Integer.parseInt(json.getJSONObject(i).getString("CODE")));
						code.setText(json.getJSONObject(i).getString("CODEDESC"));
						// Each maturity code is marked checked before the adapter sees it, unlike
						// the follow-type picker.
						code.setChecked(true);
						list.add(code);
					}
					cmAdapter = new CustomerMaturityAdapter(AddCustomerMaturity.this,list,selectName);
					lv.setAdapter(cmAdapter);
				} catch (Exception e) {
					Toast.makeText(AddCustomerMaturity.this, "读取数据失败！", Toast.LENGTH_SHORT).show();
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
        TextView names = (TextView) view.findViewById(R.id.maturity_codename);
        TextView ids = (TextView) view.findViewById(R.id.maturity_codeid);
        Intent intent = new Intent(this,AddCustomerFollow.class);
        // The result keys maturityid and maturityname differ from the follow-type picker's codeid
        // and name. The id travels as the row's text, not as an int.
        intent.putExtra("id", searchId);
        intent.putExtra("maturityid", ids.getText().toString());
        intent.putExtra("maturityname", names.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
