/*
 * Forwards a pull-to-refresh gesture on the list to the fragment's reload, which may start a new
 * load.
 */
package se.talmevia.ui.activity;

import eu.erikw.PullToRefreshListView;

final class RefreshListener implements PullToRefreshListView.OnRefreshListener {
  final GroupActivityListFragment fragment;
  
  RefreshListener(GroupActivityListFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void onRefresh() {
    fragment.reload();
  }
}
