package cn.brivevan.outside.ui.shiftworkattence;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.StringUtils;
import cn.brivevan.outside.view.RefreshListView;

import com.squareup.picasso.Picasso;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外勤考勤记录: the newest local user's shift check-ins (place, time, photo, remark), newest first
 * as the server sends them.
 */
public class ShiftInWorkattenceListActivity extends BaseActivity {

	@InjectView(id = R.id.shiftworkattencelist_back, click = "toBack")
	View backBtn;
	@InjectView(id = R.id.workattencelist_text)
	View noneText; // 无数据显示
	@InjectView(id = R.id.shiftworkattence_listview)
	RefreshListView listView;

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	NetJSONAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiftworkattence_list);
		loadData();
	}

	private void loadData() {
		// Offline the adapter stays null and nothing loads; there is no retry on this screen.
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			return;
		}
		adapter = new NetJSONAdapter(AppUtils.getUrl("mobileattendance_List"), this,
				R.layout.adapter_shiftworkattece_list);
		// The records are those of the newest local user, sent as CREATEUSER.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		adapter.addparam("CREATEUSER", user.getUserid());
		adapter.addField("POSITION", R.id.shiftworkattece_place);
		adapter.addField("CREATEDATE", R.id.shiftworkattece_time);
		adapter.addField("REMARK", R.id.shiftworkattece_remark);
		// URL is the photo's path on the image host.
		adapter.addField(new FieldMap("URL", R.id.shiftworkattece_img) {

			@Override
			public Object fix(View itemV, Integer position, Object value, Object jo) {
				ImageView iv = (ImageView) itemV.findViewById(R.id.shiftworkattece_img);
				String url = StringUtils.nullToString(((JSONObject) jo).optString("URL"));
				// An empty URL shows the app icon; otherwise the icon is the placeholder until
				// Picasso loads the photo.
				if (url.length() == 0) {
					iv.setImageResource(R.drawable.icon);
				} else {
					// The relative URL is resolved against the image host by AppUtils.getImage.
					Picasso.with(ShiftInWorkattenceListActivity.this).load(AppUtils.getImage(url))
							.placeholder(R.drawable.icon).into(iv);
				}
				return value;
			}
		});
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

			@Override
			public void callBack(Response response) {
				try {
					if (response.isSuccess()) {
						JSONObject jo = new JSONObject(response.result);
						// The empty text follows the server's "total", not the row count.
						noneText.setVisibility(jo.getInt("total") == 0 ? View.VISIBLE : View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Loading starts before the adapter is attached to the list, with a progress indicator on
		// the first load.
		adapter.refresh();
		adapter.showProgressOnFrist(true);
		listView.setAdapter(adapter);
	}

	public void toBack() {
		finish();
	}
}
