/*
 * Fetches one patrol schedule's details for a date and builds the screen by hand: one block per
 * location, each with its task rows and an image grid. scheduleId and statDate arrive as extras
 * from the history list and become the SCHEDULEID and STATDATE request parameters. loadData posts
 * the request only when the network check passes. Its callback then hands the "details" array to
 * drawData, which appends views into contentLayout, so drawing relies on that layout starting
 * empty and on being run once.
 */
package cn.brivevan.outside.ui.patroll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivevan.outside.adapter.ImageShowAdapter;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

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

public class LineHistoryDetail extends BaseActivity {
	@Inject
	IDialog dialoger;
	
	@InjectExtra(name="scheduleId") String scheduleId;
	@InjectExtra(name="statDate") String statDate;
	
	@InjectView(id=R.id.history_content) LinearLayout contentLayout;
	
	@InjectView(click="toBack", id=R.id.back) View backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patroll_line_history_detail);
		
		this.loadData();
	}

	/**
	 * Any missing or mistyped JSON key throws, and the caller catches it. A bad entry therefore
	 * stops drawing at that location, while the blocks built before it stay on screen.
	 */
	private void drawData(JSONArray array) throws Exception{
		// 循环数据循环走
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		int size = array.length();
		
		for(int i=0;i<size;i++){
			JSONObject location = array.getJSONObject(i);
			// Inflating with a parent appends the block to contentLayout, and the new block is
			// then fetched as child i. This holds only while each inflate adds exactly one child
			// and contentLayout held none before the loop.
			mInflater.inflate(R.layout.adapter_patroll_history_detail, contentLayout);
			View locationView = contentLayout.getChildAt(i);
			
			((TextView) locationView.findViewById(R.id.detial_title)).setText(location.getString("NAME"));
			
			int locationStatus = location.getInt("STATUS");
			
			// Location STATUS 1 or 2 leaves the block as inflated, and any other value reveals
			// that block's noneText view.
			if(locationStatus != 1 && locationStatus != 2){
				locationView.findViewById(R.id.noneText).setVisibility(View.VISIBLE);
			}
			
			LinearLayout detailContentLayout = (LinearLayout) locationView.findViewById(R.id.detail_content);
			
			// 任务内容渲染
			JSONArray tasks = location.getJSONArray("tasks");
			
			for(int j=0;j<tasks.length();j++){
				JSONObject task = tasks.getJSONObject(j);
				
				mInflater.inflate(R.layout.adapter_patroll_history_detail_task, detailContentLayout);
				// Task j is taken as child j+1, so detail_content must hold exactly one view
				// before the first task is appended. For example, the third task (j = 2) is child
				// 3.
				View taskView = detailContentLayout.getChildAt(j+1);
				
				String remark = "";
				// org.json's getString returns the text "null" for a JSON null, so that case is
				// shown as an empty remark.
				if(task.getString("REMARK").equals("null")){
					remark = "";
				}else{
					remark = task.getString("REMARK");
				}
				((TextView) taskView.findViewById(R.id.detail_task_name)).setText(task.getString("NAME"));
				((TextView) taskView.findViewById(R.id.detail_task_remark)).setText(remark);
				
				String statusStr = "";
				// Only STATUS 0 counts as not executed (未执行), and every other value is shown as
				// executed (已执行).
				if(task.getInt("STATUS") == 0){
					statusStr = "未执行";
				}else{
					statusStr = "已执行";
				}
				
				((TextView) taskView.findViewById(R.id.detail_task_status)).setText(statusStr);
			}
			
			JSONArray imgArray = location.getJSONArray("imgs");
			
			// A fresh final list per location lets each grid's click listener open only that
			// location's images, starting at the tapped position.
			final ArrayList<String> imgUrls = new ArrayList<String>();
			
			for(int h=0;h<imgArray.length();h++){
				// 图片渲染
				JSONObject img = imgArray.getJSONObject(h);
				// Each URL from the server goes through AppUtils.getImage before it is shown in
				// the grid and handed to the image browser.
				String url = AppUtils.getImage(img.getString("URL"));
				
				imgUrls.add(url);
			}
			//大图展示列表
			GridView imgGridView = (GridView) locationView.findViewById(R.id.images);
			ImageShowAdapter adapter = new ImageShowAdapter(this, imgUrls, R.layout.image_show_item);
			
			imgGridView.setAdapter(adapter);
			//图片点击
			android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position,
	                    long id) {
	                Intent i = new Intent(LineHistoryDetail.this, ImageBrowseActivity.class);
	                i.putExtra("extra_images", imgUrls);
	                i.putExtra("extra_index", position);
	                startActivity(i);
	            }

	        };

	        imgGridView.setOnItemClickListener(itemClickListener);
		}
	}
	
	private void loadData(){
		final boolean netWorkStatus = AppUtils.checkNetWorkStatus(LineHistoryDetail.this);
		
		if(!netWorkStatus){
			dialoger.showToastLong(LineHistoryDetail.this, LineHistoryDetail.this.getResources().getString(R.string.app_network_bad));
		}else{
			
			DhNet net = new DhNet(AppUtils.getUrl("patrol_execute_lineHistroyDetail"));
			net.addParam("SCHEDULEID", scheduleId);
			net.addParam("STATDATE", statDate);
			NetTask netTask = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer code) {
					// Both the transport result and the body's own "success" flag must be true
					// before drawing. Anything else, including a parse error, draws nothing and
					// shows no toast.
					if (response.isSuccess()) {
						try {
							JSONObject jsonObject = new JSONObject(response.plain());
							
							if (jsonObject.getBoolean("success") == true) {
								drawData(jsonObject.getJSONArray("details"));
								dialoger.showToastShort(LineHistoryDetail.this, "加载成功");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			// 开启任务
			net.doPostInDialog(netTask);
		}
	}
	
	
	// 返回
	public void toBack() {
		this.finish();
	}
}
