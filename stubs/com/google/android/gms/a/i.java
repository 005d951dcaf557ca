/*
 * Stand-in for the analytics tracker (no analytics service can be had here); no members are called.
 */
package com.google.android.gms.a;

public class i {
}
