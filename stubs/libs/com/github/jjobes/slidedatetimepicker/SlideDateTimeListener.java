// Stand-in for SlideDateTimePicker's SlideDateTimeListener: told the picked date, or that the user
// cancelled.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public interface SlideDateTimeListener {
    void onDateTimeSet(Date date);

    void onDateTimeCancel();
}
