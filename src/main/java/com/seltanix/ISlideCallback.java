package com.seltanix;

/**
 * Opens or closes the lower (details) part of a SlideDetailsLayout screen.
 */
public interface ISlideCallback {
    void openDetails(boolean smooth);

    void closeDetails(boolean smooth);
}
