/*
 * Base for one screen-driven input step. A factory picks a concrete view from the kind of menu
 * item, and subclasses implement show(), usually by calling showConfirmation or showInput. Both
 * build a list screen whose command bar routes back to onEvent, which sorts events by source
 * screen and command data into onConfirmed, onZipSubmitted, submit, or the screen manager.
 * showInput registers its ZipField in fieldViews under the spec key. buildText later reads that
 * map to fill named segments of a text template and writes the zipcode value back to
 * Settings.zipCode.
 */
package unnamed;

import java.util.Hashtable;

public abstract class BaseInputElement implements Interactive {
	public MenuItem item;
	public final GuideApp screenManager;
	/**
	 * Set by showConfirmation; belongsTo and onEvent compare incoming screens against it by
	 * identity.
	 */
	public ListScreen confirmScreen;
	/**
	 * Set by showInput only after its screen is displayed; while it is null, a SUBMIT from the
	 * confirmation screen goes straight to submit().
	 */
	public ListScreen inputScreen;
	public String screenName;
	/**
	 * Created by showInput; onEvent reads its buffer to decide whether a zip entry is non-empty.
	 */
	protected ZipField zipField;
	private String inputName;
	/**
	 * Only created in touch mode; onEvent treats events whose source is this object as row-index
	 * selections.
	 */
	private ZipButtons zipButtons;
	/**
	 * Maps a field spec key to its view. It is null until showInput runs, and in that case
	 * buildText fills no segments.
	 */
	private Hashtable fieldViews;

	/**
	 * Returns a view for the item's type, or null when nothing matches. Text and numeric items get
	 * a view only when their spec is absent or typed "numeric". Choice items pass 1 as the third
	 * argument and value items pass 0. Value items without a values array use their valueSource
	 * instead.
	 */
	public static BaseInputElement create(MenuItem item, GuideApp screenManager){
		if (item instanceof TextInputItem){
			FieldSpec spec = ((TextInputItem)item).spec; 
			if(spec == null || (spec.type != null && spec.type.equals("numeric"))){
				return new TextInputView((TextInputItem)item, screenManager);
			}
		}else if (item instanceof NumericItem){
			FieldSpec spec = ((NumericItem)item).spec;
			if(spec == null || (spec.type != null && spec.type.equals("numeric"))){
				return new NumericInputView((NumericItem)item, screenManager);
			}
			
		}else if(item instanceof ChoiceItem){	
			ChoiceItem cItem = (ChoiceItem) item;
			return new ChoiceView(item, cItem.choices, 1, screenManager);

		}else if(item instanceof ValueItem) {
			ValueItem vItem = (ValueItem)item;
			if(vItem.values !=null){
				return new ChoiceView(item, vItem.values, 0, screenManager);
			}else {
				return new ChoiceView(item, vItem.valueSource, screenManager);
			}
		}else if(item instanceof ButtonItem){
			return new ArtistListScreen((ButtonItem) item, screenManager);
		}
		return null;
	}


	protected void onConfirmed(){}
	protected void onZipSubmitted(){}
	public abstract void show();


	public BaseInputElement(MenuItem item, GuideApp screenManager){
		this.item = item;
		this.screenManager = screenManager;
		// Both names start as the default action string. onEvent matches the confirm and input
		// command data against these fields with ==, so only the same String object matches.
		this.screenName = Constants.DEFAULT_ACTION;
		this.inputName = Constants.DEFAULT_ACTION;
	}

	/**
	 * By default this only hands the element to cancelInteraction on the screen manager; the
	 * method is public and not final, so subclasses may override it.
	 */
	public void submit() {
		screenManager.cancelInteraction(this);
	}

	public boolean belongsTo(ListScreen screen) {
		if(screen == this.confirmScreen || screen == this.inputScreen){
			return true;
		}
		return false;
	}

