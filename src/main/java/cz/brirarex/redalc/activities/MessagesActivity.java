/*
 * Lists stored messages, each with its content and a time relative to now, on rows of alternating
 * colour. A background RefreshTask loads a fresh cursor on every resume. The adapter holding the
 * previous cursor is closed on pause and again before each reload, so no more than one cursor
 * stays open. When the list is empty, a centred text view is shown in its place.
 */
package cz.brirarex.redalc.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.MessagesDataSource;
import cz.brirarex.redalc.util.DateHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MessagesActivity extends BaseActivity {

	private ListView list;
	private MessagesDataSource dataSource;
	private Adapter adapter;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_messages;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		list = (ListView) findViewById(R.id.messages_list);

		// The empty-state text starts GONE and is added next to the list, so ListView can show it
		// whenever the adapter has no rows.
		TextView noItemsText = new TextView(this);
		noItemsText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		noItemsText.setText(res.getString(R.string.messages_no_items));
		noItemsText.setGravity(Gravity.CENTER);
		noItemsText.setTextAppearance(this, android.R.style.TextAppearance_Large);
		noItemsText.setVisibility(View.GONE);
		noItemsText.setTextColor(res.getColor(android.R.color.white));

		((ViewGroup) list.getParent()).addView(noItemsText);
		list.setEmptyView(noItemsText);

		dataSource = DataSourceFactory.getDataSource(MessagesDataSource.class, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The cursor is closed while the screen is not visible; onResume loads a new one.
		freeResources();
	}

	private void refresh() {
		new RefreshTask().execute();
	}

	/**
	 * Closes the adapter's cursor and drops the adapter, so calling it again with no adapter does
	 * nothing.
	 */
	private void freeResources() {
		if (adapter != null) {
			adapter.close();
			adapter = null;
		}
	}

	private static class Adapter extends CursorAdapter {

		private final LayoutInflater inflater;
		/**
		 * Index 0 is row_odd and index 1 is row_even.
		 */
		int[] colors;

		public Adapter(Context context, Cursor c) {
			// The last argument turns off automatic requery; the cursor is replaced by a reload
			// instead.
			super(context, c, false);
			colors = new int[]{context.getResources().getColor(R.color.row_odd), context.getResources().getColor(R.color.row_even)};
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Caches column indices by name. Each Adapter wraps one cursor, so the indices stay valid
		 * for its lifetime.
		 */
		private Map<String, Integer> cursorIndices = new HashMap<String, Integer>();

		@Override
		public void bindView(View v, Context ctx, Cursor c) {
			String content = c.getString(getCursorIndex("content", c));
			c.getInt(getCursorIndex("type", c));
			Date time = DateHelper.parseDateTime(c.getString(getCursorIndex("time", c)));

			TextView contentText = (TextView) v.findViewById(R.id.messages_row_content);
			TextView dateView = (TextView) v.findViewById(R.id.messages_row_date);

			// The stored timestamp is shown relative to now, for example as minutes or days ago.
			dateView.setText(DateUtils.getRelativeTimeSpanString(ctx, time.getTime()));
			contentText.setText(content);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.messages_row, parent, false);
		}

		private int getCursorIndex(String columnName, Cursor c) {
			Integer index = cursorIndices.get(columnName);
			if (index == null) {
				index = c.getColumnIndex(columnName);
				cursorIndices.put(columnName, index);
			}
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// The background alternates by position: position 3 gives 3 % 2 = 1, so row_even;
			// position 0 gives row_odd.
			v.setBackgroundColor(colors[position % colors.length]);
			return v;
		}

		public void close() {
			getCursor().close();
		}

	}

	private final class RefreshTask extends AsyncTask<Void, Void, Cursor> {

		@Override
		protected void onPreExecute() {
			// The old cursor is closed before a new one is loaded.
			freeResources();
			setLoadingOverlayVisible(true);
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			return dataSource.getAllMessagesCursor();
		}

		@Override
		protected void onPostExecute(Cursor result) {
			setLoadingOverlayVisible(false);
			// The adapter is stored in the field as it is set, so freeResources can later close
			// this cursor.
			list.setAdapter(adapter = new Adapter(MessagesActivity.this, result));
			
		}
		
		
	}
	
	
}
