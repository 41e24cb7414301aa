/*
 * Lists jobs with owner name, phone, job number and appointment date, and narrows the list by a
 * text query. filter rebuilds the displayed list, which is the same list object the caller passed
 * in, from a copy taken at construction. Tapping a row opens DetailJobStep1Activity for that job
 * with the history extra set to "1". The constructor also reads server strings and the saved
 * username and shop id.
 */
package com.quasanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasanor.DetailJobStep1Activity;
import com.quasanor.R;
import com.quasanor.dummy.xmlJobLs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a {@link xmlJobLs}.
 */
public class Adapter_historyLs extends RecyclerView.Adapter<Adapter_historyLs.ViewHolder> {

	private final List<xmlJobLs> mValues;
	private final Activity mActivity;
	private final String shopId;
	private final String username;
	/**
	 * Copy taken once in the constructor; filter always rebuilds from it, so items added to the
	 * caller's list later never survive a filter call.
	 */
	private final ArrayList<xmlJobLs> arraylist;

	// Server info
	private final String server_name;
	private final String project_name;
	private final String api_name;
	private final String app_key;

	public Adapter_historyLs(Activity activity, List<xmlJobLs> items) {
		mValues = items;
		mActivity = activity;

		arraylist = new ArrayList<xmlJobLs>();
		arraylist.addAll(items);

		// Server info
		server_name = activity.getString(R.string.server_name);
		project_name = activity.getString(R.string.project_name);
		api_name = activity.getString(R.string.api_name);
		app_key = activity.getString(R.string.app_key);

		SharedPreferences userInfo; // Shared Preferences for store user data after login
		userInfo = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		username = userInfo.getString("username", "");
		shopId = userInfo.getString("shopId", "");
	}

	/**
	 * Matching is case-insensitive through default-locale lowercasing on both sides; for example,
	 * "ab" matches a job number "AB-7" or an owner lastname "Abbot". An empty query restores every
	 * item from the copy.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		// mValues is the caller's list, so this clears and refills that list as well.
		mValues.clear();
		if (charText.length() == 0) {
			mValues.addAll(arraylist);
		} else {
			for (xmlJobLs xmlJobLs : arraylist) {
				// A row is kept if the query appears anywhere in any one of the four fields.
				if (xmlJobLs.getApointment_date().toLowerCase(Locale.getDefault()).contains(charText) || xmlJobLs.getJob_no()
					.toLowerCase(Locale.getDefault())
					.contains(charText) || xmlJobLs.getOwner_firstname().toLowerCase(Locale.getDefault()).contains(charText)
					|| xmlJobLs.getOwner_lastname().toLowerCase(Locale.getDefault()).contains(charText)) {
					mValues.add(xmlJobLs);
				}
			}
		}
		// A full refresh, because the contents may have changed at any position.
		notifyDataSetChanged();
	}

	@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * The click listener is set on each bind, so a recycled row always opens the job it is
	 * currently showing.
	 */
	@Override public void onBindViewHolder(final ViewHolder holder, int position) {
		final xmlJobLs xmlJobLs = mValues.get(position);
		holder.txt_name.setText(xmlJobLs.getOwner_firstname() + " " + xmlJobLs.getOwner_lastname());
		holder.txt_phone.setText(xmlJobLs.getOwner_telno());
		holder.txt_job_id.setText(xmlJobLs.getJob_no());
		holder.txt_date.setText(xmlJobLs.getApointment_date());
		holder.mView.setOnClickListener(new View.OnClickListener() {
			private Intent intent;

			@Override public void onClick(View v) {
				intent = new Intent(mActivity, DetailJobStep1Activity.class);

				// The job id is passed as the extra "job_id", which DetailJobStep1Activity
				// receives along with history "1".
				intent.putExtra("job_id", xmlJobLs.getId());
				intent.putExtra("history", "1");

				Log.d("YYYY", "jobId " + xmlJobLs.getId());
				mActivity.startActivity(intent);

			}
		});
	}

	@Override public int getItemCount() {
		return mValues.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final TextView txt_name;
		public final TextView txt_phone;
		public final TextView txt_job_id;
		public final TextView txt_date;

		public ViewHolder(View view) {
			super(view);
			mView = view;

			// These ids come from item_history, whose names differ from the txt_ ids used by the
			// other job adapters.
			txt_date = view.findViewById(R.id.date);
			txt_job_id = view.findViewById(R.id.job_id);
			txt_name = view.findViewById(R.id.name);
			txt_phone = view.findViewById(R.id.phone);
		}

		@Override public String toString() {
			return super.toString();
		}
	}
}
