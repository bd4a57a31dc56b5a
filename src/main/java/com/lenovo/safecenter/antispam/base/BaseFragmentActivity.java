package com.lenovo.safecenter.antispam.base;

import android.support.v4.app.FragmentActivity;

/** The screens of the black and white lists host their pages as support fragments. */
public class BaseFragmentActivity extends FragmentActivity {
}
