/*
 * Package-private interface that is a ViewPager page change listener, adding no methods.
 */
package velverix.context.ui;

import androidx.viewpager.widget.ViewPager;

interface PageChangeHandler extends ViewPager.OnPageChangeListener{

}
