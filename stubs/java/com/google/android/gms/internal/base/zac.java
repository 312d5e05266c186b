package com.google.android.gms.internal.base;

/**
 * Stand-in for a Google Play services internal type (not served to this build); zaa only names it.
 */
class zac {
}
