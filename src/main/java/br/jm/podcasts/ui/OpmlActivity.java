/*
 * Lists the feeds from an OPML file given as the intent's data and lets the user check some of
 * them and import them. Parsing runs in OpmlParseTask and only for content or file URIs. A menu
 * item toggles select-all. Import needs at least one checked row and a successful importer call.
 * It then either opens MainActivity or returns RESULT_OK to the caller, depending on the int_call
 * extra.
 */
package br.jm.podcasts.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.OpmlHandler;

public class OpmlActivity extends AppCompatActivity {
	ListView listView;
	OpmlHandler opmlParser;
	/**
	 * True when the int_call extra is set; it decides how a successful import exits.
	 */
	private boolean calledInternally;
	/**
	 * Starts false, so the first toggle checks every row.
	 */
	private boolean allSelected;
	private MenuItem selectMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppController.getInstance().getTracker();

		calledInternally = getIntent().getBooleanExtra("int_call", false);

		setContentView(R.layout.activity_opml);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
		toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
		toolbar.setNavigationOnClickListener(new CancelOpmlClickListener(this));

		listView = (ListView) findViewById(android.R.id.list);

		final View fab = findViewById(R.id.fab_done);

		fab.setOnClickListener(new ImportOpmlClickListener(this));

		final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);

		fab.getBackground().setColorFilter(colorFilter);

		final String scheme = getIntent().getData().getScheme();

		// Only content and file URIs are parsed; any other scheme leaves the list unfilled.
		if (scheme.equals("content") || scheme.equals("file"))
			new OpmlParseTask(this).execute(getIntent().getData());
	}

	@Override
	protected void onStart() {
		super.onStart();

		GoogleAnalytics.getInstance(this).reportActivityStart(this); // Analytics
	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this); // Analytics
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.opml, menu);

		selectMenuItem = menu.findItem(R.id.menu_opml_select);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_opml_select:
				// Sets every row to the opposite of the current state. For example, with
				// allSelected false, every row is checked, the icon becomes the blank outline and
				// the title becomes select_none, then the flag flips to true.
				for (int i = 0; i < listView.getCount(); i++)
					listView.setItemChecked(i, !(allSelected));

				// Uses the state from before the flip, so icon and title describe the next tap's
				// action.
				selectMenuItem.setIcon(allSelected ? R.drawable.ic_check_box_white_24dp : R.drawable.ic_check_box_outline_blank_white_24dp);
				selectMenuItem.setTitle(allSelected ? R.string.select_all :
						R.string.select_none);

				allSelected = !(allSelected);

				return true;
		}

		// Unhandled items return false so other handlers can take them.
		return false;
	}

	public void importSelected() {
		// The check short-circuits: with an empty checked set the importer is never called. The
		// toast also shows when the importer returns false. The stored podcast feeds are passed
		// along with the checked positions.
		if (listView.getCheckedItemPositions().size() <= 0
				|| !opmlParser.importSelected(getContentResolver(), listView.getCheckedItemPositions(), PodcastQueries.getPodcastFeeds(getContentResolver())))
			Toast.makeText(this, R.string.need_one_pod, Toast.LENGTH_LONG).show();
		else {
			// A launch from outside opens the main screen. An internal launch reports success to
			// the calling activity.
			if (!(calledInternally)) {
				startActivity(new Intent(this, MainActivity.class));
				this.finish();
			} else {
				this.setResult(RESULT_OK);
				this.finish();
			}
		}
	}
}
