/*
 * Exposes a string id; BusinessUnit returns its id field.
 */
package se.talmevia.model;

public interface Identifiable {

	String getId();
	
}
