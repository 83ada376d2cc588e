// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: a list adapter
// over the JSON rows of a paged list endpoint. Each page is POSTed with the addparam values plus
// Const.netadapter_page_no and Const.netadapter_step; the reply's Const.response_data array (or a bare
// array) holds the rows and Const.response_total the row count. Each row view shows its fields by addField.
package net.duohuo.dhroid.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.dialog.DialogImpl;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetJSONAdapter extends BaseAdapter implements INetAdapter {
	protected List<JSONObject> mVaules = new ArrayList<JSONObject>();

	private final String url;
	private final Context context;
	private final int itemLayoutId;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private final List<FieldMap> fields = new ArrayList<FieldMap>();
	private LoadSuccessCallBack loadSuccessCallBack;
	private int pageNo;
	private boolean more = true;
	private boolean loading;
	/** Counts the loads; a reply to any but the latest is dropped. */
	private int loadCount;
	private Dialog progress;

	public NetJSONAdapter(String url, Context context, int itemLayoutId) {
		this.url = url;
		this.context = context;
		this.itemLayoutId = itemLayoutId;
	}

	public void addparam(String key, Object value) {
		params.put(key, value);
	}

	public void addField(String key, int refId) {
		fields.add(new FieldMap(key, refId));
	}

	public void addField(FieldMap fieldMap) {
		fields.add(fieldMap);
	}

	/** Called after each load, once the rows are in; also after a failure, with isSuccess() false. */
	public void setOnLoadSuccess(LoadSuccessCallBack loadSuccessCallBack) {
		this.loadSuccessCallBack = loadSuccessCallBack;
	}

	/** The rows already shown stay until page 1 arrives. */
	@Override
	public void refresh() {
		load(1);
	}

	@Override
	public void showNext() {
		if (!loading && more) {
			load(pageNo + 1);
		}
	}

	@Override
	public boolean hasMore() {
		return more;
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	/** Shows a progress dialog while the first page loads. */
	public void showProgressOnFrist(boolean show) {
		if (show && loading && pageNo == 1 && progress == null) {
			progress = DialogImpl.showProgress(context);
		}
	}

	/** The page last requested. */
	public int getPageNo() {
		return pageNo;
	}

	public void addAll(List<JSONObject> ones) {
		mVaules.addAll(ones);
	}

	public void insert(int index, JSONObject item) {
		mVaules.add(index, item);
	}

	private void load(final int page) {
		final int count = ++loadCount;
		loading = true;
		pageNo = page;
		DhNet net = new DhNet(url);
		net.addParams(params);
		net.addParam(Const.netadapter_page_no, page);
		net.addParam(Const.netadapter_step, Const.netadapter_step_default);
		net.doPost(new NetTask(context) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (count == loadCount) {
					loaded(page, response);
				}
			}

			@Override
			public void onErray(Response response) {
				if (count == loadCount) {
					super.onErray(response);
					loaded(page, response);
				}
			}
		});
	}

	private void loaded(int page, Response response) {
		loading = false;
		DialogImpl.dismiss(progress);
		progress = null;
		if (response.isSuccess()) {
			JSONObject json = response.jSON();
			JSONArray data = json == null ? bare(response.result) : json.optJSONArray(Const.response_data);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; data != null && i < data.length(); i++) {
				if (data.optJSONObject(i) != null) {
					rows.add(data.optJSONObject(i));
				}
			}
			if (page == 1) {
				mVaules.clear();
			}
			addAll(rows);
			int total = json == null ? -1 : json.optInt(Const.response_total, -1);
			more = !rows.isEmpty() && (total >= 0 ? mVaules.size() < total : rows.size() >= Const.netadapter_step_default);
		} else if (page > 1) {
			pageNo = page - 1;
		}
		notifyDataSetChanged();
		if (loadSuccessCallBack != null) {
			loadSuccessCallBack.callBack(response);
		}
	}

	/** A reply that is a bare array is the rows themselves. */
	private static JSONArray bare(String result) {
		try {
			return new JSONArray(result);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int getCount() {
		return mVaules.size();
	}

	@Override
	public Object getItem(int position) {
		return mVaules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
		}
		bindView(view, position, mVaules.get(position));
		return view;
	}

	/** Shows each field in the row's view with its id: JSON null as "", views other than TextView untouched. */
	public void bindView(View itemView, int position, JSONObject item) {
		for (FieldMap field : fields) {
			Object value = field.fix(itemView, position, item.opt(field.key), item);
			View target = itemView.findViewById(field.refId);
			if (target instanceof TextView) {
				((TextView) target).setText(value == null || value == JSONObject.NULL ? "" : value.toString());
			}
		}
	}
}
