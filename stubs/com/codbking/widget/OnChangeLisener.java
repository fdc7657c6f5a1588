// Stand-in for PickTime's OnChangeLisener (codbking, not served): gets the date each time a DatePickDialog wheel moves.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
