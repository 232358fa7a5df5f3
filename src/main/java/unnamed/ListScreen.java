package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A screen made of an optional header, a content panel that can show a
 * busy indicator, and a button bar that gets input first.
 * Layout: the header on top at its own height, the bar at the bottom at its own height, and
 * contentRoot (the content list filling it, the busy indicator centred over it) in between;
 * other children added to the screen are placed as in a free panel.
 */
public class ListScreen extends Container implements Interactive, Runnable {
    public CommandMenu        bar        = new CommandMenu();
    /**
     * resetBar brings back this bar, which is the empty group unless a bar was passed to the
     * constructor.
     */
    public CommandMenu        defaultBar  = bar;
    public Container        content;
    public Bounds       header;
    /**
     * Each screen copies this into refreshPeriod when it is built, so setRefreshInterval only
     * affects screens created afterwards.
     */
    private static int           refreshInterval          = 120;
    private int                  refreshPeriod            = refreshInterval;
    private final Hashtable      pendingItems     = new Hashtable();
    private long                 lastRefreshTime;
    public boolean               paused;
    private static int            busyWidth;
    private static int            busyHeight;
    private static int            busyStyle;
    private BusyIndicator      busyIndicator;
    public EngineConfig         eventListener;
    protected String            title;

    private final Container         contentRoot        = new Container();
    private SelectListener      selectListener;
    private Picture             backgroundPicture;

    /** Colours of the screens and views: background, text and highlight (see setColors). */
    static int                   backgroundColor          = 0x000000;
    static int                   foregroundColor          = 0xFFFFFF;
    static int                   highlightColor           = 0x3366CC;
    /** Time in milliseconds a screen transition takes; read by the transition. */
    static int                   transitionDelay;

    public ListScreen() {
        this(null, null, null, 0);
    }

    /**
     * The arguments are not used; this builds a screen with an empty header view, no bar and a 0
     * by 0 content list.
     */
    private ListScreen( Picture headerImage, Picture background, CommandMenu bar, int floor) {
        this(new IconView(null), null, null, 0, 0);
    }

    public ListScreen(Bounds header, Picture background, CommandMenu bar, int width,int height) {
        if (header != null) {
            add(header);
            this.header = header;
        }

        setBackgroundPicture(background);
        add(contentRoot);

        content = new ScrollList(width, height);
        content.setAnchor(9);
        contentRoot.add(content);

        if (bar != null) {
            this.defaultBar = bar;
            this.bar = bar;
            add(bar);
        }
    }

    public ListScreen(
            EngineConfig eventListener, Navigator navigator, Picture headerImage, Picture background, CommandMenu bar) {
        this(eventListener, navigator, headerImage, background, bar, 0);
    }

    public ListScreen(
            EngineConfig eventListener,
            Navigator navigator,
            Picture headerImage,
            Picture background,
            CommandMenu bar,
            int floor) {
        // floor is used for both the width and the height of the content.
        this(
                eventListener,
                navigator,
                new IconView(headerImage),
                background,
                bar,
                floor,
                floor);
    }

    public ListScreen(
            EngineConfig eventListener,
            Navigator navigator,
            Picture headerImage,
            Picture background,
            CommandMenu bar,
            int width,
            int height) {
        this(eventListener, navigator, new IconView(headerImage), background, bar, width, height);
    }

    public ListScreen(EngineConfig eventListener, Navigator navigator, Bounds header, Picture background, CommandMenu bar) {
        this(eventListener, navigator, header, background, bar, 0);
    }

    public ListScreen(EngineConfig eventListener, Navigator navigator, Bounds header,Picture background, CommandMenu bar, int floor) {
        this(eventListener, navigator, header, background, bar, floor, floor);
    }

    public ListScreen(
            EngineConfig eventListener,
            Navigator navigator,
            Bounds header,
            Picture background,
            CommandMenu bar,
            int width,
            int height
            ) {
        this(header, background, bar, width, height);
        this.eventListener = eventListener;

        createBusyIndicator();

        // resize stores its first argument as the width.
        resize(navigator.getWidth(), navigator.getHeight(),   0);
    }

    public final void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public final void setBackgroundVisible(boolean visible) {
        if (backgroundPicture != null) {
            if (visible) {
                if (Config.headerInline) {
                    add(backgroundPicture);
                } else {
                    contentRoot.add(backgroundPicture);
                }
            } else {
                contentRoot.add((Picture) null);
                contentRoot.setOffset(0);
            }
        }
    }

