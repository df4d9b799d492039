package com.lorbevio.sdk.payinterface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of PaySelectOtherCountryActivity: one country per row, showing its "nameen". The list is
 * the parsed "payOtherCountry" answer and may be null when that could not be parsed.
 */
public class PaySelectOtherCountryAdapter extends BaseAdapter {

	private Context context;

	private List<Map<String, Object>> list;

	public PaySelectOtherCountryAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(String.valueOf(list.get(position).get(labelKey())));
		return convertView;
	}

	/** The item's key whose value a row shows. */
	protected String labelKey() {
		return "nameen";
	}
}
