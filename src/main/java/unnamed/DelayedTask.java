/*
 * Runs EngineConfig.onTimer with a fixed tag and data after a delay, repeating every period when
 * period is positive. schedule() queues the first run; each run re-queues itself before the
 * callback. Setting cancelled makes the next run return without firing or re-queuing.
 */
package unnamed;

public final class DelayedTask implements Runnable {
  private EngineConfig target;
  private Object argument;
  private Object payload;
  private long delay;
  private long period;
  boolean cancelled;
  
  public DelayedTask(EngineConfig controller,final Object tag,  Object data,final long delayMs, final long periodMs) {
    target = controller;
    argument = tag;
    payload = data;
    delay = delayMs;
    period = periodMs;
  }
  
  public final EffectHandle schedule() {
    return EffectHandle.schedule(this, delay);
  }
  
  public final void run() {
    if(cancelled) {
      return;
    }
    
    // Re-queuing happens before onTimer, so the repeat is already scheduled even if the callback
    // throws.
    if(period > 0) {
      EffectHandle.schedule(this, period);
    }
    target.onTimer(argument, payload);
  }
  
}
