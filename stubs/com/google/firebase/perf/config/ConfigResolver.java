package com.google.firebase.perf.config;

/**
 * Stand-in for Firebase Performance's configuration resolver, used only as a type.
 */
public class ConfigResolver {
}
