package eu.erikw;

/**
 * Stand-in for the pull-to-refresh list's listener under its obfuscated name: a() is told of a
 * pull.
 */
public interface d {
	void a();
}
