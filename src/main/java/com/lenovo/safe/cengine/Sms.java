/*
 * Holds two public, mutable string fields, mBody and mSender, with no behavior.
 */
package com.lenovo.safe.cengine;

public class Sms {
    public String mBody;
    public String mSender;
}
