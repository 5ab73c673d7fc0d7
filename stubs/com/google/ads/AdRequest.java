/*
 * Stand-in for the AdRequest of the old Google ad SDK, which no registry serves: an empty request
 * for the AdView stand-in.
 */
package com.google.ads;

/**
 * Holds no keywords or test settings, unlike the SDK's AdRequest.
 */
public class AdRequest {

	public AdRequest() {
	}
}