    public final void setBackgroundPicture(Picture picture) {
        this.backgroundPicture = picture;
        // Setting a picture always shows it; a null picture is left out by setBackgroundVisible.
        setBackgroundVisible(true);
    }

    /**
     * Uses the static defaults, so setBusyDefaults has to run before screens are built, or the
     * indicator is 0 by 0.
     */
    private void createBusyIndicator() {
        busyIndicator = new BusyIndicator(busyWidth, busyHeight);
        busyIndicator.layout();
        busyIndicator.setStyle(busyStyle);
        busyIndicator.setAnchor(17);
    }

    public void onEvent(Bounds src, Object evt) {
        if (eventListener != null) {
            eventListener.commandAction(src, evt);
        }
    }

    public static void setBusyDefaults(int width, int height, int style) {
        busyWidth = width;
        busyHeight = height;
        busyStyle = style;
    }

    /**
     * The indicator is created on first use if the constructor did not create one.
     */
    public void showBusy() {
        if (busyIndicator == null) {
            createBusyIndicator();
        }
        // the indicator lives in the owner of the content panel
        content.owner.add(busyIndicator);
    }

    public void hideBusy() {
        if (busyIndicator != null) {
            content.owner.remove(busyIndicator);
        }
    }

    public final boolean isBusy() {
        return busyIndicator != null && content.owner.contains(busyIndicator);
    }

    public final void relayout() {
        super.relayout();
        if (busyIndicator != null)
            busyIndicator.setWidth(width);
    }

    public void onItem(Object item) {
        // empty - override this
    }

    /**
     * The first argument becomes the width and the second the height; setBounds and reflow pass
     * the width first.
     */
    public void resize(int width, int height, int status) {
        this.width = width;
        this.height = height;
        updateBounds();
        relayout();

        // Only status 1 notifies the select listener; other values just lay the screen out again.
        if (status == 1 && selectListener != null) {
            selectListener.onSelect();
        }
    }

    /**
     * Resizes without notifying the select listener.
     */
    public final void setScreenSize(int width, int height) {
        resize(width, height, 0);
    }

    public final void reflow() {
        resize(width, height,0);
    }

    /**
     * Get the content panel for this ListScreen, the part of the screen
     * between the header and the bar.
     *@return the panel 
     */
    public final Container getContent() {
        return content;
    }

    /**
     * Get the current title
     * @return the title
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * Set the title to use
     * @param title
     */
    public final void setName(String title) {
        this.title = title;
    }

    public final int getHeaderHeight() {
        return header != null ? header.getHeight() : 0;
    }

    public final void setMenu(CommandMenu bar) {
        // The old bar is removed only while it is still a child; a null bar is allowed and simply
        // leaves the screen without one.
        if (this.bar != null && contains(this.bar)) {
            remove(this.bar);
        }
        if (bar != null) {
            add(bar);
        }
        this.bar = bar;
    }

    public CommandMenu getMenu() {
        return bar;
    }

    public final void resetBar() {
        setMenu(defaultBar);
    }

    public static void setRefreshInterval(int i) {
        refreshInterval = i;
    }

    /**
     * Cells are their own keys, so adding a cell twice keeps one entry; each add schedules a
     * refresh.
     */
    public final void addPending(Bounds cell) {
        pendingItems.put(cell, cell);
        scheduleRefresh();
    }

    public final void removePending(Bounds cell) {
        pendingItems.remove(cell);
    }

    public final boolean isPending(Bounds cell) {
        return pendingItems.containsKey(cell);
    }

    public final Bounds getFocus() {
        // drop a focus that belongs to another screen
        if (focused != null && this != focused.asScreen()) {
            focused = null;
        }
        return focused;
    }

    public final void setFocus(Bounds f) {
        // only accept a focus that belongs to this screen
        if (f == null || this == f.asScreen()) {
            this.focused = f;
        }
    }

    public boolean handleKey(int code) {
        // An active screen offers a key to the bar, the focus, the content and then the panel,
        // stopping at the first that takes it; an inactive screen passes it to the listener, or
        // reports it as unhandled.
        if (isActive()) {

            if (bar != null && bar.handleKey(code)) {
                return true;
            }
            if (getFocus() != null && getFocus().handleKey(code)) {
                return true;
            }
            if (content != null && content.handleKey(code)) {
                return true;
            }
            return  super.handleKey(code);
        } else {
            return eventListener != null
                    ? eventListener.keyPressed(code)
                    : false;
        }
    }

