/*
 * Builds and shows a screen listing the entries that Tracker finds under the current item's label,
 * each row pairing a default avatar with a text cell that carries its ButtonItem. show does the
 * building, sizing and placement in one pass, then sets a PopulateTask as the screen's select
 * listener for later work. onEvent opens an ItemDetailScreen for a tapped cell or for the selected
 * row, returning to the screen kept in inputScreen.
 */
package unnamed;

import java.util.Vector;

    public final class ArtistListScreen extends BaseInputElement {
    ScrollList artistList;
    /**
     * Stays -1 until show finds at least one child; then it holds the first child's first
     * store-front icon id, or 0 when there is none.
     */
    private int ringtoneId             = -1;
    IconView      ringtoneIcon;

    public ArtistListScreen(ButtonItem item, GuideApp guide) {
        super(item, guide);
    }

    public final void show() {
        CommandMenu buttonBar = screenManager.createMenu(Constants.RIGHT_BUTTON, Constants.LEFT_BUTTON);
        buttonBar.setInteractive(this);
        ListScreen screen = screenManager.createMenuScreen(buttonBar, Constants.ARTIST_LIST_TITLE);
        
        Container mainContent = screen.getContent();
        Container artistContent = new Container();
        // One margin is taken on each side horizontally and five margins vertically; with margin 4
        // and a 240 by 300 content panel the inner area is 232 by 280.
        int contentWidth = mainContent.width - (Settings.margin << 1);
        int contentHeight = mainContent.height - Settings.margin * 5;
        artistContent.setSize(contentWidth, contentHeight);
        artistContent.setPosition(Settings.margin, Settings.margin);
        artistContent.layout();
        
        String parentLabel = item.label;
        Tracker registry = Tracker.getInstance();
        Vector children = registry.findAll(parentLabel);
        // A null result counts as empty; then no list is built, and the screen still opens and
        // logs the interaction.
        int size = children == null ? 0 : children.size();
        if (size > 0) {
            ButtonItem firstChild = (ButtonItem) children.elementAt(0);
            StoreItem[] items = firstChild.storeItems;
            ringtoneId = items != null && items.length > 0 ? items[0].storeFrontIconId : 0;
            
            Picture ringtoneDefault = null;
            // The icon is built and loaded only for a non-zero id; otherwise ringtoneIcon wraps a
            // null picture and takes no height in the sizing below.
            if (ringtoneId != 0) {
              ringtoneDefault = new RingtoneIcon(ringtoneId, Images.load("/ringtone_icon.png"), screen);
              ringtoneDefault.load();
            }
            
            ringtoneIcon = new IconView(ringtoneDefault);            
            TextItem header = new TextItem(Constants.ARTIST_HEADER,null);
            ScreenTheme factory =  screenManager.getTheme();
            Font font = Font.getDefault();            
            Picture artistDefaultAvatar = Images.load("/artist_icon.png");
            artistList = new ScrollList();
            artistList.setPreferredSize(-1, -1);
            artistList.setArrows(Images.load("/arrowupwhite.png"), Images.load("/arrowdownwhite.png"));
            artistList.layout();
            
            // The avatar column is the avatar image plus 4 pixels; the text column takes the rest
            // of the width, and both row backgrounds are built for that text width.
            int avatarWidth = artistDefaultAvatar.getWidth() + 4;
            int wrappedTextWidth = contentWidth - avatarWidth;
            Picture background = factory.createRowBackground(wrappedTextWidth, 0);
            Picture focusBackground = factory.createRowBackground(wrappedTextWidth, 1);
            
            // Walks the children from last to first, so rows appear in reverse order of the
            // Tracker result; entries whose key equals SKIP_LABEL get no row.
            for (int i = size - 1; i >= 0; i--) {
                ButtonItem button = (ButtonItem)children.elementAt(i);
                String buttonLabel  = Tracker.keyFor(button);
                if(!buttonLabel.equals(Constants.SKIP_LABEL)){
                    TextItem textItem = new TextItem(0);
                    textItem.setFont(font);
                    textItem.setText(buttonLabel);
                    
                    ListCell cell = new ListCell(background,textItem,button);
                    cell.setFocusImage(focusBackground);
                    cell.setInsets(4, 0, 0);
                    cell.pack();
                    // The cell reports to this screen, and onEvent receives the cell's ButtonItem
                    // as the event.
                    cell.setListener(this);
                    
                    IconView avatar = new IconView(artistDefaultAvatar);
                    ListCell defaultAvatarCell = new ListCell(factory.createRowBackground(avatarWidth, 0), avatar, null);
                    
                    Row row = new Row(new Bounds[]{ defaultAvatarCell, cell });
                    row.pack();
    
                    artistList.add(row);    
                }
                 
            }

            artistContent.add(header);
            artistContent.add(ringtoneIcon);
            artistContent.add(artistList);
            mainContent.add(artistContent);
            
            int ringtoneIconHeight = ringtoneDefault == null ? 0 : ringtoneDefault.getHeight();
            int ringtoneIconWidth = ringtoneDefault == null ? 0 : ringtoneDefault.getWidth();
            ringtoneIcon.setPreferredSize(ringtoneIconWidth, ringtoneIconHeight);

            
            int listHeight = artistList.getHeight();
            header.setWidth(contentWidth);
            int headerHeight = header.getHeight();
            // keep the list within the remaining space, in whole rows
            if (listHeight > contentHeight - headerHeight - ringtoneIconHeight) {
                listHeight = contentHeight - headerHeight - ringtoneIconHeight;
                // With contentHeight 280, header 20, icon 40 and rows 30 high, the 220 pixels left
                // are cut to 210, seven whole rows.
                listHeight -= listHeight % background.getHeight();
            }
            
            // The header takes the space between the icon and the list: continuing the example,
            // filler is 280 - 210 - 40 = 30, and the list starts at 70, flush with the bottom.
            int filler = contentHeight - listHeight - ringtoneIconHeight;
            header.setPosition(0, ringtoneIconHeight);
            header.setSize(-1, filler);
            

            artistList.setPreferredSize(contentWidth, listHeight);
            artistList.setSize(contentWidth, listHeight);
            artistList.setPosition(0, contentHeight - listHeight);
            artistList.setArrows(Images.load("/arrowupwhite.png"), Images.load("/arrowdownwhite.png"));
            
            artistContent.add(artistList);
            
            // ListScreen.resize calls this listener only when given status 1; the reflow below
            // passes 0, so it does not run it.
            screen.setSelectListener(new PopulateTask(this, mainContent, artistContent, avatarWidth, factory, size, children, font, artistDefaultAvatar, header, screen));
        }
        
        screen.reflow();
        // Kept so detail screens opened from onEvent can return here.
        inputScreen = screen;

        screenManager.showScreen(screen);
        screen.refresh();

        screenManager.logInteraction("ARTIST_LIST", "offerId=" + item.id);
    }
    
    public final void onEvent(Bounds src, Object evt) {
        if (src instanceof ListCell && evt instanceof ButtonItem) {
            ButtonItem item = (ButtonItem) evt; 
            ItemDetailScreen ids = new ItemDetailScreen(item, screenManager);
            ids.setReturnScreen(inputScreen);
            ids.show();
            return;       
        }
        
        // A string equal to screenName acts on the highlighted row: the button held by that row's
        // cell opens the detail screen.
        if (evt instanceof String && evt != null && evt.equals(screenName)) {
            Row row = (Row) artistList.getSelected();
            ListCell cell = (ListCell)row.getCell();
            ItemDetailScreen ids = new ItemDetailScreen((ButtonItem)cell.button, screenManager);
            ids.setReturnScreen(inputScreen);
            ids.show();
            return;
        }
        
        // Events from any other source go to the base class.
        super.onEvent(src, evt);
    }
}
