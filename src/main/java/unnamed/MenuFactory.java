package unnamed;

/**
 * Builds soft-key bars.
 */
public final class MenuFactory {
    private MenuFactory() {
    }

    /**
     * A bar whose keys with several commands are labelled menuLabel. The listener, when it is an
     * ActionListener or an Interactive, gets the bar's commands.
     */
    public static CommandMenu create(String menuLabel, Object listener) {
        CommandMenu menu = new CommandMenu(menuLabel);
        if (listener instanceof ActionListener) {
            menu.setActionListener((ActionListener) listener);
        }
        if (listener instanceof Interactive) {
            menu.setInteractive((Interactive) listener);
        }
        return menu;
    }
}
