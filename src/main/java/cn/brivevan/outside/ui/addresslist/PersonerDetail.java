/*
 * Shows one colleague's profile, taken as a SortModel from the launching intent's extra "s", and
 * wires its actions. initView must run first: it sets the shared field sm, which the click
 * handlers, collection and isSet all read. The phone button opens a sheet for dialing or saving to
 * contacts, and the message button opens the SMS composer. The send row opens in-app chat unless
 * the profile is the signed-in user's own. The star asks the server to add a favorite, while isSet
 * reads the current favorite state at load; both update starIcon from the reply.
 */
package cn.brivevan.outside.ui.addresslist;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.application.CmspApplication;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.MessageFragment;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.chat.ChatActivity;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.ActionSheetDialog;
import cn.brivevan.outside.view.ActionSheetDialog.OnSheetItemClickListener;
import cn.brivevan.outside.view.ActionSheetDialog.SheetItemColor;
import cn.brivevan.outside.view.ImageRoundedTransformation;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public class PersonerDetail extends BaseActivity{
	/**
	 * The click attribute names toBack as this button's handler, so renaming that method also
	 * means changing this annotation.
	 */
	@InjectView(id=R.id.personer_detail_back,click="toBack")
	ImageButton back;
	@InjectView(id=R.id.person_detail_name)
	TextView name;
	@InjectView(id=R.id.person_detail_dept)
	TextView dept;
	@InjectView(id=R.id.person_detail_job)
	TextView job;
	@InjectView(id=R.id.person_detail_phone)
	TextView phone;
	@InjectView(id=R.id.person_detail_telphone)
	TextView telphone;
	@InjectView(id=R.id.person_detail_email)
	TextView email;
	@InjectView(id=R.id.person_detail_brithday)
	TextView brithday;
	@InjectView(id=R.id.person_detail_iv)
	ImageView detailIv;
	@InjectView(id=R.id.person_detail_name_iv)
	TextView nameIv;
	@InjectView(id=R.id.person_detail_phone_button)
	ImageView pButton;
	@InjectView(id=R.id.person_detail_message_button)
	ImageView mButton;
	@InjectView(id=R.id.send_message_layout)
	RelativeLayout send;
	@InjectView(id=R.id.person_detail_account)
	TextView account;
	@InjectView(id=R.id.person_detail_shoucang_button)
	RelativeLayout starButton;
	@InjectView(id=R.id.person_detail_shoucang)
	ImageView starIcon;
	private NetJSONAdapter adapter;
	private MessageFragment messageFragment;
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
    /**
     * Holds the profile being shown; it is null until initView reads it from the intent, and every
     * listener and request below reads it afterwards.
     */
    SortModel sm = null;
   
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personer_detail);
		initView();
	
	}
    public void initView(){
    	Intent intent=getIntent();
		// The launching intent must carry extras with a SortModel under "s"; if getExtras()
		// returns null, this line throws before anything is shown.
		sm=(SortModel) intent.getExtras().get("s");
		String imurl=sm.getImagurl();
		// Missing values arrive as the literal text "null", not as Java null, so the photo is
		// loaded only when real text is present; otherwise a text badge is built from the name.
		if (!imurl.equals("null")) {
        	String url=AppUtils.getImage(imurl);
    		// Picasso fetches the image asynchronously and crops it to an oval before placing it
    		// in detailIv.
    		Picasso.with(this).load(url).transform(ImageRoundedTransformation.getTransformationOval(0, 0)).into(detailIv);
		}else{
			String name=sm.getName();
			// The badge keeps the whole name at length 2, the last two characters at lengths 3 and
			// 4, and the last three at length 5; for example "ABCD" gives "CD". Any other length
			// leaves nameIv unchanged.
			if (name.length()==2) {
				nameIv.setText(name);
			}else if (name.length()==3) {
				nameIv.setText(name.substring(name.length()-2, name.length()));
			}else if (name.length()==4) {
				nameIv.setText(name.substring(name.length()-2, name.length()));
			}else if (name.length()==5) {
				nameIv.setText(name.substring(name.length()-3, name.length()));
			}
		}
		// An ideographic space is appended after the name, so name.getText(), which is later
		// passed to chat, includes that trailing space.
		name.setText(sm.getName()+"　");	dept.setText(sm.getDeptName());
		// The job, landline, email and birthday fields use the same "null"-text test and show a
		// fixed placeholder in its place; the mobile and account are shown exactly as given.
		if (!(sm.getRoleName()).equals("null")) {
			job.setText(sm.getRoleName());
		}else{
			job.setText("未录入");
		}
		phone.setText(sm.getPhone());
		if (!(sm.getTelPhone()).equals("null")) {
			telphone.setText(sm.getTelPhone());
		}else{
			telphone.setText("未录入");
		}
		if (!(sm.getEmail()).equals("null")) {
			email.setText(sm.getEmail());
		}else{
			email.setText("未录入");
		}
		if (!(sm.getBrithday()).equals("null")) {
			brithday.setText(sm.getBrithday());
		}else{
			brithday.setText("未录入");
		}
		account.setText(sm.getAccount());
		// Copied into finals so the click listeners below can capture them; a landline missing
		// as the text "null" is offered as an empty number.
		final String personName=sm.getName();
		final String mobile=sm.getPhone();
		final String landline="null".equals(sm.getTelPhone())?"":sm.getTelPhone();
	    pButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPops(personName,mobile,landline);	
			}
		});
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The smsto: URI with an empty sms_body opens the messaging app addressed to the
				// mobile number, with a blank draft.
				Uri smsToUri = Uri.parse("smsto:"+mobile);
	   			   Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri );
	   			   mIntent.putExtra("sms_body","");
	   			   startActivity( mIntent );
			}
		});
		//发消息
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String selfChatTip = getResources().getString(R.string.Cant_chat_with_yourself);
                // Chat is refused when the profile's account equals the signed-in user name, so a
                // user cannot open a conversation with themselves.
                if(sm.getAccount().equals(CmspApplication.getInstance().getUserName())){
                    Toast.makeText(PersonerDetail.this, selfChatTip, Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent();
        			intent.setClass(PersonerDetail.this, ChatActivity.class);
        			// Both extras are CharSequence values read from the TextViews, not from sm, so
        			// the name carries the appended space; the call to finish() then removes this
        			// screen from the back stack.
        			intent.putExtra("userId", account.getText());
        			intent.putExtra("username", name.getText());
        			startActivity(intent);
        			finish();
                }
			}
		});
		starButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			   collection();	
			}
		});   
		// isSet must run after sm is assigned because it sends sm.getFid() as PERSONID.
		isSet();
    }
    
	/**
	 * The sheet dials the mobile or the landline, or saves the name and the mobile to the phone's
	 * contacts.
	 */
	public void showPops(final String username, final String mobile,final String landline){
			// The sheet items are, in order, dial mobile, dial landline and save. A null number
			// gives a bare label; the landline from initView is never null but may be empty, and
			// then the label has no number and dialing opens "tel:" with nothing after it.
			new ActionSheetDialog(PersonerDetail.this).builder().setTitle(username).setCancelable(true)
			.setCanceledOnTouchOutside(true).
			addSheetItem(mobile==null?"打电话":"打电话"+mobile, SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent =  new Intent(  
							   		 "android.intent.action.DIAL");  
							   		 intent.setData(Uri.parse("tel:"+mobile));  
							   		 startActivity(intent);
						}
					}). addSheetItem(landline==null?"打电话":"打电话"+landline, SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent intent =  new Intent(  
									   		 "android.intent.action.DIAL");  
									   		 intent.setData(Uri.parse("tel:"+landline));  
									   		 startActivity(intent);
								}
							}). addSheetItem("保存到手机", SheetItemColor.Blue,
									new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
									ContentResolver cr = getContentResolver();  
									Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");  
									ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();  
									  
									//创建一个空的ContentProviderOperation.Builder对象  
									ContentProviderOperation op1 = ContentProviderOperation.newInsert(uri).withValue("account_name", null).build();  
									operations.add(op1);  
									//添加姓名  
									uri = Uri.parse("content://com.android.contacts/data");//不能缺少  
									ContentProviderOperation op2 = ContentProviderOperation.newInsert(uri)  
									        .withValueBackReference("raw_contact_id", 0)//指定插入的rawContactId  
									        .withValue("mimetype", "vnd.android.cursor.item/name").withValue("data2", username).build();  
									operations.add(op2);  
									  
									//添加电话  
									ContentProviderOperation op3 = ContentProviderOperation.newInsert(uri)  
									    .withValueBackReference("raw_contact_id", 0)//指定插入的rawContactId  
									    .withValue("mimetype", "vnd.android.cursor.item/phone_v2")  
									    .withValue("data1", mobile)//要插入的内容  
									    .withValue("data2", "2").build();//类型在com.android.CommonDataKinds.Phone中找到  
									operations.add(op3);  
									  
									// A failed batch is logged and told to the user.
									try {  
									    // All three inserts go to the contacts provider in a
									    // single applyBatch call.
									    cr.applyBatch("com.android.contacts", operations);//确定操作  
									    Toast.makeText(PersonerDetail.this, "保存成功", Toast.LENGTH_LONG).show();  
									} catch (Exception e) {  
									    e.printStackTrace();  
									    Toast.makeText(PersonerDetail.this, "保存失败", Toast.LENGTH_LONG).show();  
									}								
						}
			}).show();
}
	public void collection(){
		// Both requests send USERID, taken from the local SysUsers row with the latest createtime,
		// and PERSONID, taken from the shown profile.
		DhNet net =new DhNet(AppUtils.getUrl("usercollection_Add"));
		String id= db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ").getUserid();
		net.addParam("USERID",id);
		net.addParam("PERSONID", sm.getFid());
		NetTask netTask=new NetTask(this) {
			@SuppressLint("NewApi") @Override
			public void doInUI(Response response, Integer status) {
				try {
					JSONObject o=response.jSON();
					// The filled star is shown only when msg equals this exact reply text; any
					// other msg shows the outline star. The msg is toasted either way, and a parse
					// error only prints a stack trace and leaves the icon as it was.
					if (o.getString("msg").equals("收藏成功")) {
						starIcon.setBackgroundResource(R.drawable.txl_gzed);
					}else{
						starIcon.setBackgroundResource(R.drawable.txl_gz);
					}
					dialoger.showToastLong(PersonerDetail.this, o.getString("msg"));
					
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		};
		net.doPostInDialog(netTask);
	}
	public void isSet(){
		// Asks the server whether this profile is already a favorite, so the star is correct
		// before the user taps it.
		DhNet net =new DhNet(AppUtils.getUrl("usercollection_isStored"));
		String id= db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ").getUserid();
		net.addParam("USERID",id);
		net.addParam("PERSONID", sm.getFid());
		NetTask netTask=new NetTask(this) {
			@SuppressLint("NewApi") @Override
			public void doInUI(Response response, Integer status) {
				try {
					int flag=response.jSON().getInt("flag");
					// A flag of 1 means stored and shows the filled star; any other value shows
					// the outline star.
					if (flag==1) {
						// View.setBackground needs API 16, which is why the NewApi lint check is
						// suppressed on this method.
						starIcon.setBackground(getResources().getDrawable(R.drawable.txl_gzed));
					}else{
						starIcon.setBackground(getResources().getDrawable(R.drawable.txl_gz));
					}							
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		};
		net.doPostInDialog(netTask);
	}
	
	public void toBack(){
		System.out.println("---------------------------");
		finish();
	}
}
