// Stands in for xUtils 2's FileNameGenerator (written from the app's calls).
package com.lidroid.xutils.cache;

/** Turns an image URL into the name of its disk cache file. */
public interface FileNameGenerator {
    String generate(String key);
}
