package unnamed;

/**
 * Channel or program offer flow: confirms the item, then tunes to the first channel code
 * (mode 1), plays the first program id (mode 0), or opens the guide at the value source.
 */
public class ChoiceView extends BaseInputElement {
    private final String[] values;
    private final int mode;
    private final String valueSource;

    public ChoiceView(MenuItem item, String[] values, int mode, GuideApp screenManager) {
        super(item, screenManager);
        this.values = values;
        this.mode = mode;
        this.valueSource = null;
    }

    public ChoiceView(MenuItem item, String valueSource, GuideApp screenManager) {
        super(item, screenManager);
        this.values = null;
        this.mode = 0;
        this.valueSource = valueSource;
    }

    public final void show() {
        showConfirmation(item.label);
    }

    protected final void onConfirmed() {
        if (values == null) {
            screenManager.openInteractionGuide(valueSource, this);
        } else if (mode == 1) {
            screenManager.tuneInteractionChannel(values[0], this);
        } else {
            screenManager.playInteractionProgram(Integer.parseInt(values[0]), this);
        }
    }
}
