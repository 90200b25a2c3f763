// Stands in for Firebase's FirebaseAnalytics (com.google.firebase.analytics): the caller only declares a field of it.
package com.google.firebase.analytics;

/**
 * Empty, unlike Firebase's class, which has getInstance and logEvent.
 */
public final class FirebaseAnalytics {
}
