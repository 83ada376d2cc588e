/*
 * Builds the home screen: it inflates the main layout, asks the server for the function-module
 * grid of the newest stored user, and draws the cached copy of that reply right away. It also
 * sends the push client id to the server, compares the installed versionCode with the server's,
 * and registers a refresh broadcast receiver that onDestroyView removes again. initPush, loadItems
 * and loadMenu each look up the newest SysUsers row by createtime on their own. loadMenu reads
 * views from the SlidingMenu that initMenu creates, so initMenu must run before it.
 */
package cn.brivevan.outside.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.adapter.MainItemAdapter;
import cn.brivevan.outside.application.CmspApplication;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.db.QueryCacheDB;
import cn.brivevan.outside.ui.dialog.AppDownloadDialog;
import cn.brivevan.outside.ui.share.ShareApp;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.DialogQuit;
import cn.brivevan.outside.util.GlobalVar;
import cn.brivevan.outside.util.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zbar.lib.CaptureActivity;

import java.util.List;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainFragment extends Fragment {

	private Button leftButton;

	TextView text_menu_login_name;
	TextView loginTime;

	@Inject
	IDialog dialoger;

	private SlidingMenu menu;

	private ImageView remindBtn;

	ProgressDialog pd;

	View rootView;// 主页界面
	/**
	 * Resolved from the shared IoC container when the fragment object is constructed, before any
	 * lifecycle call, and used by every user lookup below.
	 */
	DhDB db = IocContainer.getShare().get(DhDB.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must be set before loadItems and disposeData run, because disposeData finds the
		// grid through it.
		rootView = inflater.inflate(R.layout.main, container, false);
		loadItems();
		initPush();
		// 初始化更新版本检测
		checkVersion(false);
		// The receiver is registered here and unregistered in onDestroyView; the two calls must
		// stay paired or the activity leaks it, or unregister throws.
		initReceiver();
		// 设置缓存数据
		disposeData(QueryCacheDB.getHomeItemData());
		// 保存版本号，对比缓存
		QueryCacheDB.setVersion(GlobalVar.APP_VERSION);
		return rootView;
	}

	// 初始化推送
	public void initPush() {
		// 注册 ClientId到服务器，为推送做准备
		PushManager.getInstance().initialize(
				getActivity().getApplicationContext());
		String cilentId = PushManager.getInstance().getClientid(
				getActivity().getApplicationContext());
		Logger.i("Main", "cilentId:---------------" + cilentId);
		// The client id is only sent when the network check passes and the id is neither null nor
		// empty.
		if (AppUtils.checkNetWorkStatus(getActivity())) {
			if (cilentId != null && !cilentId.equals("")) {
				// Takes the newest stored user by createtime; with no user row nothing is sent.
				SysUsers user = db.queryFrist(SysUsers.class,
						" 1 = 1 order by createtime desc ");
				if (user == null) {
					return;
				}
				DhNet net = new DhNet(
						AppUtils.getUrl("loginuser_client_updateTClientId"));
				net.addParam("TCLIENTID", cilentId);
				net.addParam("id", user.getUserid());
				// The reply to the client id update is ignored.
				NetTask netTask = new NetTask(getActivity()) {

					@Override
					public void doInUI(Response response, Integer transfer) {
					}
				};
				net.doPost(netTask);
			}
		}
	}

	// 加载主页功能模块
	public void loadItems() {
		// The same newest-user lookup as initPush; with no user row only the cached grid shows.
		SysUsers user = db.queryFrist(SysUsers.class,
				" 1 = 1 order by createtime desc ");
		if (user == null) {
			return;
		}
		DhNet net = new DhNet(AppUtils.getUrl("item_initItems"));
		net.addParam("ROLEID", user.roleid);
		net.addParam("android", "1");
		net.addParam("COMPANYID", user.getCompanyId());
		NetTask netTask = new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// The whole reply body is cached, even when success is false, and the next
				// onCreateView draws it from the cache.
				String data = response.plain();
				QueryCacheDB.setHomeItemData(data);
				// The reply can arrive after the fragment has left its activity; disposeData needs
				// getActivity for the adapter and the toast.
				if (getActivity() != null) {
					disposeData(data);
				}
			}
		};
		net.doPost(netTask);
	}

	/**
	 * Turns a reply into a grid: null or empty text does nothing, success true maps the items
	 * array through Gson into MainItem objects and sets a new adapter, and success false shows a
	 * toast.
	 */
	public void disposeData(String info) {
		if (!TextUtils.isEmpty(info)) {
			try {
				JSONObject json = new JSONObject(info);
				// A reply without a success or items key throws JSONException, which is only
				// printed, so the grid stays as it was.
				if (json.getBoolean("success")) {
					JSONArray array = json.getJSONArray("items");
					Gson gson = new Gson();
					List<MainFaceActivity.MainItem> keywordList = gson
							.fromJson(array.toString(),
									new TypeToken<List<MainFaceActivity.MainItem>>() {
									}.getType());
					GridView itemsView = (GridView) rootView
							.findViewById(R.id.main_items);
					MainItemAdapter adapter = new MainItemAdapter(
							getActivity(), keywordList);
					itemsView.setAdapter(adapter);

				} else {
					dialoger.showToastLong(getActivity(), "获取模块失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Attaches the left sliding menu to the host activity and wires its entries, which are looked
	 * up in the menu's own layout.
	 */
	public void initMenu() {

		// initMenu needs an attached activity, and it sets the menu field that loadMenu reads.
		menu = new SlidingMenu(getActivity());
		menu.setMode(SlidingMenu.LEFT);
		menu.setBehindOffsetRes(R.dimen.left_menu_dimen);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.left_menu);
		// 查看个人基本信息
		View buttonPersonInfo = menu
				.findViewById(R.id.menu_item_personInfromation);
		buttonPersonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SettingPersonalInfo.class);
				startActivity(intent);
			}
		});
		// 修改密码页面
		View buttonUpdatePassword = menu.findViewById(R.id.menu_item_updateps);
		buttonUpdatePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PasswordUpdate.class);
				startActivity(intent);
			}
		});

		// 意见反馈
		View buttonFeedback = menu.findViewById(R.id.menu_item_yjfk);
		buttonFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						OpinionFeedback.class);
				startActivity(intent);
			}
		});
		// 版本更新
		View buttonCheckVersion = menu.findViewById(R.id.menu_item_bdupdate);
		buttonCheckVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVersion(true);
			}
		});
		// 关于页面
		View buttonAbout = menu.findViewById(R.id.menu_item_about);
		buttonAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), About.class);
				startActivity(intent);
			}
		});
		View buttonExit = menu.findViewById(R.id.menu_item_exit);
		buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogQuit(getActivity()).safeDialog();
			}
		});
		View buttonScan = menu.findViewById(R.id.menu_item_scan);
		buttonScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				startActivity(intent);
			}
		});
		View buttonShare = menu.findViewById(R.id.menu_item_share);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareApp.class);
				startActivity(intent);
			}
		});
		View buttonSet = menu.findViewById(R.id.menu_item_set);
		buttonSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SetSupervisor.class);
				// The extra key is spelled falg and carries the value 1; the work-call entry below
				// passes the same pair.
				intent.putExtra("falg", 1);
				startActivity(intent);
			}
		});
		View buttonWorkCall = menu.findViewById(R.id.menu_item_call);

		buttonWorkCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WorkattenceCall.class);
				intent.putExtra("falg", 1);
				startActivity(intent);
			}

		});

	}

	/***
	 * 判断是否有新版本
	 */
	public void checkVersion(final boolean show) {
		// When the package lookup fails, localVersion keeps its old value, which is 0 on the first
		// call.
		try {
			PackageInfo packageInfo = getActivity().getApplicationContext()
					.getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			localVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// show only decides whether the user gets feedback: the startup call passes false and
		// stays silent unless an update exists, while the menu entry passes true.
		if (!AppUtils.checkNetWorkStatus(getActivity())) {
			if (show)
				Toast.makeText(getActivity(),
						"网络不可用！", Toast.LENGTH_SHORT).show();
		} else {
			DhNet net = new DhNet(AppUtils.getUrl("version_client_getVersion"));
			NetTask netTask = new NetTask(getActivity()) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					if (getActivity() == null) {
						return;
					}
					try {
						Logger.i("Main", "---------------Version"
								+ response.plain());
						JSONObject json = new JSONObject(response.plain());

						if (json.getBoolean("success")) {
							// With an installed versionCode of 5 and a server version-code of 6, 5
							// < 6, so the download dialog opens with the full reply JSON and a
							// title such as "V" + APP_VERSION + "- V" + versionName.
							versionCode = json.getInt("version-code");
							String versionName = json
									.getString("version-name");
							System.out.println(localVersion
									+ "-----------------+" + versionCode);
							if (localVersion < versionCode) {
								String title = "V" + GlobalVar.APP_VERSION
										+ "- V" + versionName;
								new AppDownloadDialog(getActivity(), json
										.toString(), title).show();
							} else if (show) {
								Toast.makeText(getActivity(),
										"当前为最新版本,无需更新！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (show)
								Toast.makeText(getActivity(),
										json.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// A check the user starts runs as a GET inside a progress dialog; the silent startup
			// check runs as a POST without one.
			if (show) {
				net.doGetInDialog(netTask);
			} else {
				net.doPost(netTask);
			}
		}
	}

	/**
	 * Both values are written by checkVersion and its callback and compared only inside that
	 * callback.
	 */
	private int localVersion;
	private int versionCode;

	/***
	 * 加载菜单设置
	 */
	public void loadMenu() {

		text_menu_login_name = (TextView) menu
				.findViewById(R.id.menu_login_name);
		loginTime = (TextView) menu.findViewById(R.id.menu_login_time);

		SysUsers user = db.queryFrist(SysUsers.class,
				" 1 = 1 order by createtime desc ");
		if (user != null) {
			text_menu_login_name.setText(user.getUsername());
			// Characters 11 to 15 of createtime are shown; for text laid out as yyyy-MM-dd
			// HH:mm:ss that is HH:mm, and a string shorter than 16 characters throws
			// StringIndexOutOfBoundsException.
			loginTime.setText("登录时间："
					+ user.getCreatetime().substring(11, 16));
		}

	}

	BroadcastReceiver mRefreshBroadcastReceiver;

	public void initReceiver() {

		IntentFilter intentFilter = new IntentFilter();
		// 接收更新界面广播
		intentFilter.addAction("action.remind.refreshCount");
		mRefreshBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String count = intent.getStringExtra("count");

			}
		};
		// The receiver is registered on the host activity, not on the fragment, so it must be
		// unregistered there as well.
		getActivity().registerReceiver(mRefreshBroadcastReceiver,
				intentFilter);

	}

	@Override
	public void onResume() {

		super.onResume();

		// The cast needs the app's Application class to be CmspApplication, and location loading
		// runs again on every resume.
		CmspApplication app = ((CmspApplication) getActivity().getApplication());
		// 加载定位
		app.loadLocation();

	}

	@Override
	public void onDestroyView() {
		// Runs before super.onDestroyView while getActivity is still attached.
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		super.onDestroyView();
	}

}
