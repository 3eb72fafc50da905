/* Stand-in for the Facebook Audience Network SDK (no served version has the calls the app makes); see README. */
package com.facebook.ads;

public class AdError {
}
