/**
 * Loop thread that switches between a static and a streaming render mode.
 * In static mode it dispatches the static script and idles; in streaming mode
 * it takes the next chunk from the source, has the renderer play it and
 * dispatches the chunk and idle events to the renderer. Pause times between
 * chunks are recorded in the Config.
 */

public final class StreamPlayer extends LoopThread implements ChunkListener
{
  public  final ChunkSource        source;
  private final Renderer      renderer;
  /** 0 = static mode, otherwise streaming */
  public int                         targetMode      = 0;
  /** Updated to target state, but hasn't been run yet */
  private boolean                    renderPending   = true;
  /** Counter/index to track whether a tick is still current */
  private int                        tickCount = 0;
  /** Tick counter last seen by thread */
  private int                        seenTick = 0;
  private boolean chunkPlaying=false;
  private int currentState=0;
  public long                   pauseStart=0;
  public long                   totalPauseTime =0;
  public int                    pauseCount     =0;
  private final static int TS_STATIC=1;
  private final static int TS_STATIC_IDLE=2;
  private final static int TS_STREAMING=3;
  private final static int TS_STREAMING_IDLE=4;
  
  /** Access flag to chunk */
  private boolean chunkLoading = false;
  
  public StreamPlayer(ChunkSource source, Renderer renderer, StreamController listener)
  {
    super(listener);
    this.source=source;
    this.renderer=renderer;
    this.source.addListener(this);
  }
  /**
   * Setting a target state to render in.
   *
   * @param mode   State value
   */
  public final void setTargetMode(int mode)
  {
    synchronized (this)
    {
      targetMode = mode;
      renderPending=true;
      renderer.requestRender();
      wake();
    }
  }
  /**
   * Returns and clears the pending render flag
   *
   * @return   Whether a render was pending
   */
  private boolean consumeRenderPending()
  {
    synchronized (this)
    {
      boolean result=renderPending;
      renderPending=false;
      return result;
    }
  }
  /* Method to get called as addition event, since a chunk
   * has been received */
  public final void onSourceReady()
  {
    wake();
  }
  /**
   * Invalidates the current tick so that pending work is skipped
   */
  public final void onStop()
  {
    // Allow any currently happening processes to finish
    tickCount++;
    renderer.requestRender();
    super.onStop();
  }
  /**
   * Sends *onRenderStartup when the init function is called
   */
  public final void onStart()
  {
    // Event to occur when renderer first starts (one time event)
    dispatchEvent("*onRenderStartup");
    dispatchEvent("*STARTUP");
  }
  /**
   * Saving state of target ID
   */
  private void markTick()
  {
    seenTick = tickCount;
  }
  /**
   * Comparing state of target ID
   *
   * @return   The tickCurrent value
   */
  private boolean isTickCurrent()
  {
    if (seenTick == tickCount)
      return true;
    return false;
  }
  
