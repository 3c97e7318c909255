// Stand-in for SwipeMenuListView's SwipeMenuCreator: fills the menu of each row.
package com.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
