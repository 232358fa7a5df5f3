package unnamed;

/**
 * Receives the action a view fires, e.g. the command String a soft-key bar hands back.
 */
public interface ActionListener {
    void commandAction(Bounds source, Object action);
}
