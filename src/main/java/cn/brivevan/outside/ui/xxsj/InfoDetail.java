/*
 * Loads one collected-information record from the server and shows it: text fields, a rating
 * label, a grid of image thumbnails and the names of attached files. onCreate sets the layout and
 * calls loadData, which checks connectivity and sends a GET request with the record ID. After
 * that, onCreate builds the grid adapter over the images list. The response callback fills the
 * text views, appends image URLs to that same list and calls adapter.notifyDataSetChanged, so
 * adapter must be assigned before a response is handled. Tapping a thumbnail opens
 * ImageBrowseActivity on the whole list.
 */
package cn.brivevan.outside.ui.xxsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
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

public class InfoDetail extends BaseActivity {
	/**
	 * Injected from the launching intent's "collectId" extra (InfoList puts it there) and sent as
	 * the request's ID parameter.
	 */
	@InjectExtra(name="collectId")
	String collectId;
	private ImageShowAdapter adapter;
	@InjectView(id=R.id.collect_title)
	TextView title;
	@InjectView(id=R.id.collect_content)
	TextView content;
	@InjectView(id=R.id.collect_location)
	TextView location;
	@InjectView(id=R.id.copyname)
	TextView copyname;
	@InjectView(id=R.id.files_layout)
	LinearLayout fileLayout;
	@InjectView(id=R.id.values)
	TextView values;
	/**
	 * Full image URLs in response order; shared by the grid adapter and the image browser, and
	 * only ever appended to.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	@InjectView(id=R.id.collect_detail_imgs,itemClick="showImgs")
	GridView imgGridView;
	@InjectView(id=R.id.collect_back,click="toBack")
	View backBtn;

	@Inject
	IDialog dialoger;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_collect_detail);
		loadData();
		// The adapter wraps this same list object, so URLs the callback adds later appear once
		// notifyDataSetChanged runs.
		adapter=new ImageShowAdapter(this, images, R.layout.image_show_item);
		imgGridView.setAdapter(adapter);
	}

	private void loadData() {
		// Without a network the user gets a toast and no request is made, so every field stays
		// empty.
		if(!AppUtils.checkNetWorkStatus(this)){
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			return ;
		}
		
		String url = AppUtils.getUrl("collect_initDetail");
        
		DhNet network = new DhNet(url);
		network.addParam("ID", collectId);
		
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
		       		   // Any missing key or non-JSON body throws into the catch below, which shows
		       		   // a failure toast; views already set before the failing key keep their
		       		   // values.
		       		   JSONObject jsonObject = new JSONObject(response.plain());
		     		   
		     		   title.setText(StringUtils.nullToString(jsonObject.getString("TITLE")));
		     		   content.setText(StringUtils.nullToString(jsonObject.getString("CONTENT")));
		     		   location.setText(StringUtils.nullToString(jsonObject.getString("LOCATION")));
		     		   copyname.setText(StringUtils.nullToString(jsonObject.getString("SENDNAME")));
		     		   // STATUS 0 shows the "not yet rated" label on the worthstyle background; 1
		     		   // to 4 show rating labels on cancelstyle; any other value leaves the view
		     		   // untouched.
		     		   int falg = jsonObject.getInt("STATUS");
		     		   if(falg == 0){
		     			  values.setText("暂未评定");
		     			  values.setBackgroundResource(R.drawable.worthstyle);
		     		   }else if(falg == 1){
		     			  values.setText("暂无价值 ");
		     			  values.setBackgroundResource(R.drawable.cancelstyle);
		     		   }else if(falg == 2){
		     			  values.setText("价值较小");
		     			  values.setBackgroundResource(R.drawable.cancelstyle);
		     		   }else if(falg == 3){
		     			  values.setText("一般价值 ");
		     			  values.setBackgroundResource(R.drawable.cancelstyle);
		     		   }else if(falg ==4){
		     			  values.setText("价值较高");
		     			  values.setBackgroundResource(R.drawable.cancelstyle);
		     		   }
		     		  String img_url;
		     		  //图片缩略url
		     	      JSONArray imgs = jsonObject.getJSONArray("photos");
		 	      for(int i = 0;i < imgs.length();i++){
		 	    	   // Each photo entry's relative URL is turned into a full image URL by
		 	    	   // AppUtils.getImage before it is stored.
		 	    	   img_url = AppUtils.getImage(((JSONObject)imgs.get(i)).getString("URL"));
		 	    	   images.add(img_url);
		 	      }
		 	     adapter.notifyDataSetChanged();
		 	     
		 	     JSONArray fileArray = jsonObject.getJSONArray("files");
		 	     TextView fileText;
		 	     // One LayoutParams object with 5-pixel margins is reused for every file label.
		 	     LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
		  			    LinearLayout.LayoutParams.WRAP_CONTENT,
		  			    LinearLayout.LayoutParams.WRAP_CONTENT);
		 	     buttonLayoutParams.setMargins(5, 5, 5,5);
		 	    String url;
		 	    String sub;
		 	    if(fileArray.length() > 0){
		 	    	for(int i = 0; i < fileArray.length(); i++){
		 	    		fileText = new TextView(InfoDetail.this);
	 	    	        url = ((JSONObject)fileArray.get(i)).getString("URL");
	 	    	        // The shown name is the text after the first underscore, e.g.
	 	    	        // "abc_report.doc" becomes "report.doc"; with no underscore indexOf
	 	    	        // returns -1, so substring(0) keeps the whole URL.
	 	    	        sub = url.substring(url.indexOf("_") + 1);
	 	    	        fileText.setText(sub);
	 	    	        fileText.setLayoutParams(buttonLayoutParams);
	 	    	        fileLayout.addView(fileText);
		 	    	}
		 	     }
					
				} catch (Exception e) {
					dialoger.showToastLong(InfoDetail.this, "读取数据失败！");
					e.printStackTrace();
				}
			}
		};
		
		network.doGetInDialog(netTask);
	}
	public void showImgs(AdapterView<?> parent, View view,
			int position, long id) {
		Intent i = new Intent(this,ImageBrowseActivity.class);
		// Passing the full list plus the tapped position lets the browser open on that image and
		// page through the rest.
		i.putExtra("extra_images", images);
		i.putExtra("extra_index", position);
		startActivity(i);
	}

	public void toBack(){
		finish();
	}
}
