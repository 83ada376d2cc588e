/*
 * Settings screen for four attendance reminder switches: clock-in, clock-out, sound and vibration.
 * loadDate() fetches the current values for the newest stored user and sets each switch together
 * with a matching text view. Each switch listener then copies its state into that text view as "0"
 * for on and "1" for off. onSave() posts the four text values with the user id and closes the
 * screen when flag is 1, so the text views, not the switches, hold the values sent.
 */
package cn.brivevan.outside.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.UISwitchButton;

import com.likebamboo.imagechooser.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * 考勤提醒修改
 */
public class WorkattenceCall extends BaseActivity {
	/**
	 * Both click attributes name methods that are called by name: back runs toBack and save runs
	 * onSave.
	 */
	@InjectView(click="toBack",id=R.id.item_workattencecall_back)
	View back;
	@InjectView(click="onSave",id=R.id.item_workattencecall_save)
	View save;
	@InjectView(id=R.id.workattence_out)
	UISwitchButton workattenceOut;
	@InjectView(id=R.id.workattence_in)
	UISwitchButton workattenceIn;
	@InjectView(id=R.id.workattence_music)
	UISwitchButton workattenceMusic;
	@InjectView(id=R.id.workattence_shock)
	UISwitchButton workattenceShock;
	/**
	 * These four text views carry the "0"/"1" value for each switch, and onSave reads them instead
	 * of the switches.
	 */
	@InjectView(id=R.id.workattence_intv)
	TextView inTv;
	@InjectView(id=R.id.workattence_outtv)
	TextView outTv;
	@InjectView(id=R.id.workattence_musictv)
	TextView musicTv;
	@InjectView(id=R.id.workattence_shocktv)
	TextView shockTv;
	@Inject
	DhDB db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workattencecall);
		// loadDate() sets the text views itself alongside setChecked, so they are correct whether
		// or not the listeners below are already attached when the reply arrives.
		loadDate();
		//上班开关
		workattenceIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checked maps to "0" and unchecked to "1", the same coding the server uses.
				if(isChecked){
					inTv.setText("0");
				}else{
					inTv.setText("1");
				}
				
			}
		});
		//下班开关
		workattenceOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					outTv.setText("0");
				}else{
					outTv.setText("1");
				}
			}
		});	
		//声音开关
		workattenceMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					musicTv.setText("0");
				}else{
					musicTv.setText("1");
				}
			}
		});	
		//震动开关
		workattenceShock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					shockTv.setText("0");
				}else{
					shockTv.setText("1");
				}
			}
		});
	}
	//加载考勤提醒设置
	public void loadDate(){
		DhNet net = new DhNet(AppUtils.getUrl("attendance_Attendance"));
		// The newest user row by createtime is the user whose settings are loaded; it must exist,
		// since its id is read directly.
		SysUsers user = db.queryFrist(SysUsers.class," 1 = 1 order by createtime desc ");
		net.addParam("ID", user.getUserid());
		NetTask netTask = new NetTask(WorkattenceCall.this){
			@Override
			public void doInUI(Response response, Integer transfer) {
				try{
					// The settings sit under the "attendance" key; a null result means the server
					// has nothing for this user and only a toast is shown.
					JSONObject dataJson =response.jSONFrom("attendance");
					System.out.println(dataJson !=null);
					if(dataJson !=null){
						// A missing key makes getInt throw, which lands in the catch and shows the
						// load-failure toast with the switches unchanged.
						int singIn=dataJson.getInt("SIGNIN");//获取到上班数据
						int singOut=dataJson.getInt("SIGNOUT");//获取到下班数据
						int sounds=dataJson.getInt("SOUNDS");//获取到声音数据
						int shock=dataJson.getInt("SHOCK");//获取到震动数据
						//开关显示状态
						if(singIn==0){
							workattenceIn.setChecked(true);//为上班开关设置值
							inTv.setText("0");
						}else{
							workattenceIn.setChecked(false);
							inTv.setText("1");
						}
						if(singOut==0){
							workattenceOut.setChecked(true);//为下班开关设置值
							outTv.setText("0");
						}else{
							workattenceOut.setChecked(false);
							outTv.setText("1");
						}
						if(sounds==0){
							workattenceMusic.setChecked(true);//为声音开关设置值
							musicTv.setText("0");
						}else{
							workattenceMusic.setChecked(false);
							musicTv.setText("1");
						}
						if(shock==0){
							workattenceShock.setChecked(true);//为震动开关设置值
							shockTv.setText("0");
						}else{
							workattenceShock.setChecked(false);
							shockTv.setText("1");
						}
						Toast.makeText(WorkattenceCall.this, "载入数据成功", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(WorkattenceCall.this, "服务端未设置", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(WorkattenceCall.this, "载入数据失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		};
		net.doPost(netTask);
	}
	
	public void onSave(){
		// The user is read again rather than kept from loadDate, so the id sent is the newest row
		// at save time.
		SysUsers user = db.queryFrist(SysUsers.class," 1 = 1 order by createtime desc ");
		DhNet  net=	new DhNet(AppUtils.getUrl("attendance_Update"));
		Map<String, Object> parmarMap=new HashMap<String, Object>();
		parmarMap.put("ID", user.getUserid());
		// The values are sent exactly as shown in the text views, so a switch the user never
		// touched sends whatever loadDate set, or the layout's initial text if loading failed.
		parmarMap.put("SIGNIN", inTv.getText());
		parmarMap.put("SIGNOUT", outTv.getText());
		parmarMap.put("SOUNDS", musicTv.getText());
		parmarMap.put("SHOCK", shockTv.getText());
		net.addParams(parmarMap);
		NetTask netTask = new NetTask(WorkattenceCall.this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// The reply must be JSON with an int flag; only flag 1 closes the screen, and
					// anything else, including an unreadable body, shows a failure toast and stays
					// open.
					JSONObject dataJson = new JSONObject(response.plain());
					if(dataJson.getInt("flag")==1){
						Toast.makeText(WorkattenceCall.this, "设置成功", Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(WorkattenceCall.this, "设置失败", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(WorkattenceCall.this, "设置失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		net.doPostInDialog(netTask);
	}
	
	/**
	 * Leaves without posting, so any switch changes are dropped.
	 */
	public void toBack(){
		finish();
	}
}
