/*
 * Callback that receives a SwipeMenu to fill in through create.
 */
package com.mellabex.taok.swipelistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
