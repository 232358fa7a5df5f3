package unnamed;

/**
 * Numeric offer flow: asks for the spec's field (or confirms the item when there is none) and
 * opens the URL built with the entered value.
 */
public class NumericInputView extends BaseInputElement {
    private final NumericItem numericItem;

    public NumericInputView(NumericItem item, GuideApp screenManager) {
        super(item, screenManager);
        this.numericItem = item;
    }

    public final void show() {
        if (numericItem.spec != null) {
            showInput(numericItem.spec, item.label);
        } else {
            showConfirmation(item.label);
        }
    }

    protected final void onZipSubmitted() {
        screenManager.openInteractionUrl(buildText(numericItem.url), this);
    }

    protected final void onConfirmed() {
        screenManager.openInteractionUrl(buildText(numericItem.url), this);
    }
}
