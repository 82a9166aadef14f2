/*
 * Lists the titles of subscriptions passed in through intent extras. One action just closes the
 * screen; the other inserts every passed entry again as a loading podcast and then closes.
 */
package br.jm.podcasts.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.free.R;

import java.util.ArrayList;

public class SubscriptionsErrorActivity extends AppCompatActivity {
	private ArrayList titles;
	private ArrayList feeds;
	private ArrayList serverIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppController.getInstance().getTracker();

		setContentView(R.layout.activity_subscriptions_error);

		// Expects extras carrying titles, feeds and serverIds lists; all three are kept for a
		// retry.
		final Bundle extras = getIntent().getExtras();
		titles = extras.getStringArrayList("titles");
		feeds = extras.getStringArrayList("feeds");
		serverIds = extras.getStringArrayList("serverIds");

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new ErrorCloseListener(this));

		final RecyclerView errorList = (RecyclerView) findViewById(R.id.subs_error_list);
		errorList.setLayoutManager(new LinearLayoutManager(this));
		// Only the titles are shown.
		errorList.setAdapter(new SimpleListAdapter(titles));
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

	public void ignore(View v) {
		finish();
	}

	public void tryAgain(View v) {
		// Re-inserts the three lists together, then closes without waiting for any loading to
		// finish.
		PodcastQueries.bulkInsertLoadingPodcastsWithServerId(getContentResolver(), titles, feeds, serverIds);
		finish();
	}
}
