package unnamed;

/**
 * Text offer flow: asks for the spec's field when there is one, shows the built message for
 * confirmation, and sends it by SMS.
 */
public class TextInputView extends BaseInputElement {
    private final TextInputItem textItem;

    public TextInputView(TextInputItem item, GuideApp screenManager) {
        super(item, screenManager);
        this.textItem = item;
    }

    public final void show() {
        if (textItem.spec != null) {
            showInput(textItem.spec, item.label);
        } else {
            showConfirmation(buildText(textItem.message));
        }
    }

    protected final void onZipSubmitted() {
        showConfirmation(buildText(textItem.message));
    }

    protected final void onConfirmed() {
        screenManager.sendInteractionSms(textItem.number, buildText(textItem.message), this);
    }
}
