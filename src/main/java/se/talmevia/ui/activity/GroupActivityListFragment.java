/*
 * Shows a pull-to-refresh list of group activities. The list holds booked entries when loadBooked
 * is set; otherwise it loads only once unitList, set through setFilters or restored state, is
 * non-empty. reload runs on every resume, on a pull and from the refresh menu item, and starts a
 * LoadGroupActivitiesTask. Single entries are refreshed through updateActivity and written back by
 * replaceActivity and setActivityBusy. The list, adapter and loading flag are shared with those
 * tasks and listeners through package-private fields, and onStop cancels each of the five task
 * fields.
 */
package se.talmevia.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.talmevia.model.GroupActivity;
import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.MessageUtils;
import se.talmevia.util.CommonUtils;

public final class GroupActivityListFragment extends Fragment {
  /**
   * Raw list of GroupActivity entries shown by the adapter; updateActivity locks on it while
   * scanning.
   */
  final List activities = new ArrayList();
  /**
   * Set by setActivityBusy while an entry is locked and cleared by resetSuppressUpdate.
   */
  boolean suppressUpdate = false;
  GroupActivityAdapter adapter;
  PullToRefreshListView listView;
  boolean pendingRefresh;
  /**
   * Latest list load; reload cancels it before starting another, and onStop cancels it as well.
   */
  private AsyncTask loadTask;
  private AsyncTask updateTask;
  /**
   * Unboxed in reload, updateActivity and onSaveInstanceState, so it must be set from the
   * arguments or saved state before those run.
   */
  Boolean loadBooked;
  String apiUrl;
  AsyncTask unitTask;
  AsyncTask termsTask;
  AsyncTask bookingTask;
  public Date date;
  List unitList;
  List productGroups;
  /**
   * Remembered even while there is no view, so onCreateView can replay it through setLoading.
   */
  private boolean loading;
  
  public static GroupActivityListFragment newInstance(String apiUrl, boolean loadBooked) {
    GroupActivityListFragment activityList = new GroupActivityListFragment();
    Bundle args = new Bundle();
    args.putString("EXTRA_API_URL", apiUrl);
    args.putBoolean("EXTRA_LOAD_BOOKED", loadBooked);
    activityList.setArguments(args);
    return activityList;
  }
  
  /**
   * Re-binds the one row for listItem in place: the data index is shifted by one for the header,
   * then by the first visible position to reach the child view; for example, index 4 with first
   * visible 2 gives position 5 and child 3.
   */
  private void refreshActivity(GroupActivity listItem) {
    int first = listView.getFirstVisiblePosition();
    // +1 accounts for the header view
    int pos = activities.indexOf(listItem) + 1;
    View view = listView.getChildAt(pos - first);
    listView.getAdapter().getView(pos, view, listView);
    adapter.notifyDataSetChanged();
  }
  
  /**
   * Writes a reloaded entry back over the one equal to it. The booked list re-notifies the whole
   * adapter, since a removal shifts every later row; the other list only re-binds the changed row.
   */
  static void replaceActivity(GroupActivityListFragment fragment, GroupActivity activity) {
    int index = fragment.activities.indexOf(activity);
    // In the booked list an entry with neither id set is removed
    if (fragment.loadBooked && activity != null && !CommonUtils.isNotEmpty(activity.ordinaryBookingId) && !CommonUtils.isNotEmpty(activity.waitingListBookingId)) {
      fragment.activities.remove(index);
      fragment.updateEmptyView();
    } else {
      fragment.activities.set(index, activity);
    }
    
    if (fragment.listView != null) {
      if (!fragment.loadBooked) {
        fragment.refreshActivity(activity);
      } else {
        fragment.adapter.notifyDataSetChanged();
      }
    }
  }
  
  /**
   * Marks an entry locked or unlocked and redraws only its row; suppressUpdate follows the same
   * flag.
   */
  static void setActivityBusy(GroupActivityListFragment fragment, GroupActivity activity, boolean busy) {
    fragment.suppressUpdate = busy;
    activity.locked = busy;
    fragment.refreshActivity(activity);
  }
  
  /**
   * Clears suppressUpdate and always returns false.
   */
  static boolean resetSuppressUpdate(GroupActivityListFragment fragment) {
    fragment.suppressUpdate = false;
    return false;
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(se.talmevia.medley.R.layout.groupactivitylistfragment, container, false);
    listView = (PullToRefreshListView) view.findViewById(se.talmevia.medley.R.id.gaList);
    listView.onRefreshListener = new RefreshListener(this);
    adapter = new GroupActivityAdapter(this);
    View noActivities = inflater.inflate(se.talmevia.medley.R.layout.no_activities, null, false);
    // Added before setAdapter, which older ListView versions require for header views.
    listView.addHeaderView(noActivities);
    listView.setAdapter(adapter);
    // Applies a loading state that was set before the view existed.
    setLoading(loading);
    adapter.notifyDataSetChanged();
    return view;
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      apiUrl = getArguments().getString("EXTRA_API_URL");
      loadBooked = getArguments().getBoolean("EXTRA_LOAD_BOOKED");
    }
    
    // Filters come back from saved state here; apiUrl and loadBooked come from the arguments above
    // and again from saved state in onActivityCreated.
    if (savedInstanceState != null) {
      unitList = (List) savedInstanceState.getSerializable("unitList");
      date = (Date) savedInstanceState.getSerializable("date");
      productGroups = (List) savedInstanceState.getSerializable("productGroups");
    }
    
