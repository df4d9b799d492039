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
 * Rows of PaySelectOtherMehodActivity: one payment method per row. The items carry "pay_id" and
 * "namespace"; a row shows the method's "name" when the server sends one, else its "namespace".
 * The list is the parsed "payOtherChannel" answer and may be null when that could not be parsed.
 */
public class PaySelectOtherMethodAdapter extends BaseAdapter {

	private Context context;

	private List<Map<String, Object>> list;

	public PaySelectOtherMethodAdapter(Context context, List<Map<String, Object>> list) {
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
		Map<String, Object> item = list.get(position);
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		if (item.get("name") != null && !"".equals(item.get("name").toString())) {
			text.setText(item.get("name").toString());
		} else {
			text.setText(String.valueOf(item.get("namespace")));
		}
		return convertView;
	}
}
