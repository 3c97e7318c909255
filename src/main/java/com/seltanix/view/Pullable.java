/*
 * Contract for views that report whether a pull-down or pull-up gesture may start.
 */
package com.seltanix.view;

public interface Pullable {
	public boolean canPullDown();

	public boolean canPullUp();
}
