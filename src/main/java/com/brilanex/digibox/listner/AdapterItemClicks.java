/*
 * Callback for item clicks by position, optionally with an extra object.
 */
package com.brilanex.digibox.listner;

public interface AdapterItemClicks {
    void onClick(int position);

    void onClick(int position,Object type);
}
