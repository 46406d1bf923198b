// Stand-in for ItemTouchHelperExtension's Extension interface: the library isn't served here.
package com.loopeer.itemtouchhelperextension;

/** A view holder whose row, swiped left, stays open to show an action area this wide. */
public interface Extension {

    /** Width in pixels of the action area revealed behind the row. */
    float getActionWidth();
}
