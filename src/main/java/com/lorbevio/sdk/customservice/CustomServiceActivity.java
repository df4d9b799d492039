/*
 * Shows customer service: two lists, FAQ and news, each read from a preference that holds a
 * serialized list of items with "title" and "content", plus a chat button that opens AIHelp.
 * onCreate wires the buttons and registers a preference listener. It then draws the FAQ list from
 * what is already stored and asks PopApi for fresh FAQ and news. When the preference of the list
 * on screen changes, show redraws it. shownKey, items, the list view and the content view are
 * shared by show and the click handlers, and onDestroy removes the listener.
 */
package com.lorbevio.sdk.customservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.aihelp.AIHelp;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.lorbevio.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Customer service: the game's FAQ and news from the backend (lists of items with "title" and
 * "content", kept in preferences), and a chat with a service agent through AIHelp.
 */
public class CustomServiceActivity extends Activity {

	private static final String FAQ = "faq_cumstomer_service_articles";
	private static final String NEWS = "pop_cumstomer_service_news";

	private ListView listView;
	private TextView contentView;
	/**
	 * The key of the list on screen. The preference listener redraws only when this key changes,
	 * so a news answer that arrives while the FAQ is shown waits for the next tap on News.
	 */
	private String shownKey = FAQ;
	/**
	 * Kept in the same order as the adapter's titles, so a clicked position indexes the matching
	 * item.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	/** Shows a list again when the backend's answer for it is stored. */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
					if (shownKey.equals(key)) {
						show(shownKey);
					}
				}
			};

	/**
	 * Opens the chat with a service agent straight away.
	 */
	public static void openKefu(Activity activity) {
		AIHelp.showConversation(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_custom_service);
		TextView title = (TextView) findViewById(R.id.pop_custom_service_title);
		Button faqButton = (Button) findViewById(R.id.pop_custom_service_faq);
		Button newsButton = (Button) findViewById(R.id.pop_custom_service_news);
		Button chatButton = (Button) findViewById(R.id.pop_custom_service_chat);
		Button closeButton = (Button) findViewById(R.id.pop_custom_service_close);
		listView = (ListView) findViewById(R.id.pop_custom_service_list);
		contentView = (TextView) findViewById(R.id.pop_custom_service_content);

		// Only Russian and Arabic replace the texts; any other language keeps the layout's
		// strings.
		if ("ru".equals(PopApi.getPopLanguage())) {
			title.setText(R.string.pop_custom_service_title_ru);
			faqButton.setText(R.string.pop_custom_service_faq_ru);
			newsButton.setText(R.string.pop_custom_service_news_ru);
			chatButton.setText(R.string.pop_custom_service_chat_ru);
			closeButton.setText(R.string.pop_custom_service_close_ru);
		} else if ("ar".equals(PopApi.getPopLanguage())) {
			title.setText(R.string.pop_custom_service_title_ar);
			faqButton.setText(R.string.pop_custom_service_faq_ar);
			newsButton.setText(R.string.pop_custom_service_news_ar);
			chatButton.setText(R.string.pop_custom_service_chat_ar);
			closeButton.setText(R.string.pop_custom_service_close_ar);
		}

		faqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(FAQ);
			}
		});
		newsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(NEWS);
			}
		});
		chatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AIHelp.showConversation(CustomServiceActivity.this);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				contentView.setText(String.valueOf(items.get(position).get("content")));
			}
		});

		// Registered before the requests below, so an answer stored after this point redraws the
		// list. onDestroy unregisters from the same preferences.
		getSharedPreferences("popuserinfo", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(preferenceListener);
		show(FAQ);
		PopApi.searchfaq(this);
		PopApi.sharedInstance().searchLorbevioNews(this);
	}

	private void show(String key) {
		shownKey = key;
		// A null result becomes an empty list, so the click handler and isEmpty never see null.
		// For example, two stored items give two titles and clear the content, while none give the
		// empty message in the player's language.
		List<Map<String, Object>> list = StringUtil.stringToMap(PreferenceUtil.getString(this, key));
		items = list == null ? new ArrayList<Map<String, Object>>() : list;
		List<String> titles = new ArrayList<String>();
		for (Map<String, Object> item : items) {
			titles.add(String.valueOf(item.get("title")));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		if (!items.isEmpty()) {
			contentView.setText("");
		} else if ("ru".equals(PopApi.getPopLanguage())) {
			contentView.setText(R.string.pop_custom_service_empty_ru);
		} else if ("ar".equals(PopApi.getPopLanguage())) {
			contentView.setText(R.string.pop_custom_service_empty_ar);
		} else {
			contentView.setText(R.string.pop_custom_service_empty);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSharedPreferences("popuserinfo", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(preferenceListener);
	}
}
