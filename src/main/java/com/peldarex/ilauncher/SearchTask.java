/*
 * Searches web and wiki entries, contacts, launcher apps, audio and the SMS inbox, and feeds the
 * results into activity.searchList grouped under icons. The constructor resets the list, adds the
 * browser group with its web and wiki items, and shows the list. doInBackground then searches
 * contacts, apps, internal audio, external audio and SMS, in that order, checking isCancelled as
 * it goes. Results reach the list through publishProgress(icon, result or Vector). onPostExecute
 * clears activity.pendingTask.
 */
package com.peldarex.ilauncher;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.View;

import java.util.HashSet;
import java.util.Vector;

public class SearchTask extends AsyncTask<Void, Object, Void> {
	private LauncherActivity activity;
	private IconFactory iconBuilder;
	private LauncherDrawableCache iconSource;
	private Vector items;
	private String[] keywords;
	private boolean playerShown = false;
	
	public SearchTask(LauncherActivity activity, IconFactory iconBuilder, LauncherDrawableCache iconSource, String rawText, String query) {
		this.activity = activity;
		this.iconBuilder = iconBuilder;
		this.iconSource = iconSource;
		
		// A leading space gives an empty first keyword, which KoreanMatcher.matches skips.
		this.keywords = query.split("\\s+");
		
		activity.searchList.query = query;
		
		activity.searchList.clearGroups();
		Bitmap bmp = IconUtils.loadAppBitmap(R.drawable.app__browser);
		bmp = iconBuilder.applyColorTheme(bmp, iconSource);
		activity.searchList.addGroup(bmp);

		SearchResult sr = new SearchResult();
		sr.title = activity.getString(R.string.search_web);
		// type marks the kind of result: 0 web, 1 wiki, 2 contact, 3 app, 4 message, 5 audio. data
		// holds the raw text, contact id, ItemInfo, SMS thread_id or audio DATA column to match.
		sr.type = 0;
		sr.data = rawText;
		activity.searchList.addItem(sr);

		sr = new SearchResult();
		sr.title = activity.getString(R.string.search_wiki);
		sr.type = 1;
		sr.data = rawText;
		activity.searchList.addItem(sr);

		activity.searchList.setVisibility(View.VISIBLE);
		activity.scrollContainer.setStrictHorizontalScroll(true);
		items = activity.collectIcons(true, true);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (!isCancelled()) {
			Object o;

			o = values[0];
			Bitmap bmp;
			int groupIndex;
			
			// 아이콘이 오면 새 그룹을 마지막 그룹 앞에 넣고, 없으면 앞서 넣은 그룹에 더한다.
			if (o != null) {
				bmp = (Bitmap)o;
				// With only the browser group present the count is 1, so the new group goes in at
				// index 0.
				groupIndex = activity.searchList.getGroupCount() - 1;
				activity.searchList.insertGroup(groupIndex, bmp);
			} else {
				// A null icon continues the group made by the last publish that carried one.
				// Example: with the contacts and browser groups present, 2 - 2 = 0 selects
				// contacts.
				groupIndex = activity.searchList.getGroupCount() - 2;
			}

			SearchResult sr;
			o = values[1];
			// values[1] is either a Vector of results, inserted in order, or a single
			// SearchResult.
			if (o instanceof Vector) {
				int size = ((Vector)o).size();
				for (int i = 0; i < size; i++) {
					sr = (SearchResult)((Vector)o).get(i);
					activity.searchList.insertItem(groupIndex, sr);
				}
			} else if (o instanceof SearchResult) {
				sr = (SearchResult)o;
				activity.searchList.insertItem(groupIndex, sr);
			}
		}
	};

