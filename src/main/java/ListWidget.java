/*
 * Implements a scrollable single-selection list of (text, tag) rows and a nested soft-key command
 * bar. ListWidget sizes itself from its fonts, padding, optional row images and scroll arrows, and
 * paints a window of rows starting at scrollOffset with the selected row inverted. Keys 'U' and
 * 'D' move the selection and scroll the window, and '+' activates the selected row: its tag goes
 * to the owning CommandBar when one is set, and otherwise a String tag is passed to Navigator.
 * CommandBar draws left and right buttons along the bottom. When a side has several commands, it
 * fills a ListWidget popup that the soft key toggles and sends the chosen Command to the listener.
 * Both classes accept named commands with Arguments through handleCommand and pass unknown names
 * to Widget.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListWidget extends Widget implements Element
{

    public int paddingX = 5;
    public int paddingY = 2;

    /**
     * Index of the first row drawn; paint, moveUp and moveDown keep the selection inside the
     * window that starts here.
     */
    public int scrollOffset;
    /**
     * -1 means "show every item", and getVisibleRows also caps any larger value at the item count.
     */
    public int numRows = -1;
    /**
     * Each element is a two-element Object array of {label String, tag}.
     */
    public Vector items = new Vector();
    public int selectedIndex;

    public Image scrollUpImage;
    public Image scrollDownImage;

    /**
     * When true, addItem and setNumRows recompute width and height from the content, and clear
     * resets both to zero.
     */
    public boolean autoWidth = true;

    /**
     * paint uses bgFont for the selected row, which is drawn in bgColor over an fgColor fill, and
     * fgFont for the other rows.
     */
    public Font bgFont;
    public Font fgFont;

    public int bgColor = 11974314;
    public int fgColor = -1;
    public Image normalImage;
    public Image selectedImage;
    /**
     * Widths of the left and right end pieces of the row images, which drawRepeatedImage keeps
     * whole while it tiles the middle.
     */
    public int imageLeftCap;
    public int imageRightCap;
    /**
     * Set by recomputeLayout; rowHeight is also the vertical step between rows in paint.
     */
    public int rowHeight;
    public int contentWidth;
    /**
     * When non-null, activating a row reports its tag to this bar instead of navigating.
     */
    public CommandBar owner;

    public ListWidget() {
        setBgFont(new Font());
        setFgFont(new Font());
    }

    public final void clear() {
        items.removeAllElements();
        selectedIndex = 0;
        scrollOffset = 0;
        if (autoWidth) {
            height = 0;
            width = 0;
        }
        invalidate();
    }

    public final void addItem(String text, Object tag) {
        // Any tag is accepted; without an owner only String tags lead anywhere, as navigation
        // targets.
        items.addElement(new Object[] {text, tag});
        if (autoWidth) {
            recomputeLayout();
        }
        invalidate();
    }

    private String getItemText(int index) {
        return (String)((Object[])items.elementAt(index))[0];
    }

    private Object getItemValue(int index) {
        return ((Object[])items.elementAt(index))[1];
    }

    public final int getItemCount() {
        return items.size();
    }

    private void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
        invalidate();
    }

    private void setNumRows(int rows) {
        this.numRows = rows;
        if (autoWidth) {
            recomputeLayout();
        }
        invalidate();
    }

    private int countItems() {
        return items.size();
    }

    private int getVisibleRows() {
        int rows = numRows;
        // With numRows 5 and 3 items, 3 rows are visible; with numRows 2 and 3 items, 2 are
        // visible and the list scrolls.
        if (rows == -1 || rows > items.size()) {
            rows = items.size();
        }
        return rows;
    }

    /**
     * With widest text 60 and paddingX 5, contentWidth is 70. Font heights 12 and 14 with paddingY
     * 2 give rowHeight 18, and 3 visible rows give height 54. Both fonts are measured because a
     * row may be drawn in either one.
     */
    private void recomputeLayout() {
        int maxTextWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            String text = getItemText(i);
            int w;
            if ((w = Math.max(fgFont.stringWidth(text), bgFont.stringWidth(text))) > maxTextWidth) {
                maxTextWidth = w;
            }
        }
        int fgHeight    = fgFont.getHeight();
        int bgHeight    = bgFont.getHeight();
        int visibleRows = getVisibleRows();
        contentWidth = 2 * paddingX + maxTextWidth;
        rowHeight = Math.max(fgHeight, bgHeight) + 2 * paddingY;
        // Arrow space is reserved only for a fixed row count, and only when both arrow images
        // exist.
        if (numRows != -1 && scrollUpImage != null && scrollDownImage != null) {
            int arrowWidth = Math.max(scrollUpImage.getWidth(), scrollDownImage.getWidth());
            contentWidth += arrowWidth;
        }
        // A row image's height replaces the font-based height, so the text is centred inside the
        // image in paint.
        if (normalImage != null) {
            rowHeight = normalImage.getHeight();
        }
        width = contentWidth;
        height = rowHeight * visibleRows;
    }

    private void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    private void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    private void setFgColor(int color) {
        fgColor = color;
        invalidate();
    }

    private void setBgFont(Font font) {
        bgFont = font;
        invalidate();
    }

    private void setFgFont(Font font) {
        fgFont = font;
        invalidate();
    }

    private void setImages(Image normal, Image selected, int leftCap, int rightCap) {
        normalImage = normal;
        selectedImage = selected;
        imageLeftCap = leftCap;
        imageRightCap = rightCap;
        invalidate();
    }

    // Tiles the middle part of the image across the width, then draws both caps
    private void drawRepeatedImage(int x, int y, Graphics g,
                                   Image image, int width) {
        int imgW = image.getWidth();
        int imgH = image.getHeight();
        // The middle section is copied at most 10 pixels at a time. With imgW 30 and caps 8 and 8,
        // the middle is 14 and step is 10. For width 45, tiles go at 0, 10, 20 and 30, then one
        // more at 35. Anchor 20 is TOP|LEFT.
        int step = Math.min(10, imgW - imageLeftCap - imageRightCap);
        for (int startX = 0; startX < width - step; startX += step) {
            g.drawRegion(image, imageLeftCap, 0, step, imgH, 0,
                         x + startX, y, 20);
        }
        // This last tile is right-aligned, so the fill reaches the full width even when the width
        // is not a multiple of step.
        g.drawRegion(image, imageLeftCap, 0, step, imgH, 0,
                     x + width - step, y, 20);
        // The caps are drawn after the tiles so that they overwrite the tiles at both ends.
        g.drawRegion(image, 0, 0, imageLeftCap, imgH, 0, x, y, 20);
        g.drawRegion(image, imgW - imageRightCap, 0, imageRightCap, imgH, 0,
                     x + width - imageRightCap, y, 20);
    }

    public final void paint(Graphics g) {
        validate();
        g.setColor(bgColor);
        g.fillRect(x, y, width, height);
        int drawX = x;
        int drawY = y;
        int rows = getVisibleRows();
        // getItemText is called for each index here, so scrollOffset plus the visible rows must
        // not exceed the item count.
        for (int row = scrollOffset; row < scrollOffset + rows; row++) {
            String text = getItemText(row);
            Image image = null;
            int textColor;
            Font font;
            // The selected row is inverted: an fgColor bar, with text in bgColor, the selected
            // image and bgFont.
            if (row == selectedIndex) {
                g.setColor(fgColor);
                g.fillRect(drawX, drawY, contentWidth, rowHeight);
                textColor = bgColor;
                image = selectedImage;
                font = bgFont;
            }
            else {
                textColor = fgColor;
                image = normalImage;
                font = fgFont;
            }
            int textOffset = paddingY;
            if (image != null) {
                // The row image spans the widget's full width, not only contentWidth.
                drawRepeatedImage(drawX, drawY, g, image, width);
                // Subtraction binds before the shift, so this is half the spare height; rowHeight
                // 24 and a font height of 14 give 5.
                textOffset = rowHeight - font.getHeight() >> 1;
            }
            g.setColor(bgColor);
            font.drawString(g, text, textColor, drawX + paddingX, drawY + textOffset);
            boolean atTop = row == scrollOffset;
            boolean canScrollUp = scrollOffset != 0;
            if (atTop && canScrollUp && scrollUpImage != null) {
                // Anchor 24 is TOP|RIGHT, so the arrow's right edge lands at contentWidth, inside
                // the width reserved by recomputeLayout.
                g.drawImage(scrollUpImage, drawX + contentWidth, drawY, 24);
            }
            boolean atBottom = row + 1 == scrollOffset + rows;
            // True when at least one item follows the last visible row.
            boolean canScrollDown = row + 1 < countItems();
            if (atBottom && canScrollDown && scrollDownImage != null) {
                // Anchor 40 is BOTTOM|RIGHT, so the down arrow sits against the bottom edge of the
                // last visible row.
                g.drawImage(scrollDownImage, drawX + contentWidth, drawY + rowHeight, 40
                );
            }
            drawY += rowHeight;
        }
    }

    /**
     * The selection clamps at 0, and the window scrolls back one row when the selection moves
     * above scrollOffset.
     */
    private void moveUp() {
        selectedIndex--;
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (selectedIndex < scrollOffset) {
            scrollOffset--;
        }
        invalidate();
    }

    /**
     * The selection clamps at the last item, and the window scrolls one row when the selection
     * passes the last visible row; on an empty list selectedIndex becomes -1.
     */
    private void moveDown() {
        int count = items.size();
        selectedIndex++;
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        if (selectedIndex >= scrollOffset + getVisibleRows()) {
            scrollOffset++;
        }
        invalidate();
    }

    /**
     * Key codes arrive as the characters 'U', 'D', 'L', 'R' and '+'; 'L' and 'R' are consumed with
     * no effect, and other codes return false so the caller can handle them.
     */
    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            case 'U':
                moveUp();
                return true;
            case 'D':
                moveDown();
                return true;
            case 'L':
                return true;
            case 'R':
                return true;
            case '+':
                activateSelected();
                return true;
        }
        return false;
    }

    private void activateSelected() {
        // An empty list has nothing to select.
        if (items.size() == 0) {
            return;
        }
        // Owned lists are CommandBar popups, whose tags are Commands that the bar sends to its
        // listener.
        if (owner != null) {
            Object value = getItemValue(selectedIndex);
            owner.onMenuItemSelected(value);
            return;
        }
        Object tag = getItemValue(selectedIndex);
        if (tag instanceof String) {
            Navigator.navigateTo((String)tag);
        }
    }

    public final Element createNew() {
        return new ListWidget();
    }

    public final void setParams(Arguments args) {
        super.setParams(args);
    }

    /**
     * Arguments are consumed in order. Setters return "", the two getters return the index or
     * label as a String, and unknown names go to Widget.
     */
    public final Object handleCommand(String name, Arguments args) {
        if ("clear".equals(name)) {
            clear();
        }
        else if ("setNumRows".equals(name)) {
            setNumRows(args.nextInt());
        }
        else if ("addItem".equals(name)) {
            addItem(args.nextString(), args.nextObject());
        }
        else if ("setScrollingArrows".equals(name)) {
            scrollUpImage = args.nextImage();
            scrollDownImage = args.nextImage();
            invalidate();
        }
        else if ("setSelected".equals(name)) {
            setSelectedIndex(args.nextInt());
        }
        else if ("getSelectedIndex".equals(name)) {
            return Integer.toString(selectedIndex);
        }
        else if ("getSelectedText".equals(name)) {
            return getItemText(selectedIndex);
        }
        else if ("setImages".equals(name)) {
            // Consumes the normal image, the selected image, the left cap width and the right cap
            // width, in that order.
            setImages(args.nextImage(), args.nextImage(), args.nextInt(), args.nextInt());
        }
        else if ("setAutoWidth".equals(name)) {
            setAutoWidth(args.nextBoolean());
        }
        else if ("setBgColor".equals(name)) {
            setBgColor(args.nextInt());
        }
        else if ("setFgColor".equals(name)) {
            setFgColor(args.nextInt());
        }
        else if ("setBgFont".equals(name)) {
            setBgFont((Font)args.nextReference());
        }
        else if ("setFgFont".equals(name)) {
            setFgFont((Font)args.nextReference());
        }
        else {
            return super.handleCommand(name, args);
        }
        return "";
    }
    /**
     * Bottom soft-key bar with left, centre and right images at indexes 0, 1 and 2 of the image
     * and inset arrays. Only the left and right slots carry commands; the centre is decoration.
     */
    static final class CommandBar extends Widget implements Element {
        /**
         * Key codes come from Config when the bar is constructed, with the given defaults.
         */
        public int L        = Config.getInt("LEFT::SOFTKEY::CODE",  -6);
        public int R       = Config.getInt("RIGHT::SOFTKEY::CODE", -7);
        public int BACK      = Config.getInt("BACK::SOFTKEY::CODE",  -8);
        /**
         * Added to each label's y position after vertical centring.
         */
        public int textAdjustY   = Config.getInt("SOFTKEY::TEXT::ADJUST", 0);

        public int labelPadding = 2;
        public int edgePadding  = 2;
        public Image[] images            = new Image[3];
        public Image[] selectedImages    = new Image[3];
        public int[] leftInsets  = new int[3];
        public int[] rightInsets = new int[3];
        /**
         * When true, button images are tiled to the button width; when false, they are drawn once
         * at natural size.
         */
        public boolean stretchButtons    = true;
        public volatile Font bgFont;
        public volatile Font fgFont;
        public volatile int bgColor = 11974314;
        public volatile int fgColor = -1;
        public Command leftCommand;
        public Command rightCommand;
        public int barHeight;
        public int barY;
        public int leftWidth;
        public int rightWidth;
        /**
         * Set when a command changes, so that the next layout re-measures widths and height only
         * then.
         */
        public boolean dirty;
        public volatile boolean leftMenuOpen;
        public volatile boolean rightMenuOpen;
        public volatile ListWidget leftMenu;
        public volatile ListWidget rightMenu;
        public volatile CommandListener listener;

        public CommandBar() {
            setBgFont(new Font());
            setFgFont(new Font());
            leftMenu = new ListWidget();
            // Giving each menu this bar as owner routes its activations to onMenuItemSelected.
            leftMenu.owner = this;
            leftMenu.anchor = 8;
            rightMenu = new ListWidget();
            rightMenu.owner = this;
            rightMenu.anchor = 10;
            new Command("Back", Command.BACK, 1);
        }

        private void setBgColor(int color) {
            bgColor = color;
            invalidate();
        }

        private void setFgColor(int color) {
            fgColor = color;
            invalidate();
        }

        private void setBgFont(Font font) {
            bgFont = font;
            invalidate();
        }

        private void setFgFont(Font font) {
            fgFont = font;
            invalidate();
        }

        public final boolean isOpen() {
            return leftMenuOpen || rightMenuOpen;
        }

        private void setImages(int index, Image normal, Image selected, int leftInset, int rightInset) {
            // When selected is null, the normal image is reused; paint then sees equal references
            // in slot 1 and draws no centre overlay.
            if (selected == null) {
                selected = normal;
            }
            images[index]         = normal;
            selectedImages[index] = selected;
            leftInsets[index]     = leftInset;
            rightInsets[index]    = rightInset;
            invalidate();
        }

        /**
         * Synchronized on the bar, like the state changes in handleSoftKey.
         */
        public final synchronized void setLeftCommand(Vector commands, String title) {
            leftCommand = buildMenu(leftMenu, commands, title);
            dirty = true;
            invalidate();
        }

        public final synchronized void setRightCommand(Vector commands, String title) {
            rightCommand = buildMenu(rightMenu, commands, title);
            dirty = true;
            invalidate();
        }

        // A single command is used directly; several go into the menu behind a titled command
        private static Command buildMenu(ListWidget menu, Vector commands, String title) {
            menu.clear();
            int n    = commands.size();
            if (n <= 0) {
                return null;
            }
            if (n == 1) {
                return (Command)commands.elementAt(0);
            }
            for (int i = 0; i < n; i++) {
                Command cmd = (Command)commands.elementAt(i);
                menu.addItem(cmd.getLabel(), cmd);
            }
            // Its label only titles the button; choosing an item
            // dispatches the item's own Command.
            return new Command(title, Command.SCREEN, 1);
        }

        /**
         * Both buttons add the left-slot insets whenever a left image exists, whatever slot they
         * end up drawn in.
         */
        private int measureCommandWidth(Command command) {
            if (command == null) {
                return 0;
            }
            String label = command.getLabel();
            int maxTextW = Math.max(fgFont.stringWidth(label), bgFont.stringWidth(label));
            int width    = maxTextW + 2 * labelPadding;
            if (images[0] != null) {
                width += leftInsets[0] + rightInsets[0];
            }
            return width;
        }

        private void measure() {
            leftWidth = measureCommandWidth(leftCommand);
            rightWidth = measureCommandWidth(rightCommand);
            // Font height plus padding, replaced by the left image's height when one is set.
            barHeight = Math.max(fgFont.getHeight(), bgFont.getHeight()) + 2 * edgePadding;
            if (images[0] != null) {
                barHeight = images[0].getHeight();
            }
        }

        private void drawButtonBackground(int x,
                                          int y,
                                          Graphics g,
                                          int buttonIndex,
                                          int buttonWidth) {
            int imgW = images[buttonIndex].getWidth();
            int imgH = images[buttonIndex].getHeight();
            if (stretchButtons) {
                // Same tiling as ListWidget.drawRepeatedImage: steps of at most 10 pixels, then a
                // right-aligned last tile, then both insets drawn over the ends.
                int step   = Math.min(10, imgW - leftInsets[buttonIndex] - rightInsets[buttonIndex]);
                int startX = 0;
                while (startX < buttonWidth - step) {
                    g.drawRegion(images[buttonIndex], leftInsets[buttonIndex], 0, step, imgH, 0, x + startX, y, 20);
                    startX += step;
                }
                g.drawRegion(images[buttonIndex], leftInsets[buttonIndex], 0, step, imgH, 0, x + buttonWidth - step, y, 20);
                g.drawRegion(images[buttonIndex], 0, 0, leftInsets[buttonIndex], imgH, 0, x, y, 20);
                g.drawRegion(images[buttonIndex], imgW - rightInsets[buttonIndex], 0, rightInsets[buttonIndex], imgH, 0, x + buttonWidth - rightInsets[buttonIndex], y, 20);
            }
            else {
                g.drawRegion(images[buttonIndex], 0, 0, imgW, imgH, 0, x, y, 20);
            }
        }

        /**
         * With bounds height 320 and barHeight 30, barY sits 290 below y. Both menus are shifted
         * up by barHeight so that they open above the bar.
         */
        public final void layout(LayoutBounds bounds) {
            if (dirty) {
                measure();
                dirty = false;
            }
            width  = bounds.width;
            height = bounds.height;
            super.layout(bounds);
            barY = y + bounds.height - barHeight;
            leftMenu.setVerticalOffset(-barHeight);
            rightMenu.setVerticalOffset(-barHeight);
            leftMenu.layout(bounds);
            rightMenu.layout(bounds);
        }

        private void drawButton(Graphics g,
                                Command command,
                                int buttonIndex,
                                int x,
                                int y,
                                int width,
                                int height) {
            String label = ((command == null) ? " " : command.getLabel());
            int labelHeight = fgFont.getHeight();
            // Half the spare height, since subtraction binds before the shift.
            int textOffsetY = height - labelHeight >> 1;
            int offsetX     = 0;
            if (images[buttonIndex] != null) {
                drawButtonBackground(x, y, g, buttonIndex, width);
                offsetX          = leftInsets[buttonIndex];
            }
            else {
                g.drawRect(x, y, width, height);
            }
            // For width 60, insets 5 and 5 and text width 30: availW is 50 and centerOffset is 10.
            // With an image, the label starts at x + 15.
            int availW       = width - (leftInsets[buttonIndex] + rightInsets[buttonIndex]);
            int textW         = fgFont.stringWidth(label);
            int centerOffset = availW - textW >> 1;
            fgFont.drawString(g, label, fgColor, x + offsetX + centerOffset, y + textOffsetY + textAdjustY);
        }

        public final void paint(Graphics g) {
            validate();
            // With no commands on either side, nothing is drawn, including the background.
            if (leftCommand == null && rightCommand == null) {
                return;
            }
            int y = barY;
            g.setColor(5855577);
            g.setColor(0);
            g.setColor(bgColor);
            int effectiveLeftW  = leftWidth;
            int effectiveRightW = rightWidth;
            // Image widths override the measured label widths.
            if (images[0] != null) {
                effectiveLeftW = images[0].getWidth();
            }
            if (images[2] != null) {
                effectiveRightW = images[2].getWidth();
            }
            if (images[1] != null) {
                // Both side buttons get the same width around the centre image
                if (effectiveLeftW != 0 && effectiveLeftW >= effectiveRightW) {
                    effectiveRightW = effectiveLeftW;
                }
                else {
                    effectiveLeftW = effectiveRightW;
                }
                // The centre image fills whatever screen width the two side buttons leave.
                int w = Widget.screenWidth - effectiveLeftW - effectiveRightW;
                drawButtonBackground(x
                                     + effectiveLeftW, y, g, 1, w);
                // A distinct selected image in the centre slot is drawn centred over the tiled
                // centre background.
                if (images[1] != selectedImages[1]) {
                    int imgW = selectedImages[1].getWidth();
                    int imgH = selectedImages[1].getHeight();
                    int offX = w - imgW >> 1;
                    int offY = barHeight - imgH >> 1;
                    g.drawImage(selectedImages[1], x
                                + effectiveLeftW + offX, y + offY, 20);
                }
            }
            else {
                g.fillRect(x, y, Widget.screenWidth, barHeight);
            }
            drawButton(g, leftCommand, 0, x, y, effectiveLeftW, barHeight);
            // The right button is aligned to the bar's right edge.
            drawButton(g, rightCommand, 2, x
                       + width - effectiveRightW, y, effectiveRightW, barHeight);
            // Menus are painted last so they appear over the bar.
            if (leftMenuOpen) {
                leftMenu.paint(g);
            }
            if (rightMenuOpen) {
                rightMenu.paint(g);
            }
        }

        public final boolean isSoftKey(int keyCode) {
            return keyCode == L || keyCode == R;
        }

        /**
         * Returns true only when a menu is toggled. Pressing one side closes the other side's
         * menu. A side with at most one menu item fires its command directly instead.
         */
        public final boolean handleSoftKey(int keyCode) {
            boolean handled = false;
            new StringBuffer().append("handleSoftKey keyCode=").append(keyCode).toString();
            Command actionCmd = null;
            synchronized (this) {
                if (keyCode == L) {
                    if (leftCommand != null) {
                        rightMenuOpen = false;
                        if (leftMenu.getItemCount() > 1) {
                            leftMenuOpen = !leftMenuOpen;
                            handled = true;
                        }
                        else {
                            actionCmd = leftCommand;
                        }
                        invalidate();
                    }
                }
                else if (keyCode == R) {
                    if (rightCommand != null) {
                        leftMenuOpen = false;
                        if (rightMenu.getItemCount() > 1) {
                            rightMenuOpen = !rightMenuOpen;
                            handled = true;
                        } else {
                            actionCmd = rightCommand;
                        }
                        invalidate();
                    }
                }
            }
            // The listener is called outside the lock, so it can call back into the bar without
            // holding its monitor.
            if (listener != null && actionCmd != null) {
                listener.commandAction(actionCmd, null);
            }
            return handled;
        }

        /**
         * Soft keys are always consumed. While a menu is open, BACK closes it and every other key
         * goes to that menu, and its result is returned.
         */
        public final boolean handleKey(int keyCode) {
            new StringBuffer().append("onKeyPress keyCode=").append(keyCode).toString();
            if (isSoftKey(keyCode)) {
                handleSoftKey(keyCode);
                return true;
            }
            if (leftMenuOpen) {
                if (keyCode == BACK) {
                    leftMenuOpen = false;
                    return true;
                }
                return leftMenu.handleKey(keyCode);
            }
            if (rightMenuOpen) {
                if (keyCode == BACK) {
                    rightMenuOpen = false;
                    return true;
                }
                return rightMenu.handleKey(keyCode);
            }
            return false;
        }

        /**
         * Both menus close before dispatch; userData is the Command stored as the item tag by
         * buildMenu.
         */
        public final void onMenuItemSelected(Object userData) {
            rightMenuOpen = false;
            leftMenuOpen = false;
            invalidate();
            if (userData == null) {
                return;
            }
            Command command = (Command) userData;
            if (listener != null) {
                listener.commandAction(command, null);
            }
        }

        public final Element createNew() {
            return new CommandBar();
        }

        public final void setParams(Arguments args) {
            super.setParams(args);
        }

        public final Object handleCommand(String name, Arguments args) {
            if ("setLeftImages".equals(name)) {
                setImagesFromArgs(0, args);
            }
            else if ("setCenterImages".equals(name)) {
                setImagesFromArgs(1, args);
            }
            else if ("setRightImages".equals(name)) {
                setImagesFromArgs(2, args);
            }
            else if ("setBgColor".equals(name)) {
                setBgColor(args.nextInt());
            }
            else if ("setFgColor".equals(name)) {
                setFgColor(args.nextInt());
            }
            else if ("setBgFont".equals(name)) {
                setBgFont((Font)args.nextReference());
            }
            else if ("setFgFont".equals(name)) {
                setFgFont((Font)args.nextReference());
            }
            else if ("setButtonStretch".equals(name)) {
                // Unlike the other setters, this one does not invalidate; the new value is used at
                // the next paint.
                stretchButtons = args.nextBoolean();
            }
            else {
                return super.handleCommand(name, args);
            }
            return "";
        }

        private void setImagesFromArgs(int buttonIndex, Arguments args) {
            // Consumes the normal image, the selected image, the left inset and the right inset,
            // in that order.
            setImages(buttonIndex, args.nextImage(), args.nextImage(), args.nextInt(), args.nextInt());
        }


    }

}
