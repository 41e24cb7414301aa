/*
 * Fills RecyclerView rows from a list of past repair records, showing each record's fixing date
 * cut to its first ten characters and its repair reason.
 */
package com.quasanor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasanor.R;
import com.quasanor.dummy.xmlHistoryJobLs;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link xmlHistoryJobLs}.
 */
public class Adapter_historyJobLs extends RecyclerView.Adapter<Adapter_historyJobLs.ViewHolder> {

	/**
	 * Held by reference: a change to the caller's list shows only after the caller notifies the
	 * adapter.
	 */
	private final List<xmlHistoryJobLs> mValues;
	private final Activity mActivity;

	public Adapter_historyJobLs(Activity activity, List<xmlHistoryJobLs> items) {
		mValues = items;
		mActivity = activity;
	}

	@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_job, parent, false);
		return new ViewHolder(view);
	}

	@Override public void onBindViewHolder(final ViewHolder holder, int position) {
		final xmlHistoryJobLs xmlHistoryJobLs = mValues.get(position);
		// substring(0, 10) needs at least ten characters and throws
		// StringIndexOutOfBoundsException on a shorter or empty date.
		holder.txt_date.setText(xmlHistoryJobLs.getDate_fixing().substring(0, 10));
		holder.txt_description.setText(xmlHistoryJobLs.getRepair_reason());
	}

	@Override public int getItemCount() {
		return mValues.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;

		public final TextView txt_date;
		public final TextView txt_description;

		public ViewHolder(View view) {
			super(view);
			mView = view;

			txt_date = view.findViewById(R.id.txt_date);
			// Both lookups must match ids in item_history_job, or the bind step above hits a null
			// view.
			txt_description = view.findViewById(R.id.txt_description);
		}

		@Override public String toString() {
			return super.toString();
		}
	}
}
