package com.google.firebase.perf.config;

/**
 * Stand-in for Firebase Performance's configuration resolver (perf.config.a_2 is
 * ConfigResolver), used only as a type.
 */
public class a_2 {
}
