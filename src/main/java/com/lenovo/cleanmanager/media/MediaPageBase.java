/*
 * Holds the Context given at construction for subclasses, returned through getContext.
 */
package com.lenovo.cleanmanager.media;

import android.content.Context;

public abstract class MediaPageBase implements MediaPage
{
  private Context context;
  
  protected MediaPageBase(Context context)
  {
    this.context = context;
  }
  
  public final Context getContext()
  {
    return context;
  }
}