	/**
	 * Builds a one-message screen whose command bar carries SUBMIT and screenName, so choosing the
	 * second command lands in onEvent's onConfirmed branch.
	 */
	public final void showConfirmation(String msg) {
		CommandMenu buttonBar = screenManager.createMenu(Constants.SUBMIT, screenName);
		buttonBar.setInteractive(this);
		confirmScreen = screenManager.createMenuScreen(buttonBar);
		confirmScreen.setName("Interactivity Confirmation");
		Bounds spacer;
		TextItem label;
		Font font = Font.getDefault();
		label = new TextItem(msg, font);
		label.setArrows(Images.load("/arrowupwhite.png"), Images.load("/arrowdownwhite.png"));
		Container labelPanel, textPanel = confirmScreen.getContent();
		labelPanel = Container.create(Settings.margin);
		spacer = new Spacer(-1);
		label.setAlignment(9);
		label.setPadding(8);
		labelPanel.add(label);
		textPanel.add(labelPanel);
		textPanel.add(spacer);
		// Sized after the label is added, taking the panel's current width and height.
		label.setSize(labelPanel.getWidth(), labelPanel.getHeight());
		// The trailing spacer is one default-font line high.
		spacer.setSize(-1, font.getHeight());
		confirmScreen.setSelectListener(new ConfirmListener(this, label, labelPanel));
		confirmScreen.layout();
		confirmScreen.display();
		screenManager.showScreen(confirmScreen);
	}
	
	/**
	 * Checks run in order and the first match returns: confirm command, then non-empty zip entry,
	 * then SUBMIT, then zip button press. Anything else goes to screenManager.commandAction.
	 */
	public void onEvent(Bounds source, Object data){
		ListScreen owner = source.asScreen();
		if(owner == confirmScreen && data == (Object)this.screenName){
			onConfirmed();
			return;
		}else if (owner == inputScreen && (data == (Object)inputName || source == this.zipField) && this.zipField.buffer.toString() != null
				&& this.zipField.buffer.toString().length() > 0){
			onZipSubmitted();
			return;
		}else if (data.equals(Constants.SUBMIT) && ((owner == confirmScreen && inputScreen == null) || owner == inputScreen)){
			submit();
			return;
		}else if (zipButtons != null && source.equals(zipButtons)){
			// Zip button events carry the row index to select, as an Integer.
			owner.setSelectedIndex(((Integer)data).intValue());
			return;
		}
		screenManager.commandAction(source, data);
	}

