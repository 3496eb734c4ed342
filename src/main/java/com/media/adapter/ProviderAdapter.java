/*
 * Feeds a list view with ad provider rows, one per ProviderItem, showing ID, name and privacy
 * policy URL. The adapter keeps the caller's list, not a copy. Each row inflates
 * adproviderlistlistviewrow once and is reused through a holder stored in its tag.
 */
package com.media.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.net.liveblob.R;

import java.util.List;

public class ProviderAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ProviderItem> providers;

	private static class ProviderViewHolder {
		TextView providerIdText;
		TextView providerNameText;
		TextView privacyPolicyUrlText;
	}

	public ProviderAdapter(Activity activity, List<ProviderItem> providers) {
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.providers = providers;
	}

	@Override
	public int getCount() {
		return this.providers.size();
	}

	@Override
	public ProviderItem getItem(int position) {
		return this.providers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs are positions, so they name list slots rather than providers.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// find an existing row, or create a new one
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.adproviderlistlistviewrow, parent, false);
			ProviderViewHolder viewHolder = new ProviderViewHolder();
			viewHolder.providerIdText = convertView.findViewById(R.id.ProviderID);
			viewHolder.providerNameText = convertView.findViewById(R.id.ProviderName);
			viewHolder.privacyPolicyUrlText = convertView.findViewById(R.id.ProviderPrivacyPolicyUrl);
			convertView.setTag(viewHolder);
		}
		// The holder came from setTag on this row when it was first inflated, so findViewById runs
		// once per row.
		ProviderViewHolder viewHolder = (ProviderViewHolder) convertView.getTag();

		// populate the row with data
		ProviderItem item = this.providers.get(position);
		// A null entry leaves the row's texts unchanged, which on a recycled row are the previous
		// provider's.
		if (item != null) {
			viewHolder.providerIdText.setText(item.getProviderId());
			viewHolder.providerNameText.setText(item.getProviderName());
			viewHolder.privacyPolicyUrlText.setText(item.getPrivacyPolicyUrl());
		}

		return convertView;
	}
}
