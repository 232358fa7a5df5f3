import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.MediaException;

public final class StreamController implements PlayerHost, Element
{
    private NetworkThread networkThread;
    private StreamPlayer decodeThread;
    public MediaPlayer mediaPlayer;
    public ChunkSource memoryManager = null;
    public Renderer chunkDispatcher;
    public Renderer bufferDispatcher;
    public Renderer eventDispatcher;
    public Renderer bufferingDispatcher;
    private MobiClient mobiClient = null;
    private MobiClient appDescriptor = null;
    private StatusTracker statusTracker;
    private Loader loader;
    private static final String nullDefault = null;
    public static boolean noShutDown = false;
    public StringBuffer inputBuffer = new StringBuffer();
    public boolean inputOpen = true;
    private long startTime;
    private long heapStartTime=-1;
    private String rtspUrl = null;
    private int minBitrate = -1;
    private int maxBitrate = -1;
    private boolean playerReady = false;
    private boolean networkStalled = false;
    private boolean resumePending = false;
    public int savedNetworkState;
    public int savedDecodeState;
    private HandangoSignInForm userVerifier;

    public final void releaseResources()
    {
        networkThread.restart();
        decodeThread.resume();
        
        statusTracker.reset();
        recordLastKey( 0, '\u0000' );
    }

    public final void stopAll()
    {
        stopServices( false );
    }

    public StreamController()
    {
    }

    public StreamController( MobiClient mobiClient )
    {
        this();
        this.mobiClient = mobiClient;

        if ( mobiClient != null )
        {
            appDescriptor = mobiClient.getDescriptor();
        }

        startTime = currentTime();
    }

    private void loadConfiguration()
    {
        String oldVersion = null;
        if ( appDescriptor != null )
        {
            oldVersion = new StringBuffer()
                         .append( appDescriptor.getAttribute( "MIDlet-Version" ) )
                         .append( "-" )
                         .append( appDescriptor.getAttribute( "MIDlet-Description" ) )
                         .toString();
        }

        Config.loadDescriptor( appDescriptor );
        chunkDispatcher = new Renderer( this, this );
        eventDispatcher = new Renderer( this, null );
        bufferDispatcher = new Renderer( this, null );
        bufferingDispatcher = new Renderer( this, null );
        loadChunk( "/override.chunk" );

        String storedValue = Config.getRaw( "" );
        if ( !Config.isValid( oldVersion ) || !Config.isValidUrl( storedValue ) )
        {
            Config.save( oldVersion, storedValue );
        }

        loadChunk( "/device.chunk" );
        loadChunk( "/defaults.chunk" );
        Config.loadDefaults();
        Config.applyOverrides();
        Config.applyEnvironment();
        noShutDown = Config.getBoolean( "noShutDownPlatformRequest", false );

        if ( Config.getBoolean( "SHOWGUIDE::ON::HIDENOTIFY", false ) )
        {
            Config.put( "*onHideNotify", "launchGuide" );
        }
    }

    private static void checkInstrumentation()
    {
        Config.getBoolean( "IF::IO::INSTRUMENTATION", false );
    }

    private void initMemory()
    {
        int mediaMemoryMax = Config.getInt( "mediaMemoryMax", 500000 );
        if ( mediaMemoryMax > 0 )
        {
            memoryManager = new ChunkSource( new HeapMemory( mediaMemoryMax ) );
        }
        else
        {
            memoryManager = new ChunkSource( new HeapMemory() );
        }

        MemoryMonitor.source = memoryManager;
    }

    private void startThreads()
    {
        networkThread = new NetworkThread( memoryManager, bufferDispatcher, this );
        decodeThread = new StreamPlayer( memoryManager, chunkDispatcher, this );
        int mainPriority = Config.getInt( Config.MAIN_PRIORITY, 1 );
        int networkPriority = Config.getInt( Config.NETWORK_PRIORITY, 5 );
        int streamPriority = Config.getInt( Config.STREAM_PRIORITY, 1 );
        Thread currentThread = Thread.currentThread();
        currentThread.setPriority( mainPriority );

        networkThread.setPriority( networkPriority );

        decodeThread.setPriority( streamPriority );

        statusTracker = new StatusTracker( bufferingDispatcher );
    }

    private void createMediaPlayer()
    {
        mediaPlayer = new DefaultMediaPlayer( this, mobiClient );
        playerReady = false;
    }

    public final void stopFromPlayer()
    {
        stopServices( mediaPlayer.keepAlive );
    }

    public final void clearRtspUrl()
    {
        rtspUrl = null;
        mediaPlayer.stop();
    }

    public final void initialize()
    {
        Navigator.push("", this);
        int heapExpandBytes = Config.getInt("heapExpand.bytes", 0);
        int heapExpandPause = Config.getInt("heapExpand.pause", 1000);
        if(heapExpandBytes>0){
        	sleepAndCollect(heapExpandPause);
        }
        loadConfiguration();
        createMediaPlayer();
        checkInstrumentation();
        initMemory();
        startThreads();
        loadChunk( "/override.chunk" );
        Config.loadDefaults();
        loadChunkList( "" );
        loadChunkList( "" );
        mediaPlayer.init();
        resumeMedia();
        loadChunk( "/override.chunk" );
        Config.loadDefaults();
    }
    
    private static void sleepAndCollect(long pause){
    	try{
    		Thread.sleep(pause);
    		System.gc();
    		Thread.sleep(pause);
    		System.gc();
    		Thread.sleep(pause);
    	}catch(Throwable e){}
    }

