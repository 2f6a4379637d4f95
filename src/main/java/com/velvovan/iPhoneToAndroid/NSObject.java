package com.velvovan.iPhoneToAndroid;

import android.app.Activity;

public class NSObject
{
    /** The running root activity, set when it is created. */
    public static Activity sharedActivity;
}
