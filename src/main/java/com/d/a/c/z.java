/*
 * Package-private interface declaring five accessors, among them a File and a string map.
 */
package com.d.a.c;

import java.io.File;
import java.util.Map;

interface z {
    boolean a();

    String b();

    String c();

    File d();

    Map<String, String> e();
}
