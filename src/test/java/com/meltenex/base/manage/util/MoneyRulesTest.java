package com.meltenex.base.manage.util;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The money rules the wallet, freight and payment screens rest on: decimal input and rounding. */
@RunWith(RobolectricTestRunner.class)
public class MoneyRulesTest {

    @Test
    public void amountFieldsKeepOneDotAndTwoDecimals() {
        EditText freight = new EditText(RuntimeEnvironment.getApplication());
        freight.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
        freight.setText("12.345");
        assertEquals("12.34", freight.getText().toString());
        freight.setText("12.3.");
        assertEquals("12.3", freight.getText().toString());
        freight.setText(".5");
        assertEquals("0.5", freight.getText().toString());
    }

    @Test
    public void moneyIsComputedInDecimalAndRoundedHalfUp() {
        assertEquals(0.3, MathUtil.add(0.1, 0.2), 0);
        assertEquals(670.25, MathUtil.round(MathUtil.sub(MathUtil.sub(1000, 329.755), 0), 2), 0);
        assertEquals("730.00", MathUtil.persist(730, 2));
        assertTrue(Double.isNaN(MathUtil.sub(Double.NaN, 1)));
    }
}
