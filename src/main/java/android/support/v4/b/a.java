package android.support.v4.b;

/**
 * The lock that j takes while it moves arrays in and out of its shared pools.
 */
class a {
}
