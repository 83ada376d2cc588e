/*
 * Lets the user pick which location sources (wifi, 基站, GPS, 离线) to use and hands the choice back
 * to the calling screen. onCreate reads a comma-separated list from the "away" extra and ticks the
 * matching boxes. On confirm, the texts of the ticked boxes are joined with commas and returned
 * under "way" with RESULT_OK. The "type" extra only decides which activity class the result intent
 * names. If nothing is ticked, a toast is shown and the screen stays open.
 */
package cn.brivevan.outside.ui.trajectory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.ui.R;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class TrajectoryWayActivity extends BaseActivity {
	@InjectView(click = "toBack", id = R.id.way_back)
	View back;
	@InjectView(id = R.id.jizhan_tv)
	RelativeLayout jizhanRelayout;
	@InjectView(id = R.id.wifi_tv)
	RelativeLayout wifiRelayout;
	@InjectView(id = R.id.lixian_tv)
	RelativeLayout lixianRelayout;
	@InjectView(id = R.id.gps_tv)
	RelativeLayout gpsRelayout;
	@InjectView(id = R.id.jizhan_check)
	CheckBox jizhanCheck;
	@InjectView(id = R.id.wifi_check)
	CheckBox wifiCheck;
	@InjectView(id = R.id.lixian_check)
	CheckBox lixianCheck;
	@InjectView(id = R.id.gps_check)
	CheckBox gpsCheck;
	@InjectView(id = R.id.trajectory_way_affirm)
	TextView Affirm;
	private Integer type;
	/**
	 * Comma-separated source list passed in. Empty means no preference, and every box starts
	 * ticked.
	 */
	private String trajectoryWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.adapter_trajectory_way);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		// The caller must supply "away", because it is dereferenced right below with no null
		// check.
		trajectoryWay = intent.getStringExtra("away");

		if (trajectoryWay.equals("")) {
			wifiCheck.setChecked(true);
			jizhanCheck.setChecked(true);
			lixianCheck.setChecked(true);
			gpsCheck.setChecked(true);
		} else {
			// Tokens must match exactly, with no trimming, and unknown tokens are ignored. For
			// example, "wifi,GPS" ticks only wifi and GPS, while "wifi, GPS" ticks only wifi.
			String[] mode = trajectoryWay.split(",");
			for (int j = 0; j < mode.length; j++) {
				if (mode[j].equals("wifi")) {
					wifiCheck.setChecked(true);
				} else if (mode[j].equals("基站")) {
					jizhanCheck.setChecked(true);
				} else if (mode[j].equals("GPS")) {
					gpsCheck.setChecked(true);
				} else if (mode[j].equals("离线")) {
					lixianCheck.setChecked(true);
				}
			}
		}

		Affirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String wifi = null;
				String jizhan = null;
				String gps = null;
				String lixian = null;
				String away = "";

				Intent intents;
				// This intent is only passed to setResult as data and is never started here, so
				// the class it names is the only difference between the two branches.
				if (type == 1) {
					intents = new Intent(TrajectoryWayActivity.this, TrajectoryActivity.class);

					if (wifiCheck.isChecked()) {
						wifi = wifiCheck.getText().toString();
					}
					if (jizhanCheck.isChecked()) {
						jizhan = jizhanCheck.getText().toString();
					}
					if (gpsCheck.isChecked()) {
						gps = gpsCheck.getText().toString();
					}
					if (lixianCheck.isChecked()) {
						lixian = lixianCheck.getText().toString();
					}
					// Concatenating a null String yields the text "null", so unticked boxes leave
					// "null" tokens that the loop then drops. With wifi and GPS ticked,
					// "wifi,GPS,null,null" becomes "wifi,GPS," and then "wifi,GPS". The order is
					// always wifi, GPS, 基站, 离线.
					String newWay = wifi + "," + gps + "," + jizhan + ","
							+ lixian;
					String[] ways = newWay.split(",");
					String aways = "";
					for (int i = 0; i < ways.length; i++) {
						if (!ways[i].equals("null")) {
							aways += ways[i] + ",";
						}
					}

					// Drops the trailing comma. When nothing is ticked, aways stays empty and away
					// keeps "".
					if (!aways.equals("")) {
						away = aways.subSequence(0, aways.length() - 1)
								.toString();
					}
					intents.putExtra("way", away);
				} else {
					intents = new Intent(TrajectoryWayActivity.this, TrajectoryDetailActivity.class);
					if (wifiCheck.isChecked()) {
						wifi = wifiCheck.getText().toString();
					}
					if (jizhanCheck.isChecked()) {
						jizhan = jizhanCheck.getText().toString();
					}
					if (gpsCheck.isChecked()) {
						gps = gpsCheck.getText().toString();
					}
					if (lixianCheck.isChecked()) {
						lixian = lixianCheck.getText().toString();
					}
					String newWay = wifi + "," + gps + "," + jizhan + ","
							+ lixian;
					String[] ways = newWay.split(",");
					String aways = "";
					for (int i = 0; i < ways.length; i++) {
						if (!ways[i].equals("null")) {
							aways += ways[i] + ",";
						}
					}

					if (!aways.equals("")) {
						away = aways.subSequence(0, aways.length() - 1)
								.toString();
					}
					intents.putExtra("way", away);
				}

				// An empty result means no box was ticked.
				if (away.equals("")) {
					Toast.makeText(TrajectoryWayActivity.this, "请选择定位方式！", Toast.LENGTH_LONG)
							.show();
				} else {
					// The result must be set before finishing, or the caller would receive no
					// data.
					TrajectoryWayActivity.this.setResult(Activity.RESULT_OK, intents);
					toBack();
				}
			}
		});
	}

	public void toBack() {
		finish();
	}
}
