/*
 * Specializes AddressAdapter's user rows: each user JSON object becomes a row showing its "id" and
 * "text", and tapping the row opens PlanCalendar for that user with type "check".
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.plan.PlanCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanCheckAdapter extends AddressAdapter {

	public PlanCheckAdapter(Context context, JSONObject root) {
		super(context, root);
	}

	protected View getUserView(JSONObject user) {

		View userView = mInflater.inflate(R.layout.adapter_plan_user, null);

		TextView idView = (TextView) userView.findViewById(R.id.user_id);
		TextView nameView = (TextView) userView.findViewById(R.id.user_name);

		// getString throws on a missing key, so a missing "id" also leaves the name unset.
		try {
			idView.setText(user.getString("id"));
			nameView.setText(user.getString("text"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		userView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, PlanCalendar.class);
				// The id comes from the tapped row's TextView, so the extra carries whatever that
				// row displays.
				TextView idView = (TextView) v.findViewById(R.id.user_id);
				String userId = idView.getText().toString();
				intent.putExtra("userId",userId);
				intent.putExtra("type", "check");
				context.startActivity(intent);
			}
		});

		return userView;
	}
}
