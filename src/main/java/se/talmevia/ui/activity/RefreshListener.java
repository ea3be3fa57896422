package se.talmevia.ui.activity;

/**
 * A pull-to-refresh gesture reloads the whole list.
 */
final class RefreshListener implements eu.erikw.d {
  final GroupActivityListFragment fragment;
  
  RefreshListener(GroupActivityListFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void a() {
    fragment.reload();
  }
}
