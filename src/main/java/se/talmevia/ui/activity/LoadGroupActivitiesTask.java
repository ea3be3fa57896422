/*
 * Fetches the fragment's activities in the background and merges them into fragment.activities on
 * the UI thread. pendingRefresh is set during the fetch and cleared in onPostExecute, and a task
 * that finds it set cancels itself before starting. A NotFoundException is retried once, and a
 * second one marks the session expired. The merge drops started activities, removes local entries
 * missing from the fetch, replaces or appends the rest, sorts, and notifies the adapter.
 */
package se.talmevia.ui.activity;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import se.talmevia.model.GroupActivity;
import se.talmevia.network.api.NotFoundException;
import se.talmevia.ui.BaseActivity;
import se.talmevia.ui.tasks.SessionAwareTask;

final class LoadGroupActivitiesTask extends SessionAwareTask {
	final GroupActivityListFragment f;
	
	private LoadGroupActivitiesTask(GroupActivityListFragment f) {
		super();
		this.f = f;
	}

	LoadGroupActivitiesTask(GroupActivityListFragment f, byte unused) {
		this(f);
	}
	
	@Override
	protected final void onPreExecute() {
		if(f.pendingRefresh) {
			cancel(true);
			return;
		}
	}

	private List loadGroupActivities() {
		List activities = null;
		// Set before the fetch even when apiUrl is null; onPostExecute clears it only if the
		// fragment is still added.
		f.pendingRefresh = true;
		String u = f.apiUrl;
		if(u != null) {
			try {
				// A detached fragment or a cancelled task gives null, which onPostExecute treats
				// as an empty fetch.
				activities = f.isAdded() && !isCancelled() ? GroupActivity.fetchActivities(u, f.unitList, f.productGroups, f.date, f.loadBooked, ((BaseActivity) f.getActivity()).username, ((BaseActivity) f.getActivity()).password) : null;
			} catch(NotFoundException nfe) {
				// retry once before treating the session as expired
				try {
					if(f.isAdded() && !isCancelled()) {
						activities = GroupActivity.fetchActivities(u, f.unitList, f.productGroups, f.date, f.loadBooked, ((BaseActivity) f.getActivity()).username, ((BaseActivity) f.getActivity()).password);
					}
				} catch (NotFoundException e) {
					sessionExpired = true;
				} catch (Exception e) {
					Log.e("brpdebug", "could not load groupactivities", e);
				}
			} catch(Exception e) {
				Log.e("brpdebug", "could not load groupactivities", e);
			} 
		}
		return activities;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadGroupActivities();
	}

	@Override
	protected final void onPostExecute(Object result) {
		List fetchedActivities = (List) result;
		if(!f.isAdded()) {
			f.setLoading(false);
			return;
		}
		f.pendingRefresh = false;
		if(isCancelled()) {
			f.setLoading(false);
			return;
		}
		if(sessionExpired) {
			f.setLoading(false);
			((BaseActivity) f.getActivity()).showNetworkError();
			return;
		}
		if(fetchedActivities != null) {
			for(Iterator it = fetchedActivities.iterator(); it.hasNext();)	{
				// Activities that have already started are dropped; for example, one that began a
				// minute ago is removed.
				if(((GroupActivity) it.next()).startTime < new Date().getTime()) {
					it.remove();
				}
			}
		} else {
			// A failed or null fetch becomes an empty list, so the next step removes every shown
			// activity.
			fetchedActivities = new ArrayList(0);
		}

		// remove non-existing ones (deleted)
		for(Iterator it = f.activities.iterator(); it.hasNext();)	{
			// contains, indexOf and sort rely on GroupActivity's equals and compareTo.
			if(!fetchedActivities.contains(it.next())) {
				it.remove();
			}
		}
		
		// add or update
		if(f.loadBooked) {
			// The booked list is replaced whole; the schedule list is merged, with matching
			// entries overwritten at their index and new ones appended.
			f.activities.clear();
			f.activities.addAll(fetchedActivities);
		} else {
			for(Iterator it = fetchedActivities.iterator(); it.hasNext();) {
				GroupActivity a = (GroupActivity) it.next();
				if(f.activities.contains(a)) {
					f.activities.set(f.activities.indexOf(a), a);
				} else {
					f.activities.add(a);
				}	
			}
		}
		// Sorting after the merge puts appended activities in order.
		Collections.sort(f.activities);
		// The adapter refresh and empty-view update run only once an adapter exists.
		if(f.adapter != null) {
			f.adapter.notifyDataSetChanged();
			f.updateEmptyView();
		}
		f.setLoading(false);
	}
}
