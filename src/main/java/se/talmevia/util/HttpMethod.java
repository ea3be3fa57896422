/*
 * Enumerates four HTTP request verbs for choosing a request type.
 */
package se.talmevia.util;

public enum HttpMethod {
	POST, GET, PUT, DELETE
};