	/**
	 * Interleaves the template: for every index up to the longer array, part i is appended and
	 * then the value for segment i. Only ZipField views give a value, and segments without one add
	 * nothing. Example: parts {"Zip ", "!"} and one segment named zipcode whose field holds 12345
	 * give "Zip 12345!" and also store 12345 in Settings.zipCode.
	 */
	public final String buildText(TextSpec spec) {
		String[] parts = spec.parts;
		Segment[] segments = spec.segments;
		int numParts, numSegs;
		numParts = parts!=null?parts.length:0;
		numSegs = segments!=null?segments.length:0;
		int max = Math.max(numParts, numSegs);
		StringBuffer buffer;
		buffer = new StringBuffer();
		int i;
		for(i=0; i < max; i++) {
			if (i < numParts && parts[i]!=null){
				buffer.append(parts[i]);
			}
			if (i < numSegs && segments[i]!=null){
				Segment segment = segments[i];
				String segKey = segment.name;
				String valueString=null;
				Object view;
				if(this.fieldViews==null){
					view = null;
				}else{
					view = this.fieldViews.get(segKey);
					if (view!=null && (view instanceof ZipField)){
						ZipField zipField = (ZipField)view;
						valueString = zipField.buffer.toString();
					}
					if(valueString!= null && "zipcode".equals(segKey)){
						Settings.zipCode = valueString;
					}
				}
				if(valueString!=null){
					buffer.append(valueString);
				}
			}
		}
		return buffer.toString();
	}

	
	/**
	 * Builds the input screen as a fixed-size inner panel inset by the margin on both sides. The
	 * panel holds the header, the description, the zip field and, in touch mode, the on-screen
	 * buttons, and the screen is recorded in inputScreen.
	 */
	public final void showInput(FieldSpec spec, String header) {
		CommandMenu buttonBar = screenManager.createMenu(Constants.SUBMIT, inputName);
		buttonBar.setInteractive(this);
		ListScreen screen;
		screen = screenManager.createMenuScreen(buttonBar);
		screen.setName("Interactivity Input");
		Container panel = screen.getContent();
		Container panel2, labelPanel;
		panel2 = screen.getContent();
		// Leaves Settings.margin on each side; shifting left by one doubles it.
		int w = panel2.width - (Settings.margin << 1);
		panel2 = screen.getContent();
		int h = panel2.height;
		panel2 = new Container(Settings.margin, w, h);
		panel2.setPosition(Settings.margin, 0);
		panel2.setSize(w, h);
		panel2.setFixedSize(w, h);
		Spacer spacer = new Spacer(-1);
		Spacer spacer1 = new Spacer(-1);
		Spacer spacer2 = new Spacer(-1);
		TextItem header_label = new TextItem(header, Font.getDefault());
		header_label.setAlignment(Bounds.HCENTER);
		header_label.setWidth(w);
		int headerHeight = header_label.getHeight();
		labelPanel = new Container();
		TextItem desc_label;
		desc_label = new TextItem(spec.label, Font.getDefault());
		desc_label.setWidth(w);
		desc_label.setAlignment(Bounds.HCENTER);
		fieldViews = new Hashtable();
		// Only a field keyed zipcode is prefilled from Settings.zipCode; a maxLength of zero or
		// less falls back to 10 characters.
		zipField = new ZipField("zipcode".equals(spec.key) ? Settings.zipCode : null, spec.maxLength > 0 ? spec.maxLength : 10);
		zipField.setIcon(Images.load("zipcode.png"));
		zipField.setPadding(1);
		zipField.setPosition(0, 0);
		Picture pressIcon = this.screenManager.loadImage("touch_button_press.png");
		Picture deleteIcon = this.screenManager.loadImage("touch_button_delete_normal.png");
		// height left for the header once the description, the field and the touch buttons are placed
		int max_label_height;
		if(Settings.touchMode){
			// Style 1 reserves two press-icon heights; the other style also reserves one
			// delete-icon height.
			if (Settings.buttonStyle == 1){
				max_label_height = h - (Settings.buttonSpacing * 3) - desc_label.getHeight() 
				- this.zipField.getHeight();	
				max_label_height -= (pressIcon.height * 2);
			}else{
				max_label_height = h - (Settings.buttonSpacing * 3) - desc_label.getHeight() 
				- this.zipField.getHeight();
				max_label_height -= (pressIcon.height*2) + (deleteIcon.height);
			}
		}else{
			// Without touch buttons, three default-font lines are reserved instead.
			max_label_height = h - (Font.getDefault().getHeight() * 3) - desc_label.getHeight() 
			- this.zipField.getHeight();			
		}
		// A header taller than the space left is shown in a ProgressBar sized to that space
		// instead of the single-line TextItem.
		if(headerHeight > max_label_height){
			ProgressBar multiLineLabel = new ProgressBar(Bounds.HCENTER);
			multiLineLabel.setText(header);
			multiLineLabel.setAlignment(Bounds.HCENTER);
			multiLineLabel.setSize(w, max_label_height);
			labelPanel.setSize(w, max_label_height);
			labelPanel.add(multiLineLabel);
		}else{
			labelPanel.setSize(w, headerHeight);
			labelPanel.add(header_label);
		}
		panel2.add(spacer);
		panel2.add(labelPanel);
		panel2.add(spacer1);
		panel2.add(desc_label);
		zipField.setListener(this);
		fieldViews.put(spec.key, this.zipField);
		if(Settings.touchMode){
			if (Settings.buttonStyle == 1){
				// In style 1 the buttons receive the zip field, and the field is not added to the
				// panel separately. The other style adds the field itself, above buttons that are
				// not given it.
				zipButtons = new ZipButtons(zipField, this.screenManager.loadImage("touch_button_normal.png"),
						this.screenManager.loadImage("touch_button_press.png"),
						BitmapFont.getFont(Settings.fontName, Font.getDefault()), this);

				panel2.add(zipButtons);
			}else{
				zipButtons = new ZipButtons(this.screenManager.loadImage("touch_button_normal.png"),
						this.screenManager.loadImage("touch_button_press.png"), this.screenManager.loadImage("touch_button_delete_normal.png"),
						this.screenManager.loadImage("touch_button_delete_press.png"),
						BitmapFont.getFont(Settings.fontName, Font.getDefault()), this);
				panel2.add(zipField);
				panel2.add(zipButtons);
			}
		}else{
			panel2.add(zipField);
		}
		panel2.add(spacer2);

		panel.add(panel2);
		screen.setSelectListener(new InputListener(this, screen, panel2, header, desc_label, labelPanel));
		screen.display();
		// Set after display, so belongsTo and onEvent recognise this screen only from here on.
		inputScreen = screen;
		screenManager.showScreen(screen);

	}
}