  /**
   * Processes one iteration: idles in static mode, or plays the next chunk
   * in streaming mode. Remember that the state can change at any time
   * asynchronously
   */ 
  public final void doWork()
  {
    markTick();
    
    // checking for update from setTargetMode
    boolean modeChange = consumeRenderPending();
    
    // storing current event script
    String staticScript = Config.getScript("*STATIC");
    
    // selected static state
    if (targetMode == 0)
    {
      pauseStart=0;
      chunkPlaying=false;
      
      // Notify change to static mode
      if (currentState!=TS_STATIC &&
          currentState!=TS_STATIC_IDLE)
      {
        currentState = TS_STATIC;
        dispatchEvent("*onRenderModeStatic");
      }
      if (modeChange)
      {
        // Leave static idle before applying the static script
        if (currentState==TS_STATIC_IDLE)
        {
          // Notify to exit idle state
          currentState=TS_STATIC;
          dispatchEvent("*onExitStaticIdle");
        }
        
        // Notify that static side was chosen
        dispatchEventIfActive(staticScript);
      }
      
      if (currentState!=TS_STATIC_IDLE)
      {
        // Notify change to static idle
        currentState=TS_STATIC_IDLE;
        dispatchEvent("*onEnterStaticIdle");
      }
      // Continuing to loop in idle
      dispatchEvent("*STATICIDLE");
      waitIfIdle();
      return;
    }
    
    // Selected streaming
    if (modeChange)
    {
      // Notify to switch modes
      dispatchEvent("*onRenderModeStreaming");
      chunkPlaying=false;
    }
    
    //************************************************************
    // Render mode = streaming
    //************************************************************
    if (currentState!=TS_STREAMING &&
        currentState!=TS_STREAMING_IDLE)
    {
      currentState=TS_STREAMING;
      chunkPlaying=false;
    }
    
    // Instant check to see if chunk has been set
    MediaChunk chunk=null;
    synchronized (this)
    {
      chunk = (MediaChunk)source.nextChunk();
      chunkLoading = (chunk != null);
    }
    
    // A chunk existed in either the queue or the holder and should play:
    // exit idle state
    // dispatch chunkStart
    // render
    // dispatch chunkEnd
    // release
    if (chunk != null)
    {
      try
      {
        recordPause();
        if (currentState == TS_STREAMING_IDLE)
        {
          // Exiting idle state
          dispatchEvent("*onExitStreamingIdle");
          currentState = TS_STREAMING;
          chunkPlaying = false;
        }
        // Notify to start chunk
        dispatchEvent("*onChunkStart");
        
        long startTime=System.currentTimeMillis();
        // Chunk started, about to render
        playChunk(chunk);
        
        // Report the render time to the listener
        long endTime=System.currentTimeMillis();
        listener.setNetworkLevel((int)(endTime-startTime));
        chunkPlaying = true;
        // Notify to end chunk
        dispatchEvent("*onChunkEnd");
      }
      // Chunk finished
      finally
      {
        releaseChunk(chunk);
        synchronized (this)
        {
          chunkLoading = false;
        }
      }
      return;
    } 
    
    // A chunk does not exists
    // Idle state not active yet (preparing for chunk)
    if (pauseStart==0)
      pauseStart=System.currentTimeMillis();
    chunkPlaying = false;
    // Getting proper delay time
    long delay=Config.getLong("interstitial.delay",0);
    // Enter streaming idle once the delay has passed
    if (System.currentTimeMillis()-pauseStart
        >= delay)
    {
      if (currentState != TS_STREAMING_IDLE)
      {
        currentState=TS_STREAMING_IDLE;
        dispatchEvent("*onEnterStreamingIdle");
        dispatchEvent("*NODATA");
      }
      dispatchEvent("*STREAMINGIDLE");
    }
    waitIfIdle();
  } /* doWork */
  /**
   * Records the length of the pause before the current chunk
   */
  private void recordPause()
  {
    long pLen;
    long pMax;
    long pMin;
    if (pauseStart==0) 
    {
      // PERFORMANCE::PT value set to -1 if no pauses occurred
      Config.setValue("PERFORMANCE::PT", String.valueOf(-1));
      return;
    }
    pLen=System.currentTimeMillis()-pauseStart;
    // Updating PERFORMANCE::PT
    Config.setValue("PERFORMANCE::PT", String.valueOf(pLen));
    pauseCount++;
    Config.setValue("PERFORMANCE::PAUSE::COUNTER", String.valueOf(pauseCount));
    totalPauseTime += pLen;
    Config.setValue("PERFORMANCE::PAUSE::AVG", String.valueOf(totalPauseTime/pauseCount));
    
    pMax=Config.getLong("PERFORMANCE::PAUSE::MAX", -1);
    if (pMax<0)
      Config.setValue("PERFORMANCE::PAUSE::MAX",String.valueOf(pLen));
    if (pLen>pMax)
      Config.setValue("PERFORMANCE::PAUSE::MAX",String.valueOf(pLen));
    
    pMin=Config.getLong("PERFORMANCE::PAUSE::MIN", -1);
    if (pMin<0)
      Config.setValue("PERFORMANCE::PAUSE::MIN",String.valueOf(pLen));
    if (pLen<pMin)
      Config.setValue("PERFORMANCE::PAUSE::MIN",String.valueOf(pLen));
    
    pauseStart=0;
  }
  /**
   * Outside access to check if chunk is trying to be read form source
   * 
   * @return   Whether a chunk is being processed
   */
  public final boolean isChunkLoading()
  {
    synchronized (this)
    {
      return chunkLoading;
    }
  }
  /**
   * Passes off the chunk to the chunk source for further processing
   *
   * @param chunk   Chunk to recycle
   */
  private void releaseChunk(MediaChunk chunk)
  {
    source.release(chunk);
  }
  /**
   * Override to skip the idle wait when the tick is outdated
   */
  public final void waitIfIdle()
  {
    if (listener!=null)
      listener.syncPlayer();
    // When tick is outdated, skip idle and call doWork immediately
    if (isTickCurrent())
      super.waitIfIdle();
  }
  /**
   * Has the renderer play the chunk
   *
   * @param chunk   Chunk to play
   */
  private void playChunk(MediaChunk chunk)
  {
    if (isTickCurrent())
      renderer.renderChunk(chunk,chunkPlaying);
  }
  /**
   * Alerts the renderer to dispatch an event
   *
   * @param event   Event name
   */
  private void dispatchEvent(String event)
  {
    if (isTickCurrent())
      renderer.dispatchEvent(event);
  }
  /**
   * Sends a script to the renderer if it isn't null
   *
   * @param event                       Event script
   */
  private void dispatchEventIfActive(String event)
  {
    if ((event!=null) &&
        // When tick is outdated, skip sending
        isTickCurrent())
      renderer.sendEvent(event);
  }
} /* StreamPlayer */