    private void scheduleRefresh() {
        EffectHandle.schedule(this, refreshPeriod);
    }

    /** @see java.lang.Runnable */
    public void run() {
        // Returning here does not reschedule, so refreshing stops until addPending or onResume
        // schedules it again.
        if (pendingItems.isEmpty() || owner == null || paused)
            return;
        long time = System.currentTimeMillis();
        // With a period of 120 and a last refresh at 1000, runs before 1120 do nothing.
        if (time < lastRefreshTime + refreshPeriod) {
            // consolidate multiple refresh requests
            return;
        }
        lastRefreshTime = time;

        // reschedule refreshing
        EffectHandle.schedule(this, refreshPeriod);

        int size = pendingItems.size();
        if (size == 0)
            return;

        // traverse all pending cells and refresh them if needed
        Enumeration keys = pendingItems.keys();
        // The loop follows the size read above; cells stay in the table after a refresh and are
        // refreshed every period until removePending is called.
        for (int i = 0; i < size; i++) {
            Bounds cell = (Bounds) keys.nextElement();
            Bounds owner = cell.owner;
            // Detached cells, and cells whose own or owner's dirty flag is set without forced, are
            // skipped this round but stay pending.
            if ((cell.isDirty() && !cell.forced) || owner == null
                    || (owner.isDirty() && !owner.forced)) {
                continue;
            }
            cell.refresh();
            // A refreshed text item also refreshes the bar when the bar has items.
            if (bar != null && bar.hasItems()) {
                if (cell instanceof TextItem) {
                    bar.refresh();
                }
            }
        }

    }

    public void onResume() {
        super.onResume();
        paused = false;
        scheduleRefresh();// resume refreshing pending cells
    }

    public void onPause() {
        // The flag is set before the base class pauses, so a run that comes later does nothing.
        paused = true;
        super.onPause();
    }

    public void onLoad() {
    }

    public void relayoutBar() {
        if (bar != null && bar.hasItems()) {
            bar.pack();
        }
    }

    public final ListScreen asScreen() {
        return this;
    }

    /**
     * Needs a bar; a null bar makes this throw.
     */
    public final int getContentHeight(int total) {
        return total
                - (header != null ? header.getHeight() : 0)
                - bar.getHeight();
    }

    public void pointerPressed(int x, int y) {
        // While the bar has items it gets every pointer event and the rest of the screen gets
        // none.
        if (bar != null && bar.hasItems()) {
            bar.pointerPressed(x, y);
        } else {
            super.pointerPressed(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        if (bar != null && bar.hasItems()) {
            bar.pointerDragged(x, y);
        } else {
            super.pointerDragged(x, y);
        }
    }

    public void pointerReleased(int x, int y) {
        if (bar != null && bar.hasItems()) {
            bar.pointerReleased(x, y);
        } else {
            super.pointerReleased(x, y);
        }
    }

    /** Sets the colours every screen and view draws with. */
    public static void setColors(int background, int foreground, int highlight) {
        backgroundColor = background;
        foregroundColor = foreground;
        highlightColor = highlight;
    }

    public static void setTransitionDelay(int delay) {
        transitionDelay = delay;
    }

    /** Takes in changed bar commands: the bar is packed and the screen laid out again. */
    public void updateCommands() {
        if (bar != null) {
            bar.pack();
        }
        relayout();
    }

    public void paint(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(x, y, width, height);
        super.paint(g);
    }

    /** The header on top, the bar at the bottom and contentRoot in between. */
    protected void layoutChildren() {
        int top = 0;
        int bottom = height;
        if (header != null && contains(header)) {
            int h = header.prefHeight >= 0 ? header.prefHeight : header.naturalHeight(width);
            place(header, 0, 0, width, h);
            top = h;
        }
        if (bar != null && contains(bar)) {
            int h = bar.naturalHeight(width);
            place(bar, 0, height - h, width, h);
            bottom -= h;
        }
        place(contentRoot, 0, top, width, Math.max(0, bottom - top));
        for (int i = 0; i < children.size(); i++) {
            Bounds c = (Bounds) children.elementAt(i);
            if (c != header && c != bar && c != contentRoot) {
                layoutFree(c, width, height);
            }
        }
    }

    /** The screen's focus is the view given to setFocus, anywhere on the screen. */
    protected Bounds currentFocus() {
        return getFocus();
    }

    /** Keys move the focus inside the content, not between the screen's parts. */
    protected boolean moveFocus(int code) {
        return false;
    }
}
