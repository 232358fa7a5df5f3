/**
 * Base class for a simple multi-threaded loop process. Calling resume() starts
 * the thread if it isn't alive yet; the thread then calls onStart() once and
 * afterwards loops until the stop flag is set. While not paused, each loop
 * iteration calls doWork(); while paused, it calls waitIfIdle(), which waits
 * up to a second unless wake() was called in the meantime. stop() sets the
 * stop flag and calls the overridable onStop(). Errors thrown in the thread
 * are relayed to the listener.
 */
public abstract class LoopThread extends Thread
{
  /** Thread name */
  private                String  label       = super.toString();
  /** Flag to pause thread */
  public                 boolean      paused   = false;
  /** Flag to force stop process */
  public        volatile boolean      stopped  = false;
  /** Listener object ref */
  public                 StreamController listener = null;
  /**
   * Flag to stop idle process when resource arrives. Sending multiple wakes
   * would otherwise let multiple wake-up calls end a wait right away. To avoid
   * this condition, the wake flag is checked during waits, and if it is found
   * on, it is turned off and the wait is skipped.
   */
  private                boolean      wakeFlag  = false;
  /**
   * Work performed on each loop iteration while not paused
   *
   * @throws Exception   Unknown exception thrown during work method
   */
  public abstract void doWork()
      throws Exception;
  /**
   * Optional init override
   */
  public void onStart() 
  {
  }
  /**
   * Optional stop override; wakes the thread by default
   */
  public void onStop() 
  {
    wake();
  }
  /**
   * Constructor
   */
  public LoopThread()
  {
  }
  public LoopThread(StreamController listener)
  {
    this();
    this.listener = listener;
  }
  /**
   * Returns the thread label
   *
   * @return   Name
   */
  public final String toString()
  {
    return label;
  }
  /**
   * Sets the stop flag and calls the non-abstract, overridable onStop method.
   */
  public final void stop()
  {
    this.stopped = true;
    onStop();
    wake();
  }
  /**
   * Unpauses the thread and starts it if it isn't alive yet
   */
  public final void resume()
  {
    paused = false;
    if (!isAlive())
      start();
    wake();
  }
  /**
   * Override for run method within the Thread class Calls the mandatory doWork
   * override to let the child method perform any work. Also handles errors by
   * relaying the information to its listener
   */
  public final void run()
  {
    // Run onStart()
    try
    {
      onStart();
    }
    catch (Exception ex)
    {
      reportError(ex);
    }
    while (!stopped)
    {
      try
      {
        if (!paused)
          doWork();
        else
          waitIfIdle();
      }
      catch (Throwable ex)
      {
        reportError(ex);
      }
    }
  }
  /**
   * Quickly stops idling process or otherwise allows an execution to be
   * executed ahead of schedule. If the thread was already in an idle wait,
   * this will let it continue to process; otherwise the next wait will return
   * immediately
   */
  public final void wake()
  {
    synchronized (this)
    {
      wakeFlag = true;
      this.notifyAll();
    }
  }
  /**
   * Delaying to free up CPU, but not so long to feel unresponsive
   */
  public void waitIfIdle()
  {
    try {
      synchronized (this)
      {
        // Only wait if another wakeup call isn't already ticking
        if (!wakeFlag)
          wait(1000);
        // Turn off wake flag so it doesn't effect next wait
        wakeFlag = false;
      }
    } catch (final Exception ex) {
      reportError(ex);
    }
  }
  /**
   * Send any errors to the listener for handling
   *
   * @param ex   Exception
   */
  private void reportError(Throwable ex)
  {
    if (listener != null)
      listener.onThreadError(this, ex);
    // Cool down if there was an exception
    try {
      Thread.sleep(1000);
    } catch (final Exception ex2) {
    };
  }
}
