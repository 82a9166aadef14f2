package br.jm.podcasts.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;

/**
 * Lists open-source libraries and shows one library's authors in a detail pane, side by side on
 * wide layouts.
 */
public class LicensesActivity extends AppCompatActivity implements LicensesListCallbacks {
	private String[] libraries;
	private String[] authors;

	private boolean multiPane;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The key must match the one read in onCreate. The restored fragments were laid out for
		// this mode.
		outState.putBoolean("mMultiPane", multiPane);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppController.getInstance().getTracker();

		setContentView(R.layout.activity_licenses);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new LicensesBackClickListener(this));
		toolbar.setBackgroundColor(getResources().getColor(R.color.primary));

		// libraries and authors are parallel arrays indexed together, so both resources need the
		// same length.
		libraries = getResources().getStringArray(R.array.libraries);
		authors = getResources().getStringArray(R.array.library_authors);

		setTitle(R.string.open_source_licenses);

		// On restore the fragment manager brings the fragments back, so only the mode is read and
		// nothing is added again.
		if (savedInstanceState != null)
			multiPane = savedInstanceState.getBoolean("mMultiPane");
		else {
			multiPane = findViewById(R.id.help_container_right) != null; // Two-pane layout has a right container

			getSupportFragmentManager().beginTransaction().add(R.id.help_container, new LicensesListFragment()).commit();

			if (multiPane) {
				// We need to have a starting fragment in the detailed view...
				onLicenseSelected(0);
			}
		}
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
	public void onLicenseSelected(int index) {
		final Bundle bundle = new Bundle();

		// The detail fragment takes the keys question and answer, filled here with the library
		// name and its authors.
		bundle.putString("question", libraries[index]);
		bundle.putString("answer", authors[index]);

		final HelpDetailFragment fragment = new HelpDetailFragment();

		fragment.setArguments(bundle);

		final FragmentTransaction trans = getSupportFragmentManager().beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.replace(multiPane ? R.id.help_container_right : R.id.help_container, fragment);

		// Add to the back stack if not on multipane and a detail view is visible.
		// In other words if you click on the back button when contents are showing
		// then go back to the contents view.

		if (!multiPane)
			trans.addToBackStack(null);

		trans.commit();
	}

	@Override
	public String[] getLicenseNames() {
		return libraries;
	}
}
