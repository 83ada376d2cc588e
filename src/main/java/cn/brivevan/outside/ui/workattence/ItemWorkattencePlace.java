package cn.brivevan.outside.ui.workattence;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.adapter.WorkAttencePlaceAdapter;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.bean.WorkPlace;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择办公地点: lists the company's work places, marking the one named by the "selectName" extra.
 * A tap returns the place as String extras "ids", "name", "log" (longitude) and "ltt" (latitude);
 * back returns nothing, so the caller keeps its place.
 */
public class ItemWorkattencePlace extends BaseActivity {
	@InjectView(click = "toBack", id = R.id.item_workattenceplace_back)
	View backBtn;
	@InjectView(id = R.id.workattence_place_lv, itemClick = "onItemClick")
	ListView lv;
	@InjectView(id = R.id.select_title)
	TextView mTitle;

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	private List<WorkPlace> list = new ArrayList<WorkPlace>();
	private WorkAttencePlaceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_workattence_place);
		mTitle.setText("请选择办公地点");
		// The caller puts the place TextView's text, a CharSequence.
		CharSequence selectName = getIntent().getCharSequenceExtra("selectName");
		// A null selectName gives the adapter no name to mark, so no row is marked.
		adapter = new WorkAttencePlaceAdapter(this, list, selectName == null ? null : selectName.toString());
		lv.setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			// Without a network the list stays empty and no request is sent.
			return;
		}
		// The newest saved SysUsers row by createtime is used; a user must already be stored, or
		// user is null on the next line.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		DhNet net = new DhNet(AppUtils.getUrl("outside_work_place_client_List"));
		net.addParam("COMPANYID", user.getCompanyId());
		net.addParam("userid", user.getUserid());
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					JSONArray array = new JSONObject(response.plain()).getJSONArray("places");
					// Clear before refilling so a repeated load does not duplicate rows.
					list.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject place = array.getJSONObject(i);
						// WorkPlace takes latitude before longitude, the reverse of the
						// "log"/"ltt" order returned in onItemClick.
						list.add(new WorkPlace(place.getInt("ID"), place.getString("NAME"),
								place.getString("LATITUDE"), place.getString("LONGITUDE")));
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					// A missing key or a body that is not JSON lands here, including a missing
					// "places" array.
					dialoger.showToastLong(ItemWorkattencePlace.this, "读取数据失败！");
					e.printStackTrace();
				}
			}
		};
		net.doGetInDialog(netTask);
	}

	/**
	 * The adapter's getItem gives null, so the place is taken from the list by position.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		WorkPlace place = list.get(pos);
		Intent intent = new Intent();
		// The id goes back as a String, not an int.
		intent.putExtra("ids", "" + place.getId());
		intent.putExtra("name", place.getText());
		// "log" carries longitude and "ltt" latitude.
		intent.putExtra("log", place.getLongitude());
		intent.putExtra("ltt", place.getLatitude());
		setResult(RESULT_OK, intent);
		finish();
	}

	public void toBack() {
		finish();
	}
}
