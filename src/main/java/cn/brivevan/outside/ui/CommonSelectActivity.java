/*
 * Shows a single-choice list of Code entries and returns the picked entry to the caller. The
 * entries come either from a server endpoint named by the "url" extra or, when that extra is
 * empty, from one of two fixed pairs chosen by the "type" extra. The shared list feeds
 * CommonAdapter, which highlights the row whose text equals the "selectName" extra. Tapping a row
 * sets RESULT_OK with that row's id and text and closes the screen.
 */
package cn.brivevan.outside.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.bean.Code;
import cn.brivevan.outside.ui.wdsq.ItemQJSQ;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.Logger;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;

public class CommonSelectActivity extends BaseActivity {
	/**
	 * Compared with the "type" extra to choose the fixed task-type pair (ids 1 and 5) instead of
	 * the pass/fail pair (ids 1 and 2).
	 */
	public static final int SELECT_TASK_TYPE = 1;
	@InjectView(click = "toBack",id = R.id.item_workattenceplace_back)
	View backBtn;
	@InjectView(id = R.id.workattence_place_lv,itemClick = "onItemClick")
	ListView lv;
	@InjectView(id = R.id.select_title)
	TextView mTitle;
	private CommonAdapter adapter;
	/**
	 * Backing data read by position in both the adapter and onItemClick, so a row's position in
	 * the ListView is its index here.
	 */
	private List<Code> list = new ArrayList<Code>();
	/**
	 * When null, getView never sets the text color or icon visibility, so rows keep what the row
	 * layout defines.
	 */
	private String selectName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_select_activity);
		mTitle.setText("请选择类型");
		initData();
	}

	/**
	 * The adapter is attached before any loading so that each notifyDataSetChanged below redraws
	 * the list.
	 */
	private void initData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			selectName = intent.getStringExtra("selectName");
			String url = intent.getStringExtra("url");
			String field=intent.getStringExtra("FIELD");
			adapter = new CommonAdapter();
			lv.setAdapter(adapter);
			// A non-empty URL means entries come from the server; the optional FIELD extra is
			// forwarded as a parameter of the same name.
			if(!TextUtils.isEmpty(url)){
				DhNet net=new DhNet(AppUtils.getUrl(url));
				if(!TextUtils.isEmpty(field)){
					net.addParam("FIELD", field);
				}
				NetTask netTask=new NetTask(CommonSelectActivity.this) {
					public void doInUI(Response response, Integer transfer) {
						try {
							// Cleared first so a repeated response replaces the rows rather than
							// appending to them.
							list.clear();
							Logger.i("CommonSelectActivity", "---------------"+response.plain());
							JSONArray dataJson = new JSONArray(response.plain());
							for (int i = 0; i < dataJson.length(); i++) {
								// CODE arrives as a string and is parsed to int; a non-numeric
								// value throws and ends parsing through the catch below.
								int code=Integer.parseInt(dataJson.getJSONObject(i).getString("CODE")) ;
								String text=dataJson.getJSONObject(i).getString("CODEDESC") ;
								// Entries with CODE 0 are dropped, e.g.
								// [{CODE:"0"},{CODE:"3",CODEDESC:"x"}] yields one row with id 3.
								if(code!=0){
									list.add(new Code(code, text)) ;
								}
							}
							adapter.notifyDataSetChanged();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				};
				net.doGetInDialog(netTask);
			}else{
				// A missing "type" extra reads as 0, which takes the else branch.
				if(SELECT_TASK_TYPE == (intent.getIntExtra("type", 0))){//选择任务类型
					list.add(new Code(1, "已执行")) ;
					list.add(new Code(5, "已完成")) ;
					adapter.notifyDataSetChanged();
				}else{
					list.add(new Code(1, "通过")) ;
					list.add(new Code(2, "不通过")) ;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	public void toBack(){
		finish();
	}

	private class CommonAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}


		/**
		 * Rows are recycled through convertView; highlighting compares display text, so two
		 * entries with the same text would both be marked.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),R.layout.adapter_workattence_place, null);
			}
			TextView name = (TextView)convertView.findViewById(R.id.placename);
			ImageView ico=(ImageView) convertView.findViewById(R.id.placeico);
			name.setText(list.get(position).getText());
			if(selectName!=null){
				if(selectName.equals(list.get(position).getText())){
					name.setTextColor(parent.getContext().getResources().getColor(R.color.blue));
					ico.setVisibility(View.VISIBLE);
				}else{
					name.setTextColor(parent.getContext().getResources().getColor(R.color.grey2));
					ico.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
	/**
	 * The result intent carries the chosen Code's id as "id" and its text as "text"; the caller
	 * reads them from onActivityResult.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
		Intent intent=new Intent(CommonSelectActivity.this,ItemQJSQ.class);
		intent.putExtra("id", list.get(pos).getId());
		intent.putExtra("text", list.get(pos).getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
