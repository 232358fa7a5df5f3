/*
 * Rebuilds the artist list to fit the current size of mainContent when onSelect runs. It makes one
 * avatar-and-label row for each of the first size buttons in children whose label is not
 * SKIP_LABEL, then shares the remaining height between the header and the list. The new list
 * replaces owner.artistList in artistContent, so that field must still name the list shown there.
 */
package unnamed;

import java.util.Vector;

/**
 * Builds the artist list again for the new size when the artist list screen is resized: the same
 * rows as ArtistListScreen.show, with backgrounds of the new width, the list kept at the bottom
 * in whole rows and the header filling the space above it.
 */
public class PopulateTask implements SelectListener {
    private final ArtistListScreen owner;
    private final Container mainContent;
    private final Container artistContent;
    private final int avatarWidth;
    private final ScreenTheme factory;
    private final int size;
    private final Vector children;
    private final Font font;
    private final Picture avatar;
    private final TextItem header;
    private final ListScreen screen;

    public PopulateTask(ArtistListScreen owner, Container mainContent, Container artistContent, int avatarWidth,
            ScreenTheme factory, int size, Vector children, Font font, Picture avatar, TextItem header,
            ListScreen screen) {
        this.owner = owner;
        this.mainContent = mainContent;
        this.artistContent = artistContent;
        this.avatarWidth = avatarWidth;
        this.factory = factory;
        this.size = size;
        this.children = children;
        this.font = font;
        this.avatar = avatar;
        this.header = header;
        this.screen = screen;
    }

    public void onSelect() {
        // Margins come off both sides of the width (margin << 1) and five margins come off the
        // height: with a 240x320 mainContent and a margin of 4, the content is 232x300.
        int contentWidth = mainContent.width - (Settings.margin << 1);
        int contentHeight = mainContent.height - Settings.margin * 5;
        artistContent.setSize(contentWidth, contentHeight);
        int wrappedTextWidth = contentWidth - avatarWidth;
        Picture background = factory.createRowBackground(wrappedTextWidth, 0);
        Picture focusBackground = factory.createRowBackground(wrappedTextWidth, 1);
        ScrollList list = new ScrollList();
        list.setPreferredSize(-1, -1);
        list.setArrows(Images.load("/arrowupwhite.png"), Images.load("/arrowdownwhite.png"));
        list.layout();
        // Walking from size - 1 down to 0 adds the rows in reverse order of children, and only the
        // first size children are used.
        for (int i = size - 1; i >= 0; i--) {
            ButtonItem button = (ButtonItem) children.elementAt(i);
            String buttonLabel = Tracker.keyFor(button);
            if (!buttonLabel.equals(Constants.SKIP_LABEL)) {
                TextItem textItem = new TextItem(0);
                textItem.setFont(font);
                textItem.setText(buttonLabel);
                ListCell cell = new ListCell(background, textItem, button);
                cell.setFocusImage(focusBackground);
                cell.setInsets(4, 0, 0);
                cell.pack();
                cell.setListener(owner);
                ListCell avatarCell = new ListCell(factory.createRowBackground(avatarWidth, 0), new IconView(avatar), null);
                Row row = new Row(new Bounds[]{ avatarCell, cell });
                row.pack();
                list.add(row);
            }
        }
        int ringtoneHeight = owner.ringtoneIcon.getHeight();
        int listHeight = list.getHeight();
        header.setWidth(contentWidth);
        int headerHeight = header.getHeight();
        // When the rows do not fit under the header and the ringtone icon, the list is cut to that
        // space and rounded down to whole rows of the label background's height: 300 - 40 - 20 =
        // 240, and with 36-pixel rows that gives 216.
        if (listHeight > contentHeight - headerHeight - ringtoneHeight) {
            listHeight = contentHeight - headerHeight - ringtoneHeight;
            listHeight -= listHeight % background.getHeight();
        }
        header.setPosition(0, ringtoneHeight);
        // The header sits under the ringtone icon and takes all the height above the list, so a
        // short list gives it more room.
        header.setSize(-1, contentHeight - listHeight - ringtoneHeight);
        list.setPreferredSize(contentWidth, listHeight);
        list.setSize(contentWidth, listHeight);
        list.setPosition(0, contentHeight - listHeight);
        // The old list is removed through owner.artistList before that field is replaced, so the
        // next resize removes this list in turn.
        artistContent.remove(owner.artistList);
        owner.artistList = list;
        artistContent.add(list);
        screen.refresh();
    }
}
