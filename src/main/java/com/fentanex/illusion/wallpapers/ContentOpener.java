/*
 * A callback that takes an item's position, for code that opens that item's content screen.
 */
package com.fentanex.illusion.wallpapers;

/** Opens the content screen of the item at a position. */
public interface ContentOpener {
    void openContent(int position);
}
