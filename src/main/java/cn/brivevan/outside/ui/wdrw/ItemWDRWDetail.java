/*
 * Shows one task read-only. onCreate requests the task's detail by the taskId extra, fills the
 * title, time, content, contact and execution text views from the JSON reply, and collects the
 * task's photo URLs into a grid. The photo list is shared by the grid adapter and showImgs, which
 * opens an image browser at the tapped photo.
 */
package cn.brivevan.outside.ui.wdrw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.brivevan.outside.adapter.ImageShowAdapter;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.StringUtils;

import com.likebamboo.imagechooser.ui.ImageBrowseActivity;

import java.util.ArrayList;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemWDRWDetail extends BaseActivity {

	@InjectView(id = R.id.task_title)
	TextView title;

	@InjectView(id = R.id.task_time)
	TextView time;

	@InjectView(id = R.id.task_content)
	TextView content;

	@InjectView(id = R.id.task_linkman)
	TextView linkMan;

	@InjectView(id = R.id.task_linknumber)
	TextView linkNumber;

	@InjectView(id = R.id.task_executioncontent)
	TextView executioncontent;

	@InjectView(id = R.id.detail_imgs, itemClick = "showImgs")
	GridView imgGridView;

	@InjectExtra(name = "taskId")
	String taskId;

	/**
	 * Photo URLs in reply order. The grid adapter is built over this list, so adding to it and
	 * then notifying refreshes the grid.
	 */
	private ArrayList<String> images = new ArrayList<String>();

	private ImageShowAdapter adapter;

	@InjectView(id = R.id.item_wdrw_back, click = "back")
	View backBtn;

	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wdrw_detail);

		// The reply handler calls adapter.notifyDataSetChanged, but adapter is assigned only after
		// loadData returns, so the handler relies on the reply arriving after onCreate completes.
		loadData();

		adapter = new ImageShowAdapter(this, images, R.layout.image_task_show_item);
		imgGridView.setAdapter(adapter);

	}

	private void loadData() {
		// With no network, nothing is requested and the views keep their layout contents.
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(
					R.string.app_network_bad));
		} else {
			DhNet network = new DhNet(AppUtils.getUrl("task_initDetail"));
			network.addParam("ID", taskId);

			NetTask netTask = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						JSONObject jo = new JSONObject(response.plain());
						// getString throws when a key is absent. That goes to the catch below,
						// which shows the read-failed toast and leaves the later fields unset.
						title.setText(StringUtils.nullToString(jo
								.getString("TASKTITLE")));
						time.setText(StringUtils.nullToString(jo
								.getString("UPDATEDATE")));
						content.setText(StringUtils.nullToString(jo
								.getString("CONTENT")));
						linkMan.setText(StringUtils.nullToString(jo
								.getString("LINKMAN")));
						linkNumber.setText(StringUtils.nullToString(jo
								.getString("LINKNUMBER")));
						executioncontent.setText(StringUtils.nullToString(jo
								.getString("EXECUTIONCONTENT")));

						JSONArray ja = jo.getJSONArray("photos");

						for (int i = 0; i < ja.length(); i++) {
							JSONObject photo = (JSONObject) ja.get(i);

							// Each stored URL passes through AppUtils.getImage before it is
							// listed; an empty photos array leaves the grid empty.
							String url = AppUtils.getImage(photo.getString("URL"));
							images.add(url);

						}

						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						dialoger.showToastLong(ItemWDRWDetail.this, "读取数据失败！");
						e.printStackTrace();
					}
				}

			};

			network.doGetInDialog(netTask);
		}
	}

	public void showImgs(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, ImageBrowseActivity.class);
		// The whole list goes with the tapped position, so the browser can page through every
		// photo starting from that one.
		i.putExtra("extra_images", images);
		i.putExtra("extra_index", position);
		startActivity(i);
	}

	public void back() {
		finish();
	}
}
