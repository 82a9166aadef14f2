/*
 * Refreshes the list adapter when the selection-mode action callback fires.
 */
package br.jm.podcasts.ui;

class FragmentDataListener implements ActionCallback {

	final MyListFragment fragment;
	
	FragmentDataListener(MyListFragment mMyListFragment) {
		fragment = mMyListFragment;
	}
		

	@Override
	public void onAction() {
		fragment.adapter.notifyDataSetChanged();
	}

	
}
