package com.bravenix.pmkino3.controllers.log

import android.app.Activity
import com.bravenix.pmkino3.Pmkino3App
import com.bravenix.pmkino3.controllers.storage.Storage
import com.bravenix.pmkino3.functions.Func0

/**
 * Every Logger call is ignored, so breadcrumbs and uncaught exceptions leave no record.
 */
class ReleaseLogger(storage: Storage) : Logger
{
  override fun init(app: Pmkino3App)
  {
    // nothing to do
  }

  override fun breadcrumb(msg: Func0<String>)
  {
    // nothing to do
  }

  override fun uncaughtException(t: Throwable)
  {
    // nothing to do
  }

  override fun handleActivityAfterCrash(activity: Activity)
  {
    // nothing to do
  }
}
