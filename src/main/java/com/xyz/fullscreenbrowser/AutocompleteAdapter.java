/*
 * Supplies up to eight URL suggestions for a dropdown by matching the typed text against the
 * bookmarks table. The filter's performFiltering calls querySuggestions, and publishResults stores
 * the returned array in the suggestions field and notifies the view, which then reads it through
 * getCount and getItem. Until the first result is published, suggestions is null and the adapter
 * reports zero items.
 */
package com.xyz.fullscreenbrowser;

import android.database.Cursor;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.Arrays;

class AutocompleteAdapter extends ArrayAdapter implements Filterable {

	private BrowserActivity activity;

	private String[] suggestions;

	public AutocompleteAdapter(BrowserActivity activity) {
		super(activity, android.R.layout.simple_dropdown_item_1line);
		this.activity = activity;
	}

	/**
	 * Bookmarks are the only source; the query already returns at most maxCount (8) rows, and
	 * limitResults caps the joined array to the same limit again.
	 */
	private String[] querySuggestions(String term) {
		Log.i("autocomplete", term);
		int maxCount = 8;
		String[] bookmarkMatches = queryBookmarks(term, maxCount);
		String[] result = concatArrays(bookmarkMatches);
		result = limitResults(result, maxCount);
		Log.i("autocompleted", term);
		return result;
	}

	private String[] queryBookmarks(String term, int maxCount) {
		// query bookmarks, already removed duplicates
		String[] suggestions = { term + "%", term + "%",
				"http://" + term + "%", "http://www." + term + "%",
				"https://" + term + "%", "https://www." + term + "%" };
		String sql = "url LIKE ? " + "OR title LIKE ? ";
		// The url and title clauses above bind arguments 0 and 1; indices 2 to 5 each add one more
		// url clause, so there are six placeholders for six arguments.
		for (int i = 2; i < suggestions.length; i++)
			sql += "OR url LIKE ? ";
		String[] result = new String[0];
		Cursor cursor = activity.bookmarks.getReadableDatabase().query(true,
				"bookmarks", new String[] { "url" }, sql, suggestions, null,
				null, "visits DESC", "" + maxCount);
		if (cursor != null) {
			result = new String[cursor.getCount()];
			// A fresh cursor sits before its first row, so moveToNext comes before each read.
			for (int i = 0; i < result.length; i++) {
				cursor.moveToNext();
				result[i] = cursor.getString(0);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Arrays at or under maxCount are returned as they are; longer ones keep their first maxCount
	 * entries.
	 */
	private String[] limitResults(String[] oldArray, int maxCount) {
		if (oldArray.length > maxCount)
			return Arrays.copyOfRange(oldArray, 0, maxCount);
		return oldArray;
	}

	/**
	 * Copies any number of arrays, in argument order, into one new array of their summed length.
	 */
	private String[] concatArrays(String[]... arrays) {
		int length = 0;
		for (String[] array : arrays)
			length += array.length;
		String[] result = new String[length];
		int index = 0;
		for (String[] array : arrays)
			for (String element : array)
				result[index++] = element;
		return result;
	}

	/**
	 * Returns "" rather than throwing when the list is null or empty or the position is out of
	 * range.
	 */
	public String getItemText(int position) {

		if (suggestions == null)
			return "";
		if (suggestions.length == 0)
			return "";
		if (position >= 0 && position < suggestions.length)
			return suggestions[position];
		return "";
	}

	@Override
	public int getCount() {

		return suggestions == null ? 0 : suggestions.length;
	}

	@Override
	public Object getItem(int position) {

		return getItemText(position);
	}

	@Override
	public Filter getFilter() {
		// filtering runs in a background thread
		Filter autocompleteFilter = new Filter() {
			protected FilterResults performFiltering(CharSequence constraint) {
				DrawHelper.logDebug("performFiltering begin");
				String newSearch = constraint != null ? constraint.toString()
						: "";
				String[] suggestions = querySuggestions(newSearch);
				FilterResults results = new FilterResults();
				results.values = suggestions;
				results.count = suggestions.length;
				DrawHelper.logDebug("performFiltering end");
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The whole array is replaced at once, so getCount and getItem always read a
				// single consistent result.
				suggestions = (String[]) results.values;
				notifyDataSetChanged();
			}
		};
		return autocompleteFilter;
	}
}
