package cn.brivevan.outside.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.adapter.AddressAdapter;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One department of the address book: its people (call, SMS) and sub-departments, which open in
 * place; back walks up again before closing. Extras "text" (the department's children as a JSON
 * array) and "name".
 */
public class DepartmentDetailActivity extends BaseActivity {

	/**
	 * The back button goes through onBackPressed too, so it walks up the departments like the back
	 * key.
	 */
	@InjectView(id = R.id.department_back, click = "onBackPressed")
	View backBtn;
	@InjectView(id = R.id.department_title)
	TextView title;
	@InjectView(id = R.id.address_list)
	ListView listView;
	@InjectExtra(name = "text")
	String text;
	@InjectExtra(name = "name")
	String name;

	AddressAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.department_activity);
		title.setText(name);
		try {
			// The array is wrapped as "children" of a new root object before AddressAdapter gets
			// it.
			adapter = new AddressAdapter(this, new JSONObject().put("children",
					new JSONArray(text)));
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// true from backData() closes the screen. Otherwise it went up a level and the screen
		// stays.
		if (adapter == null || adapter.backData()) {
			finish();
		}
	}
}
