package cn.brivevan.outside.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivevan.outside.application.CmspApplication;
import cn.brivevan.outside.bean.SysUsers;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;

/**
 * The home: four tabs (messages, work, contacts, me) over one fragment container, opening on the
 * work tab. A tab's fragment is added the first time it is chosen and only hidden and shown after
 * that, so each builds its view once. The work tab's sliding menu is set up once its view exists.
 * Extra "flag": "1" after login, which has signed in to chat; "2" from the splash, so chat is
 * signed in here with the stored user.
 */
public class MainFaceActivity extends BaseActivity implements View.OnClickListener {

	/** A home module from item_initItems, filled by Gson. */
	public static class MainItem {
		/**
		 * Gson fills these by the reply's exact key names.
		 */
		private String KEYWORD;
		private String NAME;

		public String getKEYWORD() {
			return KEYWORD;
		}

		public String getNAME() {
			return NAME;
		}
	}

	/**
	 * These arrays and fragments share an index: i is the same tab in each. Reordering one means
	 * reordering all.
	 */
	private static final int[] TABS = { R.id.message_layout, R.id.work_layout,
			R.id.phone_layout, R.id.aboutmy_layout };
	private static final int[] ICONS = { R.id.message_iv, R.id.work_iv,
			R.id.phone_iv, R.id.aboutmy_iv };
	private static final int[] LABELS = { R.id.message_tv, R.id.work_tv,
			R.id.phone_tv, R.id.aboutmy_tv };
	private static final int[] ICON_NORMAL = { R.drawable.footbar_ces,
			R.drawable.footbar_work_one, R.drawable.footbar_phone_one,
			R.drawable.footbar_my_one };
	private static final int[] ICON_SELECTED = { R.drawable.footbar_ces_hover,
			R.drawable.footbar_work_two, R.drawable.footbar_phone_two,
			R.drawable.footbar_my_two };

	@InjectExtra(name = "flag")
	String flag;
	@Inject
	DhDB db;

	/**
	 * An entry stays null until that tab is first shown.
	 */
	private Fragment[] fragments = new Fragment[4];
	private MainFragment mainFragment;
	private boolean menuReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mianface);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		// Only "2" signs in here, and only if chat is not already signed in.
		if ("2".equals(flag) && !EMChat.getInstance().isLoggedIn()) {
			loginChat();
		}
		// Showing the work tab here sets mainFragment, which initMenu needs at the first onStart.
		showTab(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// the work tab's view is made when the activity starts
		initMenu();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			// A click on the current tab shows it again and repaints the icons. An id that matches
			// no tab does nothing.
			if (TABS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// The first choice adds (creates) the fragment; later ones only show it. The other
			// fragments that exist are hidden, and those never made are skipped.
			if (i == index && fragments[i] == null) {
				fragments[i] = newTab(i);
				ft.add(R.id.home_main_fragment, fragments[i]);
			} else if (i == index) {
				ft.show(fragments[i]);
			} else if (fragments[i] != null) {
				ft.hide(fragments[i]);
			}
			((ImageView) findViewById(ICONS[i]))
					.setImageResource(i == index ? ICON_SELECTED[i] : ICON_NORMAL[i]);
			((TextView) findViewById(LABELS[i])).setTextColor(getResources()
					.getColor(i == index ? R.color.blue : R.color.grey2));
		}
		ft.commit();
		// Runs the add now, so MainFragment's view exists before onStart calls initMenu.
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Index 1 also keeps the MainFragment in mainFragment. Any index past 2 gives AboutMyFragment.
	 */
	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new MessageFragment();
		case 1:
			mainFragment = new MainFragment();
			return mainFragment;
		case 2:
			return new PhoneFragment();
		default:
			return new AboutMyFragment();
		}
	}

	/** Once, at the first start, when the work tab's view exists. */
	private void initMenu() {
		// onStart runs again at each return to this screen; the flag keeps the menu from being set
		// up twice.
		if (!menuReady) {
			menuReady = true;
			mainFragment.initMenu();
			mainFragment.loadMenu();
		}
	}

	/** Chat sign-in with the stored user, as Login does after a sign-in. */
	private void loginChat() {
		// The newest login row by createtime is the current user.
		SysUsers user = db.queryFrist(SysUsers.class,
				" 1 = 1 order by createtime desc ");
		final String account = user.getAccount();
		// The stored password is the MD5, which is also the chat password.
		final String chatPassword = user.password;
		EMChatManager.getInstance().login(account, chatPassword, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The application keeps the name and password only after a successful sign-in.
				CmspApplication.getInstance().setUserName(account);
				CmspApplication.getInstance().setPassword(chatPassword);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}
}
