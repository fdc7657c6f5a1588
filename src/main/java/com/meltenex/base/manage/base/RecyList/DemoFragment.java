/*
 * A fragment that logs "onCreate", "onCreateView" and "text3" under the "tag1" tag and otherwise
 * keeps the base Fragment behaviour. onCreateView returns what the base class returns, so this
 * class supplies no layout of its own.
 */
package com.meltenex.base.manage.base.RecyList;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class DemoFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("tag1","onCreate");
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("tag1","onCreateView");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void text3(){
        Log.e("tag1","text3");
    }

    public interface onCreateViewComplater{
        void Complater();
    }
}
