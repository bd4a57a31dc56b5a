/*
 * A dialog key listener that consumes no key. Returning false leaves every key to the dialog's
 * default handling.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PromptKeyListener
  implements DialogInterface.OnKeyListener
{
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    return false;
  }
}
