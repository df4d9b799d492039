package com.lorbevio.sdk.payinterface;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Rows of PaySelectOtherMehodActivity: one payment method per row, showing its "namespace". The
 * list is the parsed "payOtherChannel" answer and may be null when that could not be parsed.
 */
public class PaySelectOtherMethodAdapter extends PaySelectOtherCountryAdapter {

	public PaySelectOtherMethodAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected String labelKey() {
		return "namespace";
	}
}
