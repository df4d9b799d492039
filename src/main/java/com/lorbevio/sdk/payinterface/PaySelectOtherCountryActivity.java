/*
 * Shows a searchable list of countries parsed from the "payOtherCountry" preference JSON. Tapping
 * a country stores its English name and code in preferences and asks PopApi.payOtherChannel to
 * load that country's channels. It passes the stored "productPrice", or "-1" when that preference
 * is empty. Typing in the search box rebuilds the list from a filtered copy and rewires the click
 * handler to that copy. The close button and Back both reopen PaySelectOtherMehodActivity and
 * finish this screen.
 */
package com.lorbevio.sdk.payinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaySelectOtherCountryActivity extends Activity {

	private ImageButton popSelOtherCountryClose;

	private EditText searchPopSelOtherCountryText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen is set before any layout is inflated, which is why it comes ahead of the JSON
		// check.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 String json = PreferenceUtil.getString(this, "payOtherCountry");
		 Log.d("SDK", "PaySelectOtherCountryActivity-json:" + json);
		 // A "fail" or empty payload means there are no countries to show, so the screen shows
		 // error toast 5 and closes. The return stops the code below from looking up views that
		 // were never inflated.
		 if ("fail".equals(json) || "".equals(json)) {
			 NoDoubleClickUtil.initLastClickTime();
			 UiUtil.showToast(this, FontAndLangSetUtil.errorText(5, true));
			 this.finish();
			 return;
		 } else {
		setContentView(R.layout.pop_sel_other_country);
		searchPopSelOtherCountryText = (EditText) findViewById(R.id.search_pop_sel_other_country_text);
		 // The list is final because both click listeners and the text watcher capture it. Each
		 // entry must have non-null "nameen" and "country" values, since those are read with
		 // toString().
		 final List<Map<String, Object>> list = StringUtil.stringToMap(json);
		 PaySelectOtherCountryAdapter adapter = new PaySelectOtherCountryAdapter(this, list);
		 ListView listView = (ListView) findViewById(R.id.pop_sel_other_country_listView);
		 listView.setAdapter(adapter);
		 listView.setDividerHeight(0);
		
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 @Override
		 public void onItemClick(AdapterView<?> arg0, View view,
		 final int index, long id) {

			 Log.d("SDK", "showFAQ-string:" + index);
			 if (list != null && list.size() > 0) {
				 // The loop selects the entry whose position equals the tapped row, the same entry
				 // list.get(index) would return.
				 for (int i = 0; i < list.size(); i++) {
					 if (i == index) {
						 // "newpopcountryen" is the label PaySelectOtherMehodActivity shows in
						 // preference to "popcountryen" when it is next created.
						 PreferenceUtil.pubString(PaySelectOtherCountryActivity.this, "newpopcountryen", list.get(i).get("nameen").toString());
						 PreferenceUtil.pubString(PaySelectOtherCountryActivity.this, "newcountry", list.get(i).get("country").toString());
						 // An empty "productPrice" marks the flow without a product, which sends
						 // the placeholder price "-1" in its place.
						 if (!"".equals(PreferenceUtil.getString(PaySelectOtherCountryActivity.this, "productPrice"))) {
							 PopApi.sharedInstance().payOtherChannel(PaySelectOtherCountryActivity.this, list.get(i).get("country").toString(), PreferenceUtil.getString(PaySelectOtherCountryActivity.this, "productPrice"));
						 } else {
							 PopApi.sharedInstance().payOtherChannel(PaySelectOtherCountryActivity.this, list.get(i).get("country").toString(), "-1");
						 }
					 }
				 }
			 }
		 }
		 });
		
			 searchPopSelOtherCountryText.addTextChangedListener(new TextWatcher() {

				 @Override
				 public void onTextChanged(CharSequence arg0, int arg1,
						 int arg2, int arg3) {
					 List<Map<String, Object>> newlist;
					 if (searchPopSelOtherCountryText.getText().toString() != null) {
						 // Both the query and each "nameen" are lower-cased, so the match is a
						 // case-insensitive substring test. For example, "ind" keeps "India" and
						 // "Indonesia". Empty text keeps every entry.
						 String searchText = searchPopSelOtherCountryText.getText().toString().toLowerCase();
						 newlist = new ArrayList<Map<String, Object>>();
						 for (int i = 0; i < list.size(); i++) {
							 if (list.get(i).get("nameen").toString().toLowerCase().contains(searchText)) {
								 Log.d("SDK", "searchfaq-list" + i + ":" + list.get(i).get("nameen"));
								 newlist.add(list.get(i));
							 }
						 }
						 // A new adapter is set on every keystroke. The click listener is replaced
						 // at the same time so that a tapped index refers to newlist and not to
						 // the full list. For example, after filtering with "ind", row 0 is India,
						 // not the first country of the full list.
						 ListView listView = (ListView) findViewById(R.id.pop_sel_other_country_listView);
						 PaySelectOtherCountryAdapter adapter = new PaySelectOtherCountryAdapter(PaySelectOtherCountryActivity.this, newlist);
						 listView.setAdapter(adapter);
						 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							 @Override
							 public void onItemClick(AdapterView<?> arg0, View view,
									 final int index, long id) {

								 Log.d("SDK", "showFAQ1111-string:" + index);
								 if (newlist != null && newlist.size() > 0) {
									 for (int i = 0; i < newlist.size(); i++) {
										 if (i == index) {
											 PreferenceUtil.pubString(PaySelectOtherCountryActivity.this, "newpopcountryen", newlist.get(i).get("nameen").toString());
											 PreferenceUtil.pubString(PaySelectOtherCountryActivity.this, "newcountry", newlist.get(i).get("country").toString());
											 if (!"".equals(PreferenceUtil.getString(PaySelectOtherCountryActivity.this, "productPrice"))) {
												 PopApi.sharedInstance().payOtherChannel(PaySelectOtherCountryActivity.this, newlist.get(i).get("country").toString(), PreferenceUtil.getString(PaySelectOtherCountryActivity.this,"productPrice"));
											 }else{
												 PopApi.sharedInstance().payOtherChannel(PaySelectOtherCountryActivity.this, newlist.get(i).get("country").toString(), "-1");
											 }
										 }
									 }
								 }
							 }
						 });
					 }
				 }
			 
				 @Override
				 public void beforeTextChanged(CharSequence arg0, int arg1,
						 int arg2, int arg3) {
				 
				 }
			
				 @Override
				 public void afterTextChanged(Editable arg0) {
				
				 }
			 });
			 }
			
			 // This code runs only when the JSON check passed, because the failure branch returns
			 // before it.
			 popSelOtherCountryClose = (ImageButton) findViewById(R.id.pop_sel_other_country_close);
			 popSelOtherCountryClose.setOnClickListener(new View.OnClickListener() {

			 @Override
			 public void onClick(View arg0) {
				 NoDoubleClickUtil.initLastClickTime();
				 final Intent intent = new Intent(PaySelectOtherCountryActivity.this, PaySelectOtherMehodActivity.class);
				 PaySelectOtherCountryActivity.this.startActivity(intent);
				 finish();
			 }
			 });
		 
		 }
		
		 /**
		  * Back does the same as the close button: it opens the method screen again instead of
		  * only popping this activity.
		  */
		 @Override
		 public void onBackPressed() {
		 Log.d("SDK", "onBackPressed");
			 NoDoubleClickUtil.initLastClickTime();
			 final Intent intent = new Intent(PaySelectOtherCountryActivity.this, PaySelectOtherMehodActivity.class);
			 PaySelectOtherCountryActivity.this.startActivity(intent);
			 finish();
		 }
	
}
