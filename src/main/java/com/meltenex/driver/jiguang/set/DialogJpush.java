/*
 * Dialog fragment built on SelectDialogBase that shows the meterial_select_dialog layout and
 * passes the inflated view to setEvent before returning it.
 */
package com.meltenex.driver.jiguang.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltenex.base.manage.base.SelectDialogBase;
import com.meltenex.driver.R;

public class DialogJpush extends SelectDialogBase {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The base class's onCreateView still runs, but its result is dropped in favour of the
        // layout inflated here with no parent.
        super.onCreateView( inflater, container, savedInstanceState );
        View view = inflater.inflate( R.layout.meterial_select_dialog, null );
        setEvent( view );
        return view;
    }

    private void setEvent( View view ) {
    }
}
