package com.meltenex.base.manage.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that keeps an EditText's text a number: Type.decimal allows one "." and at most
 * `digits` decimals, e.g. with 2 "12.345" becomes "12.34" and ".5" becomes "0.5".
 */
public class MyEditText implements TextWatcher {

    public enum Type {
        decimal
    }

    private final Type type;
    private final int digits;

    public MyEditText(Type type, int digits) {
        this.type = type;
        this.digits = digits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (type != Type.decimal) {
            return;
        }
        String text = s.toString();
        int dot = text.indexOf('.');
        if (dot < 0) {
            return;
        }
        int second = text.indexOf('.', dot + 1);
        if (second >= 0) {
            s.delete(second, second + 1);
            return;
        }
        if (dot == 0) {
            s.insert(0, "0");
            return;
        }
        if (text.length() - dot - 1 > digits) {
            s.delete(dot + digits + 1, text.length());
        }
    }
}