    setHasOptionsMenu(true);
  }
  
  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The refresh item is inflated only when the menu does not already hold it, so it is not added
    // twice when the activity or another fragment has already put it there.
    if (menu.findItem(se.talmevia.medley.R.id.mnuRefresh) == null) {
      inflater.inflate(se.talmevia.medley.R.menu.refresh, menu);
      menu.findItem(se.talmevia.medley.R.id.mnuRefresh).setVisible(true);
    }
  }
  
  /**
   * Starts a load for every activity whose id equals activityId, holding the list's lock. An empty
   * id or empty list does nothing.
   */
  public final void updateActivity(String activityId) {
    if (!CommonUtils.isEmpty(activityId) && !CommonUtils.isEmpty(activities)) {
      synchronized (activities) {
        for (GroupActivity activity : (List<GroupActivity>) activities) {
          if (activity.activityId.equals(activityId)) {
            // The flag goes to the task as the string "true" or "false"; with several matches,
            // each match starts its own task and updateTask keeps only the last.
            updateTask = (new GroupActivityLoadTask(this)).execute(new String[]{activityId, loadBooked.booleanValue() ? "true" : "false"});
          }
        }
      }
    }

  }

  /**
   * Only stores the filters; nothing loads until reload runs.
   */
  public final void setFilters(Date date, List unitList, List productGroups) {
    this.date = date;
    this.unitList = unitList;
    this.productGroups = productGroups;
  }
  
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Returns true only for the refresh item, leaving all other items to the host.
    boolean ret = false;
    if (item.getItemId() == se.talmevia.medley.R.id.mnuRefresh) {
      ret = true;
      reload();
    }
    
    return ret;
  }
  
  /**
   * Without a list view only the flag is stored; the header reset and the report to the host
   * activity wait for onCreateView.
   */
  final void setLoading(boolean loading) {
    this.loading = loading;
    if (listView != null) {
      boolean refreshing = listView.state == PullToRefreshListView.State.REFRESHING;
      if (!loading && refreshing) {
        // Put the pull-to-refresh header back into its idle state
        listView.state = PullToRefreshListView.State.PULL_TO_REFRESH;
        listView.resetHeader();
        listView.lastUpdated = System.currentTimeMillis();
      }
      
      // The host must be a BaseActivity; it is told the new state with this fragment as the
      // source.
      if (getActivity() != null) {
        ((BaseActivity) getActivity()).setLoading(loading, this);
      }
    }
  }
  
  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // unitList and productGroups must be ArrayList instances or null for these casts, and
    // loadBooked must be non-null.
    outState.putSerializable("unitList", (ArrayList) unitList);
    outState.putSerializable("date", date);
    outState.putSerializable("productGroups", (ArrayList) productGroups);
    outState.putBoolean("loadBooked", loadBooked.booleanValue());
    outState.putString("apiUrl", apiUrl);
    super.onSaveInstanceState(outState);
  }
  
  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      View current = getView().findViewById(se.talmevia.medley.R.id.gaList);
      // Because the list has a header, getAdapter returns the HeaderViewListAdapter wrapper, so
      // the GroupActivityAdapter is taken from inside it.
      adapter = (GroupActivityAdapter) (((HeaderViewListAdapter) ((ListView) current).getAdapter()).getWrappedAdapter());
      unitList = (List) savedInstanceState.getSerializable("unitList");
      date = (Date) savedInstanceState.getSerializable("date");
      productGroups = (List) savedInstanceState.getSerializable("productGroups");
      loadBooked = savedInstanceState.getBoolean("loadBooked");
      apiUrl = savedInstanceState.getString("apiUrl");
    }
    
  }
  
  @Override
  public final void onResume() {
    super.onResume();
    // Reloads on every resume, so returning to the screen fetches the list again.
    reload();
  }
  
  @Override
  public final void onStop() {
    // Cancels each held task with interruption, then clears the loading state, which also resets a
    // pulled header.
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    
    if (updateTask != null) {
      updateTask.cancel(true);
    }
    
    if (unitTask != null) {
      unitTask.cancel(true);
    }
    
    if (termsTask != null) {
      termsTask.cancel(true);
    }
    
    if (bookingTask != null) {
      bookingTask.cancel(true);
    }
    
    this.setLoading(false);
    super.onStop();
  }
  
  public final void reload() {
    // The booked list always loads; any other list loads only once unitList is non-empty, and
    // otherwise nothing happens.
    if (loadBooked.booleanValue() || !CommonUtils.isEmpty(unitList)) {
      // Without credentials, the booked list shows an error message and the empty text instead of
      // loading.
      if (loadBooked.booleanValue() && ((BaseActivity) getActivity()).isMissingCredentials()) {
        MessageUtils.showMessage(getActivity(), getText(se.talmevia.medley.R.string.configError), null);
        listView.findViewById(se.talmevia.medley.R.id.txtNoActivities).setVisibility(View.VISIBLE);
      } else {
        listView.findViewById(se.talmevia.medley.R.id.txtNoActivities).setVisibility(View.GONE);
        // A running load is cancelled and its loading state cleared before the new one is marked,
        // so loadTask only refers to the newest load.
        if (loadTask != null) {
          loadTask.cancel(true);
          this.setLoading(false);
        }

        this.setLoading(true);
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }

        loadTask = (new LoadGroupActivitiesTask(this, (byte)0)).execute(new String[]{""});
      }
    }
  }
  
  /**
   * Shows the no-activities text in the header when the list is empty and hides it otherwise.
   */
  final void updateEmptyView() {
    if (CommonUtils.isEmpty(activities)) {
      listView.findViewById(se.talmevia.medley.R.id.txtNoActivities).setVisibility(View.VISIBLE);
    } else if (CommonUtils.isNotEmpty(activities)) {
      listView.findViewById(se.talmevia.medley.R.id.txtNoActivities).setVisibility(View.GONE);
    }
    
  }
}
