/*
 * Stand-in for the binder interface of the vendor's feedback client service (a separate app that
 * isn't here). The feedback agent only keeps a reference to it; nothing here calls into it.
 */
package com.lenovo.feedback2.service;

import android.os.IInterface;

public interface IFeedBackService extends IInterface {
}
