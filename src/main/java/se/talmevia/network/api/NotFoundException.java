/*
 * Thrown by JsonClient on HTTP 404 or an unreachable host, and keeps that client.
 */
package se.talmevia.network.api;

public final class NotFoundException extends Exception {

	final JsonClient client;
	
	public NotFoundException(JsonClient client) {
		this.client = client;
	}
	
}
