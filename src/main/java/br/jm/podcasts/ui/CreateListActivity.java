/*
 * Hosts a CreateListDialog fragment in a container and passes it this activity's intent extras as
 * its arguments.
 */
package br.jm.podcasts.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import br.jm.podcasts.free.R;

public class CreateListActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_list);

		final CreateListDialog createList = new CreateListDialog();

		createList.setArguments(getIntent().getExtras());

		final FragmentManager fragmentManager = getSupportFragmentManager();

		// The fragment is added only when the container is empty. On recreation the restored
		// fragment stays, and the new one built above is dropped, so no duplicate appears.
		if (fragmentManager.findFragmentById(R.id.create_list_container) == null)
			fragmentManager.beginTransaction().add(R.id.create_list_container, createList).commit();
	}
}
