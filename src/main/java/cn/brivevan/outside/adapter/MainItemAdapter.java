/*
 * Drives the grid of main-screen module cells. Each MainItem's KEYWORD chooses an icon drawable
 * and a target activity, and its NAME becomes the label. The constructor first prunes the given
 * list in place, removing items whose keyword is not one of the sixteen that inflaterView handles.
 * As a result, every remaining item matches a branch and gets an icon and a click target. Tapping
 * a cell starts its activity with fixed extras, and the cell's label is sent as the module title.
 */
package cn.brivevan.outside.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brivevan.outside.ui.AddressBookActivity;
import cn.brivevan.outside.ui.MainFaceActivity;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.customer.ItemCustomer;
import cn.brivevan.outside.ui.informationexamine.InformationList;
import cn.brivevan.outside.ui.newinfocollect.NewInfocollectListActivity;
import cn.brivevan.outside.ui.patroll.LineList;
import cn.brivevan.outside.ui.plan.PlanCalendar;
import cn.brivevan.outside.ui.plan.PlanCheckAndApprove;
import cn.brivevan.outside.ui.pleaseapprove.ItemMyApprove;
import cn.brivevan.outside.ui.shiftworkattence.ItemshiftWorkAttenceActivity;
import cn.brivevan.outside.ui.trajectory.ActualTrajectoryActivity;
import cn.brivevan.outside.ui.visit.ItemVisit;
import cn.brivevan.outside.ui.wdrw.ItemWDRW;
import cn.brivevan.outside.ui.wdsq.ItemWDSQ;
import cn.brivevan.outside.ui.wdxx.ItemWDXX;
import cn.brivevan.outside.ui.workattence.ItemWorkAttence;
import cn.brivevan.outside.ui.xxsj.InfoCollect;

import java.util.ArrayList;
import java.util.List;

