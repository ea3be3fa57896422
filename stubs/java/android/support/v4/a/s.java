package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's fragment under its obfuscated name, built on the framework's
 * android.app.Fragment. Each framework callback is handed to the short name that subclasses override.
 */
public class s extends Fragment {
	/** The arguments, as f(Bundle) set them. */
	public Bundle r;
	/** The fragment's view, once a(LayoutInflater, ViewGroup, Bundle) made it. */
	public View R;

	public void f(Bundle args) {
		r = args;
		setArguments(args);
	}

	public Activity e() {
		return getActivity();
	}

	public boolean h() {
		return isAdded();
	}

	public CharSequence a(int resId) {
		return getText(resId);
	}

	public String b(int resId) {
		return getString(resId);
	}

	public void j() {
		setHasOptionsMenu(true);
	}

	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void a(Bundle savedInstanceState) {
	}

	public void a(Menu menu, MenuInflater inflater) {
	}

	public boolean a(MenuItem item) {
		return false;
	}

	public void e(Bundle outState) {
	}

	public void g(Bundle savedInstanceState) {
	}

	public void b() {
	}

	public void p() {
	}

	public void q() {
	}

	public void r() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		r = getArguments();
		a(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		R = a(inflater, container, savedInstanceState);
		return R;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		g(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		b();
	}

	@Override
	public void onResume() {
		super.onResume();
		p();
	}

	@Override
	public void onPause() {
		super.onPause();
		q();
	}

	@Override
	public void onStop() {
		super.onStop();
		r();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		e(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		a(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return a(item);
	}
}
