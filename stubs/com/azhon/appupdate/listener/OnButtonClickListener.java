// Stand-in for AppUpdate's OnButtonClickListener (azhon, not served): update dialog button clicks, 0 = upgrade, 1 = cancel.
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {
    int UPDATE = 0;
    int CANCEL = 1;

    void onButtonClick(int id);
}
