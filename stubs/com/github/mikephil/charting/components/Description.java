// Stand-in for MPAndroidChart 3.0.x (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The chart description. The app gives it no text and only switches it off, so the stand-in
 * charts draw no description.
 */
public class Description extends ComponentBase {
}
