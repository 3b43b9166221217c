// Stand-in for tommykw TagView (not served here): only the members this app calls.
package com.github.tommykw.tagview;

/**
 * Gives the text shown for a tag item.
 */
public interface DataTransform<T> {

    String transfer(T item);
}