    private void loadChunk( String chunkName )
    {
        if ( chunkName == null )
        {
            return;
        }

        try
        {
            InputStream in = getClass().getResourceAsStream( chunkName );
            if ( in != null )
            {
                MediaChunk chunk = new FileMediaChunk();
                try
                {
                    chunk.load( in );
                    chunkDispatcher.addChunk( chunk );
                }
                finally
                {
                    chunk.release();
                }
            }
        }
        catch ( IOException e )
        {
        }
    }

    private void loadChunkList( String chunkList )
    {
        String list = Config.resolve( chunkList );
        Tokenizer tokens = new Tokenizer( list, ", \t\n\r" );
        String s;
        while ( ( s = tokens.nextToken() ) != null )
        {
            loadChunk( s );
        }
    }

    public final void stopServices(boolean exitAfter)
    {
        int count = 0;
        boolean skipJoin = networkStalled ? true : Config.getBoolean( "THREAD::JOIN::AVOID", false );
        try
        {
            if ( networkThread != null )
            {
                networkThread.setMode( 0 );
            }

            if ( decodeThread != null )
            {
                decodeThread.setTargetMode( 0 );
            }

            if ( mediaPlayer != null )
            {
                mediaPlayer.close();
                mediaPlayer = null;
            }

            if ( statusTracker != null )
            {
                statusTracker.stop();
            }

            if ( loader != null )
            {
                loader.cancel();
            }
            
            if ( networkThread != null )
            {
                networkThread.stop();
                if ( !skipJoin )
                {
                    try
                    {
                        networkThread.join();
                    }
                    catch ( InterruptedException e )
                    {
                    }
                }

                networkThread = null;
            }

            if ( decodeThread != null )
            {
                decodeThread.stop();
                if ( !skipJoin )
                {
                    try
                    {
                        decodeThread.join();
                    }
                    catch ( InterruptedException e )
                    {
                    }
                }

                decodeThread = null;
            }

            setInputWaiting( false );
            Config.flush();
            if ( memoryManager != null )
            {
                memoryManager.close();
            }
        }
        finally
        {
            if ( exitAfter )
            {
                closeClient();
            }
        }
    }

    private void closeClient()
    {
        if ( mobiClient != null )
        {
            mobiClient.close();
        }
    }

    private static void setAudioVolume( int volume )
    {
        if ( Config.getInt( "AUDIO::VOLUME", -1 ) == volume )
        {
            return;
        }

        Config.put( "AUDIO::VOLUME", String.valueOf( volume ) );
    }

    private static void pauseThread( long ms )
    {
        try
        {
            if ( ms > 0L )
            {
                Thread.sleep( ms );
            }

            Thread.yield();
        }
        catch ( Exception e )
        {
        }
    }

    private static long currentTime()
    {
        return System.currentTimeMillis();
    }

    private int elapsedTime()
    {
        return (int)( currentTime() - startTime );
    }

    private void resumeMedia()
    {
        mediaPlayer.markTick();
        clearMedia();
    }

    public final void clearMedia()
    {
        mediaPlayer.update();
    }

    public final void sendMessage(String name)
    {
        if ( name == null
                || name.length() <= 0
                || name == null
                || name == "" )
        {
            return;
        }
        String value = Config.getValue( name );
        eventDispatcher.post( value );
    }

