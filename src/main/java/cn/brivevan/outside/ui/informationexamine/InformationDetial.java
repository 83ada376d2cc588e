package cn.brivevan.outside.ui.informationexamine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.brivevan.outside.adapter.ImageShowAdapter;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.StringUtils;
import cn.brivevan.outside.view.ActionSheetDialog;

import com.likebamboo.imagechooser.ui.ImageBrowseActivity;

import java.util.ArrayList;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息评定: one collected record sent to the supervisor, fetched by the "collectId" extra. A record
 * not yet rated (STATUS 0) shows the value picker and the submit button; a rated one shows its
 * value and the rating time read-only.
 */
public class InformationDetial extends BaseActivity {
	@InjectExtra(name = "collectId")
	String collectId;

	@InjectView(id = R.id.informationdetail_back, click = "toBack")
	View backBtn;
	@InjectView(id = R.id.informationdetail_title)
	TextView title;
	@InjectView(id = R.id.informationdetail_time)
	TextView time;
	@InjectView(id = R.id.informationdetail_content)
	TextView content;
	@InjectView(id = R.id.informationdetail_location)
	TextView location;
	@InjectView(id = R.id.informationdetail_detail_imgs, itemClick = "showImgs")
	GridView imgGridView;

	// 评定区域, shown once the record has loaded
	@InjectView(id = R.id.informationdetail_layout)
	View valueLayout;
	// 已评定: the value given
	@InjectView(id = R.id.informationdetail_layout_no)
	View ratedLayout;
	@InjectView(id = R.id.information_jiazhi_no)
	TextView ratedValue;
	@InjectView(id = R.id.yes_information_time)
	View ratedTimeLayout;
	@InjectView(id = R.id.information_times)
	TextView ratedTime;
	// 未评定: the value picker
	@InjectView(id = R.id.informationdetail_layout_yes)
	View rateLayout;
	@InjectView(id = R.id.informationdetail_yes, click = "selectValue")
	TextView mSelect;
	@InjectView(id = R.id.informationdetail_submit, click = "submitData")
	Button subutton;

	/**
	 * Value chosen in the picker, 1 to 4; 0 until one is chosen.
	 */
	private int selectId;

	private ImageShowAdapter adapter;
	private ArrayList<String> images = new ArrayList<String>();

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_information_detail);
		adapter = new ImageShowAdapter(this, images, R.layout.image_show_item);
		imgGridView.setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		// With no network, nothing loads and the layouts keep their inflated visibility.
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			return;
		}
		DhNet network = new DhNet(AppUtils.getUrl("collect_initDetail"));
		network.addParam("ID", collectId);
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					JSONObject jsonObject = new JSONObject(response.plain());
					// getString throws when TITLE, CONTENT or LOCATION is missing, which ends in
					// the failure toast.
					title.setText(StringUtils.nullToString(jsonObject.getString("TITLE")));
					content.setText(StringUtils.nullToString(jsonObject.getString("CONTENT")));
					location.setText(StringUtils.nullToString(jsonObject.getString("LOCATION")));
					// The sender and the date sent share one line.
					time.setText(StringUtils.nullToString(jsonObject.optString("CREATEUSERNAME")) + "  "
							+ StringUtils.nullToString(jsonObject.optString("CREATEDATE")));
					// STATUS doubles as the rating: 0 is unrated, and any other value is what
					// submitData sent as STATUS.
					int falg = jsonObject.getInt("STATUS");
					if (falg == 0) {
						ratedLayout.setVisibility(View.GONE);
						ratedTimeLayout.setVisibility(View.GONE);
						rateLayout.setVisibility(View.VISIBLE);
						subutton.setVisibility(View.VISIBLE);
					} else {
						ratedLayout.setVisibility(View.VISIBLE);
						ratedTimeLayout.setVisibility(View.VISIBLE);
						rateLayout.setVisibility(View.GONE);
						subutton.setVisibility(View.GONE);
						// Uses the same names as the picker in selectValue.
						ratedValue.setText(InformationList.valueName(falg));
						ratedTime.setText(StringUtils.nullToString(jsonObject.optString("UPDATEDATE")));
					}
					// Reached only once STATUS has chosen which half is visible.
					valueLayout.setVisibility(View.VISIBLE);
					// A missing "photos" array throws after the text fields are filled; they stay
					// filled, and the failure toast shows.
					JSONArray imgs = jsonObject.getJSONArray("photos");
					// Appends without clearing; loadData runs once per onCreate.
					for (int i = 0; i < imgs.length(); i++) {
						images.add(AppUtils.getImage(imgs.getJSONObject(i).getString("URL")));
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					dialoger.showToastLong(InformationDetial.this, "读取数据失败！");
					e.printStackTrace();
				}
			}
		};
		network.doGetInDialog(netTask);
	}

	/**
	 * 选择信息价值
	 */
	public void selectValue() {
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setTitle("信息价值")
				.setCancelable(true).setCanceledOnTouchOutside(true);
		// The values 1 to 4 are the range selectId allows; each is sent as STATUS.
		for (int i = 1; i <= 4; i++) {
			final int value = i;
			dialog.addSheetItem(InformationList.valueName(value), ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							selectId = value;
							mSelect.setText(InformationList.valueName(value));
						}
					});
		}
		dialog.show();
	}

	/**
	 * 提交评定
	 */
	public void submitData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			return;
		}
		// 0 means no value has been chosen yet.
		if (selectId == 0) {
			dialoger.showToastLong(this, "请选择信息价值");
			return;
		}
		// The most recently created SysUsers row is recorded as the rater, and it must exist.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		DhNet network = new DhNet(AppUtils.getUrl("collect_Update"));
		network.addParam("ID", collectId);
		// A non-zero STATUS makes the record load as rated next time.
		network.addParam("STATUS", selectId);
		network.addParam("UPDATEUSER", user.getUserid());
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					JSONObject jsonObject = new JSONObject(response.plain());
					// Only flag 1 counts as success; finishing returns to the list, which reloads.
					if (jsonObject.getInt("flag") == 1) {
						dialoger.showToastLong(InformationDetial.this, "提交数据成功");
						finish();
					} else {
						dialoger.showToastLong(InformationDetial.this, "提交数据失败");
					}
				} catch (Exception e) {
					dialoger.showToastLong(InformationDetial.this, "提交数据失败！");
					e.printStackTrace();
				}
			}
		};
		network.doPostInDialog(netTask);
	}

	/**
	 * Opens the full browser on the tapped thumbnail.
	 */
	public void showImgs(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, ImageBrowseActivity.class);
		// Thumbnail positions match indexes in images, since the adapter shows them in order.
		i.putExtra("extra_images", images);
		i.putExtra("extra_index", position);
		startActivity(i);
	}

	public void toBack() {
		finish();
	}
}
