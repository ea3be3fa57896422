package eu.erikw;

/**
 * Stand-in for the pull-to-refresh list's state under its obfuscated name: a idle, c refreshing.
 */
public enum h {
	a, c
}