    private static boolean containsChar( char c, String l )
    {
        int result = 0;
        if ( l.lastIndexOf( c ) == -1 )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public final void handleKey( int key )
    {
        if ( Config.getBoolean( "TWO::BACK::SOFTKEY", false ) )
        {
            int secKey = Config.getInt( "SEC::BACK::SOFTKEY::CODE", -11 );
            if ( key == secKey )
            {
                key = Config.getInt( "BACK::SOFTKEY::CODE", -8 );
            }
        }

        char keyChar = '?';
        String map = Config.getStringOr( "KEYCODE::MAP", "" );
        int off = key & '\uffff';
        int idx;
        if ( ( idx = map.indexOf( off ) ) >= 0 )
        {
            keyChar = "0123456789*#LRUD+XC".charAt( idx );
        }

        Element activeForm = Navigator.find( "root" );
        if ( activeForm != null
                && activeForm instanceof Widget
                && ( (Widget)activeForm ).handlesKey( keyChar ) )
        {
            mediaPlayer.refresh();
            return;
        }
        else
        {
            recordLastKey( key, keyChar );
            eventDispatcher.dispatch( "*onKeyPressed" );
            String transition = Config.getValue( "TRANSITION" );
            transition = new StringBuffer()
                         .append( transition )
                         .append( keyChar )
                         .toString();
            Config.put( "TRANSITION", transition );
            logKeyPerformance( keyChar );
            handleCharInput( keyChar );

            if ( keyChar == 'X' )
            {
                eventDispatcher.dispatch( "*onCloseApp" );
            }
            return;
        }
    }

    public final void handleHideNotify()
    {
        if ( Config.getBoolean( "ignorePlayerMediaTime", false ) )
        {
            resumePending = false;
            if ( mediaPlayer != null && mediaPlayer.isPlaying() )
            {
                resumePending = true;
                mediaPlayer.stop();
            }
        }
        eventDispatcher.dispatch( "*onHideNotify" );
    }

    public final void handleShowNotify()
    {
        if ( Config.getBoolean( "ignorePlayerMediaTime", false )
                && resumePending )
        {
            mediaPlayer.resume();
        }
        eventDispatcher.dispatch( "*onShowNotify" );
    }

    private static void logKeyPerformance( char c )
    {
        if ( Config.getBoolean( "KEYPRESSED::EPOCH", false ) )
        {
            long epoch = Config.getLong( "PERFORMANCE::EPOCH", -1L );
            if ( epoch == -1L )
            {
                return;
            }
            else
            {
                long delta = ( currentTime() - epoch ) / 100L;
                String keys = Config.getStr( "PERFORMANCE::ET", "" );
                Config.put( "PERFORMANCE::ET", new StringBuffer()
                            .append( keys )
                            .append( c )
                            .append( delta )
                            .append( " " )
                            .toString() );
                return;
            }
        }
        else
        {
            return;
        }
    }

    private void recordLastKey( int key, char c )
    {
        Config.put( "LAST::KEY::TIME", String.valueOf( elapsedTime() ) );
        Config.put( "LAST::KEY::CODE", String.valueOf( key ) );
        Config.put( "LAST::KEY::CHAR", String.valueOf( c ) );
    }

    private void handleCharInput( char c )
    {
        char chars[] =
        {
            c
        };
        Config.put( "sys.in.keyPressed", new String( chars ) );
        synchronized ( inputBuffer )
        {
            if ( inputBuffer != null )
            {
                String allowed = Config.getValue( "WAIT::ALLOWED" );
                if ( containsChar( c, allowed ) )
                {
                    inputBuffer.append( c );
                }
                String rubout = Config.getValue( "WAIT::RUBOUT" );
                if ( containsChar( c, rubout ) && inputBuffer.length() > 0 )
                {
                    inputBuffer.setLength( inputBuffer.length() - 1 );
                }
                setInputWaiting( inputOpen );
            }
        }
        String key = Config.getValue( "sys.in[dispatch]" );
        eventDispatcher.post( key );
    }

    private void setInputWaiting( boolean input )
    {
        synchronized ( inputBuffer )
        {
            inputOpen = input;
            if ( inputBuffer == null )
            {
                return;
            }
            else
            {
                inputBuffer.notifyAll();
                return;
            }
        }
    }

    private boolean waitForInput()
    {
        if ( inputBuffer == null )
        {
            return false;
        }
        if ( !inputOpen )
        {
            return false;
        }
        else
        {
            synchronized ( inputBuffer )
            {
                try
                {
                    inputBuffer.wait();
                }
                catch ( InterruptedException ie )
                {
                    return false;
                }
            }
            return inputOpen;
        }
    }

    private void showStatusLine(String msg, String input, int len)
    {
        StringBuffer prompt = new StringBuffer( msg );
        for ( ; prompt.length() > 0
                && prompt.charAt( prompt.length() - 1 ) == '_';
                prompt.setLength( prompt.length() - 1 ) ){
        }
        StringBuffer pad = new StringBuffer( input );
        for ( ; pad.length() < len; pad.append( "_" ) ){
        }
        String status = new StringBuffer()
                        .append( prompt.toString() )
                        .append( " " )
                        .append( pad.toString() )
                        .toString();
        mediaPlayer.showText( status );
    }

    private String readInput( int len, boolean silent )
    {
        String prompt = MediaPlayer.getInputPrompt();
        synchronized ( inputBuffer )
        {
            inputOpen = true;
            for ( inputBuffer.ensureCapacity( len ),
                    inputBuffer.setLength( 0 );
                    inputOpen && inputBuffer.length() < len; )
            {
                if ( !silent )
                {
                    boolean found = false;
                    int plusIdx = -1;
                    for ( int i = 0; i < inputBuffer.length(); i++ )
                    {
                        if ( inputBuffer.charAt( i ) == '+' )
                        {
                            found = true;
                            plusIdx = i;
                            break;
                        }
                    }

                    // '+' ends the input early
                    if ( found )
                    {
                        inputBuffer.setLength( plusIdx );
                        len = plusIdx;
                        inputOpen = false;
                        break;
                    }
                    showStatusLine( prompt, inputBuffer.toString(), len );
                }
                mediaPlayer.refresh();
                if ( !waitForInput() )
                {
                    return nullDefault;
                }
            }
        }

        if ( !silent )
        {
            showStatusLine( prompt, inputBuffer.toString(), len );
        }

        String response = "";
        synchronized ( inputBuffer )
        {
            if ( inputBuffer.length() > 0
                    && inputBuffer.charAt( inputBuffer.length() - 1 ) == '+' )
            {
                inputBuffer.setLength( inputBuffer.length() - 1 );
            }
            String s1 = inputBuffer.toString();
            if ( len > 0 && s1.length() > 0 )
            {
                response = s1.substring( 0, Math.min( len, s1.length() ) );
            }
            inputBuffer.setLength( 0 );
        }
        return response;
    }

    private void checkUpgrade()
    {
        String url = null;
        url = Config.getStr( "UPGRADE::URL", url );
        if ( url == null )
        {
            url = Config.getHeader( "Mobi-UpgradeURL" ); //upgrade
        }
        if ( Config.getBoolean( "DEFERRED::UPGRADE::ENABLED", false ) )
        {
            deferUpgrade( url );
            return;
        }
        else
        {
            if ( !Config.getBoolean( "IF::PRELOAD", false ) )
            {
                String msg = Config.getValue( "UPGRADE::MSG" );
                int delay = Config.getInt( "LAUNCH::WAIT", 0 );
                showMessage( msg, delay );
            }
            try
            {
                boolean exit = Config.getBoolean( "exitAfterPlatformRequest", false );
                platformRequest( url, exit );
            }
            catch ( Throwable e )
            {
                new StringBuffer()
                .append( "platformRequest faild:" )
                .append( url )
                .append( " " )
                .append( e )
                .toString();
            }
            return;
        }
    }

    private void deferUpgrade(String url)
    {
        Config.setPersistent( "DEFERRED::UPGRADE::URL", url );
        Config.put( "*STATIC", "DEFERREDUPGRADEMSG" );
        disableReader();
        resetNetwork();
        setStaticMode();
    }

    private void showMessage(String s, int ms)
    {
        mediaPlayer.showStatus( s );
        mediaPlayer.setStatusLine( "" );
        mediaPlayer.refresh();
        pauseThread( ms );
    }

    private Display getDisplay()
    {
        if ( mobiClient == null )
        {
            return null;
        }
        else
        {
            return mobiClient.getDisplay();
        }
    }

    private void setCurrentDisplayable(Displayable disp)
    {
        Display display;
        if ( ( display = getDisplay() ) == null )
        {
            return;
        }
        else
        {
            display.setCurrent( disp );
            return;
        }
    }

    private void platformRequest(String url, boolean exitAfter)
    throws IOException
    {
        if ( url == null )
        {
            return;
        }
        if ( !noShutDown )
        {
            stopServices( false );
            Navigator.reset();
            Config.resetState();
        }
        if ( mobiClient != null )
        {
            mobiClient.platformRequest( url, exitAfter );
        }
    }

    public final void playMedia(byte data[], String mime, String ext,
    int offset, int duration)
    {
        if ( mediaPlayer != null )
        {
            MediaPlayer.playMedia( data, mime, ext, offset, duration );
        }
    }

    public final void showText(String s)
    {
        if ( mediaPlayer != null )
        {
            mediaPlayer.showText( s );
        }
    }

    public final void showDebugText(String s)
    {
        if ( mediaPlayer != null )
        {
            mediaPlayer.setStatusLine( s );
        }
    }

    public final void playVideoStream( InputStream in )
    {
        if ( mediaPlayer != null )
        {
            if ( Config.getBoolean( "BACKLIGHT::ON", true ) )
            {
                DeviceControl.setLights( 0, 100 );
                if ( Config.getBoolean( "VIDEO::BACKLIGHT::SETTWICE", false ) )
                {
                    DeviceControl.setLights( 0, 0 );
                    DeviceControl.setLights( 0, 100 );
                }
            }
            mediaPlayer.playVideo( in );
        }
    }

    public final void refreshPlayer()
    {
        if ( mediaPlayer != null )
        {
            mediaPlayer.refresh();
        }
    }

    public final void queueStream(InputStream in)
    {
        if ( mediaPlayer != null )
        {
            mediaPlayer.queueStream( in );
        }
    }

    public final String readInputLine(int maxLen, boolean silent)
    {
        return readInput( maxLen, silent );
    }

    private String getQueryParam(String name)
    {
        int queryStart = rtspUrl.indexOf( "?" );
        if ( queryStart == -1 )
        {
            return null;
        }
        String prefix = new StringBuffer().append("&").append(name).append("=").toString();
        String query = new StringBuffer().append("&").append( rtspUrl.substring( queryStart + 1 ) ).toString();
        String value = null;
        int pos = -1;
        if ( ( pos = query.indexOf( prefix ) ) != -1 )
        {
            int start = pos + prefix.length();
            int end = query.indexOf( "&", start );
            if ( end == -1 )
            {
                end = query.length();
            }
            value = query.substring( start, end );
        }
        return value;
    }

    public final void setRtspUrl(String url)
    {
        if ( url.equals( rtspUrl ) )
        {
            return;
        }
        if ( rtspUrl != null
                && Config.getBoolean( "newRtspUrlStatusMsg", false ) )
        {
            chunkDispatcher.post( "" );
        }

        rtspUrl = url;
        minBitrate = 99999999;
        maxBitrate = 99999999;
        String minVal = getQueryParam( "" );
        String maxVal = getQueryParam( "" );
        if ( minVal != null && maxVal != null )
        {
            try
            {
                StringBuffer b = new StringBuffer()
                                 .append( "vbr strings = " )
                                 .append( minVal )
                                 .append( " " )
                                 .append( maxVal );
                minBitrate = Integer.parseInt( minVal );
                maxBitrate = Integer.parseInt( maxVal );
                Config.put( "BITRATE::OVERRIDE", "" );
            }
            catch ( NumberFormatException nfe )
            {
                Config.put( "BITRATE::OVERRIDE", "" );
            }
        }
        else
        {
            Config.put( "BITRATE::OVERRIDE", "" );
        }
        
        try
        {
            eventDispatcher.dispatch( "" );
            // watches the media time to detect buffering stalls
            statusTracker.schedule( "", 1000, 1000, new TimerTask()
            {
                private long lastTime = 0;
                private long bufferStart = 0;
                private boolean buffering = false;

                public final void run()
                {
                    if ( mediaPlayer == null )
                    {
                        return;
                    }
                    if ( !mediaPlayer.isPlaying() )
                    {
                        clearStatusOf( StreamController.this );
                        return;
                    }
                    long mediaTime = mediaPlayer.getPosition();
                    long currentTime = System.currentTimeMillis();
                    boolean equal = false;
                    if ( mediaTime == lastTime )
                    {
                        equal = true;
                    }
                    else
                    {
                        equal = false;
                    }
                    if ( Config.getBoolean( "ignorePlayerMediaTime", false ) )
                    {
                        equal = mediaPlayer.isBuffering();
                    }
                    if ( equal )
                    {
                        if ( !buffering )
                        {
                            buffering = true;
                            bufferStart = currentTime - 1500;
                        }
                        else
                        {
                            Config.put( "rtsp.buffer.secs", String.valueOf( ( currentTime - bufferStart ) / 1000 ) );
                            bufferingDispatcher.dispatch( "*onRtspBuffering" );
                        }
                    }
                    else
                    {
                        lastTime = mediaTime;
                        if ( buffering )
                        {
                            buffering = false;
                            bufferingDispatcher.dispatch( "*onRtspEndBuffering" );
                        }
                    }
                    if ( buffering )
                    {
                        long diff = currentTime - bufferStart;
                        if ( diff > getMinBitrate( StreamController.this ) )
                        {
                            if ( getNetworkThread( StreamController.this ).bitrateOverride > getMaxBitrate( StreamController.this ) )
                            {
                                applyBitrateOf( StreamController.this );
                                return;
                            }
                        }
                        if ( diff / 1000 > Config.getTimeout( "rtsp.timeout" ) )
                        {
                            if ( Config.getBoolean( "showNetErrorOnLongBuffer", false ) )
                            {
                                clearStatusOf( StreamController.this );
                                clearRtspUrl();
                                chunkDispatcher.dispatch( "*onNetworkingError" );
                            }
                        }
                    }
                }
            } );

            String rtspExt;
            if ( ( rtspExt = Config.getString( "rtspExtension", nullDefault ) ) != nullDefault )
            {
                if ( !rtspUrl.endsWith( rtspExt ) )
                {
                    String q = "";
                    if ( rtspUrl.indexOf( "?" ) >= 0 )
                    {
                        q = "";
                    }

                    rtspUrl = new StringBuffer().append( rtspUrl ).append( q ).append( rtspExt ).toString();
                }
            }
            mediaPlayer.setRtspUrl( rtspUrl );
            eventDispatcher.dispatch( "" );
            return;


        }
        catch ( Exception e )
        {
            reportError( e.toString() );
            return;
        }
    }

    private void applyBitrateOverride()
    {
        networkThread.bitrateOverride = maxBitrate;
        resetNetwork();
    }

    private void clearStatus()
    {
        statusTracker.clear( "" );
        rtspUrl = null;
    }

    private void reportError( String error )
    {
        clearStatus();
        Config.put( "", error );
        eventDispatcher.dispatch( "" );
    }

    public final void startStream( InputStream in )
    {
        try
        {
            if ( mediaPlayer != null )
            {
                mediaPlayer.startStream( in );
            }

        }
        catch ( MediaException me )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::VME";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
        catch ( IOException ie )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::VIE";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
        catch ( SecurityException se )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::VSE";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
        catch ( Exception e )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::VE";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
    }

    public static void placeholder()
    {
    }

    private void flashBacklight(int duration)
    {
        Display display;
        if ( Config.getBoolean( "sys.backlightoff.enabled", false )
                && ( display = getDisplay() ) != null )
        {
            display.flashBacklight( duration );
        }
    }

    public final void vibrate(int duration)
    {
        Display display;
        if ( ( display = getDisplay() ) == null )
        {
            return;
        }
        else
        {
            display.vibrate( duration );
            return;
        }
    }

    public static void writeDebugString(String value)
    {
        Config.put( Config.DEBUG_KEY, value );
    }

    public final void queueStreamWithStats(InputStream in)
    {
        boolean ok = false;
        try
        {
            if ( mediaPlayer != null )
            {
                mediaPlayer.queueAudio( in );
            }

            ok = true;
        }
        catch ( MediaException me )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::AME";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
        catch ( IOException ie )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::AIE";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
        catch ( SecurityException se )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::ASE";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
        catch ( Exception e )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::AE";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
        finally
        {
            if ( !ok )
            {
                MemoryMonitor.collect();
            }
        }
    }

    public final void playAudio(InputStream in)
    {
        try
        {
            if ( mediaPlayer != null )
            {
                mediaPlayer.playAudio( in );
            }

        }
        catch ( MediaException me )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::VME";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
        catch ( IOException ie )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::VIE";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
        catch ( SecurityException se )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::VSE";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
        catch ( Exception e )
        {
            String ERROR_COUNT_KEY = "PERFORMANCE::VE";
            int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
            Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
        }
    }

    public final void updateReadProgress(int bytes, int size)
    {

        if ( size < Config.getInt ("minProgressBarBytes", -1) )
        {
            return;
        }
        int newProgress = 100 * bytes / size;
        boolean exhausted = memoryManager.isExhausted();
        boolean isLoading = false;
        if ( decodeThread != null )
        {
            isLoading = decodeThread.isChunkLoading();
        }
        else
        {
            isLoading = false;
        }
    	int old = Config.getInt( "READ::PROGRESS", 0 );	
   		int current = exhausted || isLoading ? 100 : newProgress;
        if ( old != current )
        {
            Config.put( "READ::PROGRESS", String.valueOf( current ) );
            eventDispatcher.dispatch( "*onReadProgressChanged" );
            updatePlayerState();
        }
    }

    public final void refreshPlayerState()
    {
        updatePlayerState();
    }

    public final void runUpgradeCheck()
    {
        checkUpgrade();
    }

    public final void setStatusValue(String value, int file)
    {
        statusTracker.setValue( value, file );
    }

    public final void runRequest(Hashtable args, Renderer target)
    {
        Loader request = new Loader( args, target );
        if ( target == bufferingDispatcher )
        {
            loader = request;
        }

        request.load();
        if ( target == bufferingDispatcher )
        {
            loader = null;
        }
    }

    public final void setNetworkLevel( int level )
    {
        if ( networkThread != null )
        {
            networkThread.setLimit( level );
        }
    }

    public final void syncPlayer()
    {
        updatePlayerState();
    }

    private void updatePlayerState()
    {
        if ( mediaPlayer != null )
        {
            if ( !playerReady )
            {
                playerReady = true;
                stopServices( mediaPlayer.keepAlive );
            }
            Element root;
            if ( ( root = Navigator.find( "root" ) ) != null
                    && root instanceof Widget
                    && ( (Widget)root ).isActive() )
            {
                mediaPlayer.refresh();
            }
        }
    }

    private void resetNetwork()
    {
        networkThread.reset();
        memoryManager.clear();
        MemoryMonitor.collect();
        updateReadProgress( 0, 1 );
    }

    private void setRenderMode( int state )
    {
        setInputWaiting( false );
        if ( mediaPlayer != null )
        {
            statusTracker.clear( "" );
            rtspUrl = null;
            mediaPlayer.stop();
            eventDispatcher.dispatch( "*onStopAudioVideo" );
        }
        if ( decodeThread != null )
        {
            
        	long waitTime = 0;
            if(state == 0 && (waitTime = Config.getLong("waitToSetStaticMode", 0))>0){
            	pauseThread(waitTime);
            }
   
        	
        	decodeThread.setTargetMode( state );

        }
    }

    private void setStaticMode()
    {
        setRenderMode( 0 );
    }

    private void setStreamingMode()
    {
        setRenderMode( 1 );
    }

    private void enableReader()
    {
        networkThread.setMode( 1 );
    }

    private void disableReader()
    {
        networkThread.setMode( 0 );
    }

    public final void suspend()
    {
        boolean flushRtspUrl = Config.getBoolean( "FLUSH::RTSP::URL::ON::SUSPEND", false );
        if ( Config.getBoolean( "LAUNCH::GUIDE::ON::PAUSE", false ) )
        {
            chunkDispatcher.dispatch( "*onHideNotify" );
        }

        boolean skipJoinSuspend = Config.getBoolean( "THREAD::JOIN::AVOID", false );
        if ( mediaPlayer != null )
        {
            mediaPlayer.stop();
        }
        if ( statusTracker != null )
        {
            statusTracker.pause();
        }
        
        try
        {
            savedNetworkState = networkThread.saveState();
            networkThread.stop();
            if ( !skipJoinSuspend )
            {
                networkThread.join();
            }
        }
        catch ( Exception e )
        {
        }
        networkThread = null;
        try
        {
            savedDecodeState = decodeThread.targetMode;
            decodeThread.stop();
            if ( !skipJoinSuspend )
            {
                decodeThread.join();
            }
        }
        catch ( Exception e )
        {
        }
        decodeThread = null;
        if ( flushRtspUrl )
        {
            rtspUrl = null;
        }
        if ( Config.getInt( "REQ::COUNT", 0 ) <= 1 )
        {
            Config.put( "REQ::COUNT", "0" );
        }
    }

    public final void resume()
    {
        if ( networkThread == null )
        {
            int networkPriority = Config.getInt( Config.NETWORK_PRIORITY, 5 );
            networkThread = new NetworkThread( memoryManager, bufferDispatcher, this );
            networkThread.setPriority( networkPriority );
        }

        networkThread.restart();
        networkThread.setMode( savedNetworkState );

        if ( decodeThread == null )
        {
            int streamPriority = Config.getInt( Config.STREAM_PRIORITY, 5 );
            decodeThread = new StreamPlayer( memoryManager, chunkDispatcher, this );
            decodeThread.setPriority( streamPriority );
        }
        decodeThread.resume();
        decodeThread.setTargetMode( savedDecodeState );
        statusTracker.resume();
    }

    private void collectMemory()
    {
        Navigator.clear();
        Runtime runtime = Runtime.getRuntime();
        int maxHeap = Config.getInt( "HEAP::MAX", -1 );
        int freeHeap = Config.getInt( "HEAP::FREE", -1 );
        int incHeap = Config.getInt( "HEAP::INC", -1 );
        if ( heapStartTime == -1 )
        {
            heapStartTime = System.currentTimeMillis();
        }
        int freeHeapStart = Config.getInt( "HEAP::FREE::START", -1 );
        int freeHeapStartTime = Config.getInt( "HEAP::START::TIME", -1 );
        int freeHeapTimeout = Config.getInt( "HEAP::FREE::TIMEOUT", 30000 );
        if ( freeHeapStart != -1
                && freeHeapStartTime != -1
                && System.currentTimeMillis() - heapStartTime < freeHeapStartTime )
        {
            freeHeap = freeHeapStart;
        }
        if ( maxHeap != -1 && freeHeap != -1 && incHeap != -1 )
        {
            // allocate blocks to grow the heap, then release them
            int freeHeapInts = freeHeap / 4;
            int incHeapInts = incHeap / 4;
            int maxIdx = freeHeapInts / incHeapInts + 1;
            int hog[][] = new int[maxIdx][];
            try
            {
                for ( int i = 0;
                        i < maxIdx && runtime.totalMemory() <= maxHeap;
                        i++ )
                {
                    hog[i] = new int[incHeapInts];
                }

            }
            catch ( OutOfMemoryError ooe )
            {
            }
            for ( int i = 0; i < maxIdx; i++ )
            {
                hog[i] = null;
            }
        }
        long start = System.currentTimeMillis();
        long elapsed = 0L;
        long freeMemory;
        do
        {
            runtime.gc();
            long end = System.currentTimeMillis();
            try
            {
                Thread.sleep( 50 );
            }
            catch ( InterruptedException e )
            {
            }
            elapsed = end - start;
            freeMemory = runtime.freeMemory();
            long totalMemory = runtime.totalMemory();
            Config.put( "", String.valueOf( elapsed ) );
            Config.put( "", String.valueOf( freeMemory ) );
            Config.put( "", String.valueOf( totalMemory ) );
        }
        while ( freeMemory < freeHeap
                && elapsed < freeHeapTimeout );
    }

    private void setSoundVolume( int volume )
    {
        mediaPlayer.setVolume( volume );
        setAudioVolume( volume );
    }

    public final Element getRoot()
    {
        return this;
    }

    public final void bindScript(Arguments args)
    {
    }

    public final Object invokeCommand(String name, Arguments args)
    {
        if ( "video".equals( name ) )
        {
            String script = args.nextString();
            while ( args.hasNext() )
            {
                String macro = args.nextString();
                String value = args.nextString();
                value = Config.resolve( value );
                Config.put( macro, value );
            }

            playVideoScript( script );
        }
        else if ( "flush".equals( name ) )
        {
            resetNetwork();
        }
        else if ( "setPaintFullScreen".equals( name ) )
        {
            if ( mediaPlayer != null )
            {
                args.consume();
            }
        }
        else if ( "forceFullScreenRepaint".equals( name ) )
        {
            if ( mediaPlayer != null )
            {
                mediaPlayer.forceRepaint();
            }
        }
        else if ( "onKeyPress".equals( name ) )
        {
            if ( mediaPlayer != null )
            {
                String key = args.nextString();
                mediaPlayer.keyPress( key );
            }
        }
        else if ( "setKeypadLightOn".equals( name )
                  || "setKeypadLightOff".equals( name ) )
        {
        }
        else if ( "setRenderStatic".equals( name ) )
        {
            setStaticMode();
        }
        else if ( "verifyHandangoUser".equals( name ) )
        {
            startVerification();
        }
        else if ( "setRenderStreaming".equals( name ) )
        {
            setStreamingMode();
        }
        else if ( "setReaderOn".equals( name ) )
        {
            enableReader();
        }
        else if ( "setReaderOff".equals( name ) )
        {
            disableReader();
        }
        else if ( "setMany".equals( name ) )
        {
            String prefix = args.nextString();
            while ( args.hasNext() )
            {
                String key = args.nextString();
                String value = args.nextString();
                if ( value == null )
                {
                    continue;
                }
                value = Config.resolve( value );
                Config.put( new StringBuffer().append( prefix ).append( key ).toString(), value );
            }
        }
        else if ( "loadChunk".equals( name ) )
        {
            name = args.nextString();
            name = new StringBuffer().append( "/" ).append( name ).toString();
            loadChunk( name );
        }
        else if ( "setTitle".equals( name ) )
        {
            name = args.nextString();
            mediaPlayer.setTitle( name );
        }
        else if ( "platformRequest".equals( name ) )
        {
            try
            {
                String url = args.nextString();
                url = Config.resolve( url );
                boolean exitAfter = Config.getBoolean( "exitAfterPlatformRequest", false );
                platformRequest( url, exitAfter );
            }
            catch ( Throwable e )
            {
            }
        }
        else if ( "shutdown".equals( name ) )
        {
            stopServices( true );
        }
        else if ( "debug".equals( name ) )
        {
        }
        else if ( "println".equals( name ) )
        {
            String text = args.nextString();
            System.out.println( text );
        }
        else if ( "dumpVisualTree".equals( name ) )
        {
        }
        else if ( "resetBitrateOverride".equals( name ) )
        {
            networkThread.bitrateOverride = 999999;
        }
        else if ( "".equals( name ) )
        {
            collectMemory();
        }
        else if ( "sleep".equals( name ) )
        {
            long ms = args.nextInt();
            pauseThread( ms );
        }
        else if ( "setSoundVolume".equals( name ) )
        {
            int volume = args.nextInt();
            setSoundVolume( volume );
        }
        else if ( "addContentFromJar".equals( name ) )
        {
            String jar = args.nextString();
            String base = args.nextString();
            Navigator.addContent( jar, base );
        }
        else if ( "whackReset".equals( name ) )
        {
            networkThread.resetStats();
        }
        else if ( "whackTransport".equals( name ) )
        {
            int prerollThreshold = args.nextInt();
            int playbackThreshold = args.nextInt();
            int waterline = networkThread.getBufferedBytes();
            if ( waterline > prerollThreshold )
            {
                Config.put( "NETWORK::STALLED", "" );
                eventDispatcher.post( "networkStalled" );
                networkStalled = true;
            }
            if ( waterline > playbackThreshold
                    && !Config.getBoolean( "WHACKER::RESETTING", false ) )
            {
                Config.put( "WHACKER::RESETTING", "" );
                networkThread.resetWhack();
            }
            if ( networkStalled && waterline < prerollThreshold )
            {
                networkStalled = false;
                Config.put( "NETWORK::STALLED", "" );
            }
        }
        else if ( "debugScreen".equals( name ) )
        {
            name = args.nextString();
        }
        else if ( "getDebugStrings".equals( name ) )
        {
            return mediaPlayer.getDebugStrings();
        }
        else if ( "property".equals( name ) )
        {
            name = args.nextString();
            return String.valueOf( System.getProperty( name ) );
        }
        else if ( "chunkAvailable".equals( name ) )
        {
            if ( this.memoryManager.isExhausted() )
            {
                return "";
            }
            else
            {
                return "";
            }
        }
        else if ( "".equals( name ) )
        {
            if ( mediaPlayer.isPlaying() )
            {
                return "";
            }
            else
            {
                return "";
            }
        }
        else
        {
            if ( "keyPress".equals( name ) )
            {
                int keyCode = args.nextInt();
                handleKey( keyCode );
            }
            else if ( "setBacklightOff".equals( name ) )
            {
                int millis = args.nextInt();
                flashBacklight( millis );
            }
        }

        return this;
    }

    private void playVideoScript(String script)
    {
        new Renderer( this, null ).post( script );
    }

    public final void onThreadError(Thread thread, Throwable error)
    {
        if ( error == null )
        {
            return;
        }
        if ( error instanceof SecurityException )
        {
            stopServices( true );
            return;
        }
        if ( error instanceof IOException )
        {
            if ( thread == networkThread )
            {
                String ERROR_COUNT_KEY = "PERFORMANCE::TE";
                int errors = Config.getInt( ERROR_COUNT_KEY, 0 );
                Config.put( ERROR_COUNT_KEY, String.valueOf( ++errors ) );
            }
            return;
        }
        else
        {
            return;
        }
    }

    public final void onFlipChanged(int width, int height)
    {
        int configWidth = Config.getInt( "sys.screen.width", 0 );
        int configHeight = Config.getInt( "sys.screen.height", 0 );
        if ( width < configWidth
                && height < configHeight )
        {
            eventDispatcher.dispatch( "*onFlipClose" );
        }
        else
        {
            eventDispatcher.dispatch( "*onFlipOpen" );
        }
        if ( Config.getBoolean( "forceFullScreenOnSizeChanged", false ) )
        {
            clearMedia();
        }
    }

    private static String defaultCarrier()
    {
        return "NONE";
    }

    private boolean checkCarrier()
    {
        Hashtable carrierHeaders = new Hashtable();
        String hostValue = Config.getValue( "REQUEST::HOST" );
        carrierHeaders.put( "url", new StringBuffer()
                            .append( "http://" )
                            .append( hostValue )
                            .append( "/?action=getCarrier&rc=0&carrier=" )
                            .append( UrlEncoder.encode( StreamController.defaultCarrier() ) )
                            .toString() );
        String megiddo = "carrierCheck";
        carrierHeaders.put( "video", megiddo );
        carrierHeaders.put( "callback", megiddo );
        runRequest( carrierHeaders, chunkDispatcher );
        String carrierAllowed = Config.getString( "CARRIER", "NONE" );
        if ( carrierAllowed.equals( "NONE" ) )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private boolean verifyUser(Hashtable verifyHeaders)
    {
        String OLD_VUID = Config.getRaw( "VUID" );
        String OLD_LOCKED_OUT = Config.getRaw( "" );
        String OLD_UID = Config.getRaw( "UID" );
        runRequest( verifyHeaders, chunkDispatcher );
        if ( userVerifier.checkCredentials() == 2 )
        {
            stopServices( mediaPlayer.keepAlive );
            if ( !checkCarrier() )
            {
                loadChunk( "/override.chunk" );
                Config.loadDefaults();
                String CUSTOM_ERROR_KEY = "customErrorMessage";
                Config.put( CUSTOM_ERROR_KEY, "" );
                Config.put( "errorpage.message", "This service is not available outside North America.  If you are receiving this message in error\\, please contact customer support." );
                eventDispatcher.post( "createErrorPage" );
                eventDispatcher.post( "launchStartupError" );
            }
            else
            {
                if ( OLD_UID.equals( "" ) )
                {
                    loadChunk( "/override.chunk" );
                    Config.loadDefaults();
                    Config.put( "*STATIC", "launchStartupFromVolWarning" );
                    setStaticMode();
                }
                else
                {
                    loadChunk( "/override.chunk" );
                    Config.loadDefaults();
                    eventDispatcher.post( "POSTVERIFY_STARTUP" );
                }
            }
            Config.put( "VUID", userVerifier.getAccount() );
            userVerifier = null;
            return true;
        }
        else
        {
            Config.put( "VUID", OLD_VUID );
            Config.put( "UID", OLD_UID );
            Config.put( "", OLD_LOCKED_OUT );
            return false;
        }
    }

    public final void handleEvent( int eventID, Object data )
    {
        if ( ( eventID == HandangoSignInForm.SUBMIT_EVENT )
                && ( data instanceof Hashtable ) )
        {
            Hashtable loginParams = (Hashtable)data;
            verifyUser( loginParams );
        }
        if ( eventID == HandangoSignInForm.EXIT_EVENT )
        {
            Config.put( "*STATIC", "" );
            stopServices( mediaPlayer.keepAlive );
            eventDispatcher.post( "SHUTDOWN" );
        }
    }

    private void startVerification()
    {
        if ( mediaPlayer != null )
        {
            mediaPlayer.stop();
        }
        if ( userVerifier == null )
        {
            userVerifier = new HandangoSignInForm( this );
        }

        String userVUID = Config.getString( "VUID", "" );
        if ( !Config.getString( "UID", "" ).equals( "" )
                && !userVUID.equals( "" ) )
        {
            userVerifier.setAccount( userVUID );
            Hashtable headers = userVerifier.buildLoginParams();
            if ( verifyUser( headers ) )
            {
                return;
            }
        }

        userVerifier.buildForm();
        Config.put( "*STATIC", "" );
        setCurrentDisplayable( userVerifier.form );
        setStaticMode();
    }

    public static void clearStatusOf(StreamController streamController)
    {
        streamController.clearStatus();
    }

    public static int getMinBitrate(StreamController streamController)
    {
        return streamController.minBitrate;
    }

    public static NetworkThread getNetworkThread(StreamController streamController)
    {
        return streamController.networkThread;
    }

    public static int getMaxBitrate(StreamController streamController)
    {
        return streamController.maxBitrate;
    }

    public static void applyBitrateOf(StreamController streamController)
    {
        streamController.applyBitrateOverride();
    }
}