	@Override
	protected Void doInBackground(Void... params) {
		ContentResolver cr = activity.getContentResolver();
		Resources res = activity.getResources();
		
		// Stays null when the contacts query gives no cursor; SMS search then starts a new Vector.
		Vector smsItems = null;
		String[] projection = new String[] {
				Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };
		Cursor c = cr.query(Phone.CONTENT_URI, projection, null, null, null);

		if (c != null) {
			Vector<SearchResult> contactItems = new Vector<SearchResult>();
			HashSet<String> contactIds = new HashSet<String>();
			try {
				while (c.moveToNext()) {
					if (isCancelled())
						return null;
					
					// Column 1 is the display name, column 0 the contact id kept as result data;
					// a contact with several numbers has a row for each and is listed once.
					if (KoreanMatcher.matches(c.getString(1), keywords, true) && contactIds.add(c.getString(0))) {
						SearchResult sr = new SearchResult();
						sr.title = c.getString(1);
						sr.type = 2;
						sr.data = c.getString(0);
						contactItems.add(sr);
					}
				}
			} finally {
				c.close();
			}
			// All matching contacts are published together as one batch under one contacts icon.
			if (contactItems.size() > 0) {
				Bitmap bmp = IconUtils.loadAppBitmap(R.drawable.app__contacts);
				bmp = iconBuilder.applyColorTheme(bmp, iconSource);
				publishProgress(bmp, contactItems);
			}
			
			// SMS검색에 쓰이므로
			smsItems = contactItems;
		}

		for (int i = 0; i < items.size(); i++) {
			if (isCancelled())
				return null;
			
			ItemInfo item = (ItemInfo)items.get(i);

			// Null entries and items of the browser, contacts and messages kinds are left out of
			// the app results.
			if (item == null || item.kind == AppCategoryMatcher.CATEGORY_BROWSER || item.kind == AppCategoryMatcher.CATEGORY_CONTACTS || item.kind == AppCategoryMatcher.CATEGORY_MESSAGES) {
				continue;
			}

			// getLabel returns the full name even for a shortened title, so matching sees the
			// whole label.
			String label = item.getLabel();
			if (KoreanMatcher.matches(label, keywords, true)) {
				SearchResult sr = new SearchResult();
				sr.title = label;
				sr.type = 3;
				sr.data = item;
				// Each matching app is published with its own icon, so each app forms its own
				// group.
				item.requestIconIfMissing(activity.iconFactory);
				Bitmap bmp = item.getIconBitmap();
				bmp = iconBuilder.applyColorTheme(bmp, iconSource);
				publishProgress(bmp, sr);
			}
		}

		// External audio is searched only if internal returned true; a false from either ends the
		// search before SMS.
		if (!searchAudio(cr, res, MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
				|| !searchAudio(cr, res, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
			return null;
		}

		Uri smsUri = Uri.parse("content://sms/inbox");
		c = cr.query(smsUri, new String[] { "thread_id", "person",
				"address", "body" }, null, null, null);
		if (c != null) {
			try {
				// 연락처 검색 결과가 비어 있으면 그 Vector를 그대로 쓴다.
				Vector<SearchResult> messageItems = smsItems != null && smsItems.size() <= 0 ? smsItems : new Vector<SearchResult>();
				long lastPublishTime = SystemClock.uptimeMillis();
				Bitmap bmp = IconUtils.loadAppBitmap(R.drawable.app__text);
				bmp = iconBuilder.applyColorTheme(bmp, iconSource);

				String body;
				while (c.moveToNext()) {
					if (isCancelled())
						return null;

					// A non-null person is looked up as a contact id to get a display name; with
					// no person, or no matching row, the address is used instead.
					String phone = c.getString(1);
					if (phone == null) {
						phone = c.getString(2);
					} else {
						Cursor c2 = null;
						try {
							c2 = cr.query(Phone.CONTENT_URI,
									new String[] { Phone.DISPLAY_NAME },
									Phone.CONTACT_ID + "=?",
									new String[] { phone }, null);
						} catch (IllegalStateException ex) {
							// 커서를 얻지 못하면 주소를 대신 쓴다.
						}

						if (c2 != null && c2.moveToNext()) {
							phone = c2.getString(0);
							c2.close();
						} else {
							if (c2 != null) {
								c2.close();
							}
							phone = c.getString(2);
						}
					}
					body = c.getString(3);

					// The sender is matched with initial-consonant matching, the body by plain
					// substring.
					if (KoreanMatcher.matches(phone, keywords, true) || KoreanMatcher.matches(body, keywords, false)) {
						SearchResult sr = new SearchResult();
						// Empty senders get the anonymous label only after matching, so that label
						// is never searched.
						if (phone == null || phone.length() <= 0) {
							phone = res.getString(R.string.anonymous);
						}

						sr.title = phone;
						sr.subtitle = body;
						sr.type = 4;
						sr.data = c.getString(0);
						messageItems.add(sr);

						long curTime = SystemClock.uptimeMillis();
						// Batches are published at most about once a second, timed from the start
						// of the cursor scan. After the first batch, bmp is null, so later batches
						// join the same message group.
						if ((curTime - lastPublishTime) >= 1000) {
							lastPublishTime = curTime;
							if (messageItems.size() > 0) {
								publishProgress(bmp, messageItems);

								messageItems = new Vector<SearchResult>();
								bmp = null;
							}
						}
					}
				}

				// Publishes whatever is left; it carries the icon only if nothing was published
				// earlier.
				if (messageItems.size() > 0) {
					publishProgress(bmp, messageItems);
				}
			} finally {
				c.close();
			}
		}

		return null;
	}

	/**
	 * Returns false only on cancellation, either mid-scan or when the query gave no cursor after a
	 * cancel. The query keeps music rows and excludes notification, alarm and ringtone sounds. A
	 * row matches on its artist, album or title.
	 */
	private boolean searchAudio(ContentResolver cr, Resources res, Uri uri) {
		Vector<SearchResult> items = new Vector<SearchResult>();
		String[] projection = new String[] { AudioColumns.DATA,
				AudioColumns.ARTIST, AudioColumns.ALBUM, AudioColumns.TITLE };

		Cursor c = cr.query(uri, projection,
				MediaStore.Audio.Media.IS_MUSIC + "<>0 and "
						+ MediaStore.Audio.Media.IS_NOTIFICATION + "=0 and "
						+ MediaStore.Audio.Media.IS_ALARM + "=0 and "
						+ MediaStore.Audio.Media.IS_RINGTONE + "=0", null,
				null);
		if (c == null)
			return !isCancelled();
		try {
			while (c.moveToNext()) {
				if (isCancelled())
					return false;

				String artist = c.getString(1);
				String album = c.getString(2);
				String title = c.getString(3);

				if (KoreanMatcher.matches(artist, keywords, true) || KoreanMatcher.matches(album, keywords, true) || KoreanMatcher.matches(title, keywords, true)) {
					SearchResult sr = new SearchResult();
					sr.title = title;
					sr.subtitle = album;
					sr.detail = artist;
					sr.type = 5;
					sr.data = c.getString(0);
					items.add(sr);
				}
			}
		} finally {
			c.close();
		}

		if (items.size() > 0) {
			Bitmap bmp = null;
			if (!playerShown) {
				// Bitmap을 각각 만들지 않으면서 하나의 SearchResult인것처럼
				// 처리하려면 여기서 __player용 Bitmap을 만들어 보내야 한다.
				bmp = IconUtils.loadAppBitmap(R.drawable.app__player);
				bmp = iconBuilder.applyColorTheme(bmp, iconSource);
			}
			// Only the first non-empty source gets the player icon; external matches then have a
			// null icon and join the internal group.
			publishProgress(bmp, items);
			playerShown = true;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Void result) {
		finishSearch(result);
	}

	protected void finishSearch(Void result) {
		// AsyncTask calls onCancelled rather than onPostExecute for a cancelled task, so
		// pendingTask is cleared here only after a search that finished.
		activity.pendingTask = null;
	}
}
