// Stands in for Fresco's UriUtil (see Fresco): "res" URIs whose path is a drawable id.
package com.facebook.common.util;

public class UriUtil {
    public static final String LOCAL_RESOURCE_SCHEME = "res";
}
