/*
 * Shows active jobs as rows with owner details, a status icon and an upload label, all chosen from
 * the job's string fields. Each bind sets both the icon and the label's visibility, so a recycled
 * row keeps nothing from its previous job. A tap picks the next screen from the job_status string
 * and passes the job id and a history flag.
 */
package com.quasanor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.DetailJobStep1Activity;
import com.quasanor.DetailJobStep2Activity;
import com.quasanor.DetailJobStep3Activity;
import com.quasanor.DetailJobStep4Activity;
import com.quasanor.DetailJobStep5Activity;
import com.quasanor.EvaluationActivity;
import com.quasanor.R;
import com.quasanor.dummy.xmlJobLs;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link xmlJobLs}.
 */
public class Adapter_jobLs extends RecyclerView.Adapter<Adapter_jobLs.ViewHolder> {

	private final List<xmlJobLs> mValues;
	private final Activity mActivity;

	public Adapter_jobLs(Activity activity, List<xmlJobLs> items) {
		mValues = items;
		mActivity = activity;
	}

	@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * Getters such as getJob_status, getAd_approve and getOsc_approve are called without null
	 * checks; only getStatus_upload is checked for null.
	 */
	@Override public void onBindViewHolder(final ViewHolder holder, int position) {
		final xmlJobLs xmlJobLs = mValues.get(position);
		holder.txt_name.setText(xmlJobLs.getOwner_firstname() + " " + xmlJobLs.getOwner_lastname());
		holder.txt_phone.setText(xmlJobLs.getOwner_telno());
		holder.txt_job_id.setText(xmlJobLs.getJob_no());
		holder.txt_address.setText(xmlJobLs.getOwner_address());
		holder.txt_date.setText(xmlJobLs.getApointment_date());

		// Status "5" gets a green icon. The upload label shows only when status_upload is "1".
		if (xmlJobLs.getJob_status().equals("5")) {
			holder.img_status.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_profile_green));

			// A null or non-"1" status_upload hides the label.
			if (xmlJobLs.getStatus_upload() != null) {
				if (xmlJobLs.getStatus_upload().equals("1")) {
					holder.txt_status_upload.setVisibility(View.VISIBLE);
				} else {
					holder.txt_status_upload.setVisibility(View.GONE);
				}
			} else {
				holder.txt_status_upload.setVisibility(View.GONE);
			}
		} else {
			// Orange when either approval field is "2", otherwise red; for example, ad_approve "1"
			// with osc_approve "2" gives orange.
			if (xmlJobLs.getAd_approve().equals("2") || xmlJobLs.getOsc_approve().equals("2")) {
				holder.img_status.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_profile_orange));
			} else {
				holder.img_status.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_profile_red));
			}

			// Hidden here too, because a recycled holder may still show the label from a status
			// "5" job.
			holder.txt_status_upload.setVisibility(View.GONE);
		}

		holder.mView.setOnClickListener(new View.OnClickListener() {
			private Intent intent;

			// Exact string match: "1" to "4" open step screens 1 to 4, "4.1" opens
			// EvaluationActivity, "4.2" opens step 5, and "5" opens step 1 with history "1". Any
			// other value, such as "6" or "4.10", falls through to step 1 with history "0".
			@Override public void onClick(View v) {
				if (xmlJobLs.getJob_status().equals("1")) {
					intent = new Intent(mActivity, DetailJobStep1Activity.class);
					intent.putExtra("history", "0");
				} else if (xmlJobLs.getJob_status().equals("2")) {
					intent = new Intent(mActivity, DetailJobStep2Activity.class);
					intent.putExtra("history", "0");
				} else if (xmlJobLs.getJob_status().equals("3")) {
					intent = new Intent(mActivity, DetailJobStep3Activity.class);
					intent.putExtra("history", "0");
				} else if (xmlJobLs.getJob_status().equals("4")) {
					intent = new Intent(mActivity, DetailJobStep4Activity.class);
					intent.putExtra("history", "0");
				} else if (xmlJobLs.getJob_status().equals("4.1")) {
					intent = new Intent(mActivity, EvaluationActivity.class);
					intent.putExtra("history", "0");
				} else if (xmlJobLs.getJob_status().equals("4.2")) {
					intent = new Intent(mActivity, DetailJobStep5Activity.class);
					intent.putExtra("history", "0");
				} else if (xmlJobLs.getJob_status().equals("5")) {
					intent = new Intent(mActivity, DetailJobStep1Activity.class);
					intent.putExtra("history", "1");
				} else {
					intent = new Intent(mActivity, DetailJobStep1Activity.class);
					intent.putExtra("history", "0");
				}

				// Added after the branch, so every route receives the job id.
				intent.putExtra("job_id", xmlJobLs.getId());
				mActivity.startActivity(intent);
			}
		});
	}

	@Override public int getItemCount() {
		return mValues.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;

		public final ImageView img_status;
		public final TextView txt_name;
		public final TextView txt_phone;
		public final TextView txt_job_id;
		public final TextView txt_address;
		public final TextView txt_date;
		public final TextView txt_status;
		public final TextView txt_status_upload;

		public ViewHolder(View view) {
			super(view);
			mView = view;

			img_status = view.findViewById(R.id.img_status);
			txt_name = view.findViewById(R.id.txt_name);
			txt_phone = view.findViewById(R.id.txt_phone);
			txt_job_id = view.findViewById(R.id.txt_job_id);
			txt_address = view.findViewById(R.id.txt_address);
			txt_date = view.findViewById(R.id.txt_date);
			txt_status = view.findViewById(R.id.txt_status);
			// Each id must exist in item_job; onBindViewHolder sets every one of these views
			// except txt_status.
			txt_status_upload = view.findViewById(R.id.txt_status_upload);
		}

		@Override public String toString() {
			return super.toString();
		}
	}
}
