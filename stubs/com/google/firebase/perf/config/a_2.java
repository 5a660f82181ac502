package com.google.firebase.perf.config;

/**
 * Stand-in for Firebase Performance's configuration resolver, used only as a type.
 *   a_2 = ConfigResolver
 */
public class a_2 {
}
