/*
 * Call-state callback base whose handler does nothing unless overridden.
 */
package com.torteren.call;

public class CallStateListener
        {
            public void onCallStateChanged(final int state, final String incomingNumber)
            {
            }
        }
