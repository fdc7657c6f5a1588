// Stand-in for PickTime's OnSureLisener (codbking, not served): gets the date confirmed in DatePickDialog.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