public class MainItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<MainFaceActivity.MainItem> mKeywordList;

	public MainItemAdapter(Context context,List<MainFaceActivity.MainItem> keywordList) {
		this.mContext = context;
		// Pruning runs before the list is stored. Because removeAll changes the passed list
		// itself, the caller also sees the shorter list.
		checkItemKey(keywordList);
		this.mKeywordList = keywordList;
	}

	
	@Override
	public int getCount() {
		return mKeywordList == null ? 0 : mKeywordList.size();
	}

	@Override
	public Object getItem(int position) {
		return mKeywordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return inflaterView(position, convertView);
	}
	
	
	/**
	 * A recycled convertView is used when one is offered. That works only because every keyword
	 * left after pruning matches a branch below, which resets the drawable, listener and label for
	 * the new position. A view that matched no branch would keep the previous cell's icon and
	 * target.
	 */
	private View inflaterView(int position, View convertView) {
		View view;
		if(convertView != null){
			view = convertView;
		}else{
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item, null);
		}
		
		TextView textView = (TextView) view.findViewById(R.id.item_textview);
		
		MainFaceActivity.MainItem item = mKeywordList.get(position);
		String keyword = item.getKEYWORD();
		// Each branch puts one drawable above the label and binds the cell's click to one activity
		// class. It passes a null Intent, so setIconListener builds a new Intent on each tap.
		if(keyword!=null){
			if(keyword.equals("attendence")){//我的考勤
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_wdkq, 0, 0);
				setIconListener(textView, ItemWorkAttence.class,null);
			}else if(keyword.equals("customer")){//我的客户
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_wdkh, 0, 0);
				setIconListener(textView, ItemCustomer.class,null);
			}else if(keyword.equals("visit")){//我的拜访
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_wdbf, 0, 0);
				setIconListener(textView, ItemVisit.class,null);
			}else if(keyword.equals("plan")){//工作计划
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_gzjh, 0, 0);
				setIconListener(textView, PlanCalendar.class,null);
			}else if(keyword.equals("task")){//我的任务
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_wdrw, 0, 0);
				setIconListener(textView, ItemWDRW.class,null);
			}else if(keyword.equals("apply")){//我的申请
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_wdsq, 0, 0);
				setIconListener(textView, ItemWDSQ.class,null);
			}else if(keyword.equals("collect")){//信息收集
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_xxcj, 0, 0);
				setIconListener(textView, InfoCollect.class,null);
			}else if(keyword.equals("info")){//我的消息
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_wdxx, 0, 0);
				setIconListener(textView, ItemWDXX.class,null);
			}else if(keyword.equals("address")){//通讯录
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_txl, 0, 0);
				setIconListener(textView, AddressBookActivity.class,null);
			}else if(keyword.equals("planApprove")){//审批计划
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_plan_approve, 0, 0);
				setIconListener(textView, PlanCheckAndApprove.class,null);
				
			}else if(keyword.equals("applyApprove")){//审批申请
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_apply_approve, 0, 0);
				setIconListener(textView, ItemMyApprove.class,null);
			}else if(keyword.equals("collectApprove")){//审批收集
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_collect_approve, 0, 0);
				setIconListener(textView, InformationList.class,null);
			}else if(keyword.equals("searchTask")){//轨迹查询
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_patroll, 0, 0);
				setIconListener(textView, LineList.class,null);
			}else if(keyword.equals("trajectory")){//实际轨迹
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_gj, 0, 0);
				setIconListener(textView, ActualTrajectoryActivity.class,null);
			}else if(keyword.equals("shiftworkattendence")){//我的考勤
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_shift, 0, 0);
				setIconListener(textView, ItemshiftWorkAttenceActivity.class,null);
			}else if(keyword.equals("newcollect")){//公用资源
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_item_newzyfx, 0, 0);
				setIconListener(textView, NewInfocollectListActivity.class,null);
			}
			
			// The label is set after the listener is bound. This still works because the listener
			// reads the text when the cell is clicked, not when it is bound.
			textView.setText(item.getNAME());
		}
		return view;
	}
	
	
	 /**加载ICON的加载点击事件监听
     * @param view 
     */
    private void setIconListener(View view,final Class<? extends Activity> activityClass,final Intent myIntent){
    	// The listener goes on the passed view itself. The lookup of tv by item_textview returns
    	// that same TextView, because a View's findViewById matches the view itself when its id is
    	// the one requested.
    	if(view!=null){
    		final TextView tv = (TextView) view.findViewById(R.id.item_textview);
    		view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Every caller in this adapter passes null, so this branch is the one that
					// runs. It builds a new Intent per click with trajectory 0, an empty name and
					// userid, and the current label as title.
					if(myIntent==null){
						Intent intent = new Intent(mContext, activityClass);
						intent.putExtra("trajectory", 0);//0：不是，1：是
						intent.putExtra("name", "");//是时，传名字
						intent.putExtra("userid", "");//是时，传ID
						intent.putExtra("title", tv.getText().toString());//模块名
						System.out.println("----点击了---if----"+tv.getText().toString());
						mContext.startActivity(intent);
					}else{
						// A supplied Intent is reused across clicks, so the same extras are
						// written into it again on every tap.
						myIntent.putExtra("trajectory", 0);//0：不是，1：是
						myIntent.putExtra("name", "");//是时，传名字
						myIntent.putExtra("userid", "");//是时，传ID
						myIntent.putExtra("title", tv.getText().toString());//模块名
						mContext.startActivity(myIntent);
					}
					
				}
			});
    	}
    }
    
    /**
     * 检查 keyword是否为服务器下传KEYWORD内容
     * @param keywordList
     */
    private void checkItemKey(List<MainFaceActivity.MainItem> keywordList){
    	// Items are collected first and removed after the loop. Removing them inside this indexed
    	// loop would shift later items down and skip one.
    	List<MainFaceActivity.MainItem> delList = new ArrayList<MainFaceActivity.MainItem>();
    	for(int i=0; i<keywordList.size(); i++){
    		MainFaceActivity.MainItem item = keywordList.get(i);
			String keyword = item.getKEYWORD();
			// equals is called on the keyword directly, so every item's keyword must be non-null.
			// An item is kept only if its keyword is one of the sixteen handled in inflaterView.
			// For example, "task" stays, while a keyword such as "report" is dropped.
			if(!keyword.equals("attendence") && !keyword.equals("customer") && !keyword.equals("visit")
				&& !keyword.equals("plan") && !keyword.equals("task") && !keyword.equals("apply")
				&& !keyword.equals("collect") && !keyword.equals("info") && !keyword.equals("address")
				&& !keyword.equals("planApprove") && !keyword.equals("applyApprove") && !keyword.equals("collectApprove")
				&& !keyword.equals("searchTask") && !keyword.equals("trajectory") && !keyword.equals("shiftworkattendence")
				&& !keyword.equals("newcollect")){
				delList.add(item);
			}
	    }
	  
		// removeAll drops every element that equals one in delList, including repeats of the same
		// item.
		keywordList.removeAll(delList);
    }
	
}
