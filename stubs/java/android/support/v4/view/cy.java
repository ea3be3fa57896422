package android.support.v4.view;

/**
 * Stand-in for the support library's page-change listener under its obfuscated name: a(position)
 * is told the page now shown.
 */
public interface cy {
	void a(int position);
}
