package com.sd.google.helloKittyCafe;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupProbeTest
{
    @Test
    public void resourcesLoad() throws Exception
    {
        assertEquals("OK", RuntimeEnvironment.getApplication().getString(R.string.ui_button_ok));
        RuntimeEnvironment.getApplication().getAssets().list("");
    }
}
