package org.seltetec.hospital;

import org.seltetec.hospital.gui.HATFrame;

/**
 * Loads the patients returned by a query into the frame's patient list, in the background.
 */
public class HATPatientLoader extends Thread
{
 private HATFrame _frame;
 private String _sql;
 private HATPatientFilter _filter;
 private volatile boolean _busy = false;
 private volatile boolean _backgroundLoading = true;

 public HATPatientLoader(HATFrame frame, String sql, HATPatientFilter filter)
  {
   super("HATPatientLoader");
   _frame = frame;
   _sql = sql;
   _filter = filter;
  }

 /** Busy from the start, so that a second load cannot begin before this thread runs */
 public synchronized void start()
  {
   _busy = true;
   super.start();
  }

 public void run()
  {
   try
    {
     _frame.loadPatientsFromDatabase(_sql, _filter);
    }
   finally
    {
     _busy = false;
    }
  }

 public boolean isBusy()
  {
   return _busy;
  }

 /**
  * false asks a running load to stop after the current patient
  */
 public void setBackgroundLoading(boolean loading)
  {
   _backgroundLoading = loading;
  }

 public boolean isBackgroundLoading()
  {
   return _backgroundLoading;
  }
}
