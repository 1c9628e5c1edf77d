/*
 * Wraps a single SWT Text control as a typed data field. The data type given to setDataType sets
 * the text limit and upper-casing, onValidate turns the typed text into a value through that type,
 * and onFormat writes the formatted value back. A modify listener marks the field changed and, for
 * long text types, caps input according to the account's database character-set settings. Dropped
 * strings or entity sets are appended to the value, a zoom dialog edits the text in a larger
 * multi-line box, and each time the context menu opens, links found in the text are added as menu
 * items that launch them.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppText;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppDataObjectTransfer;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppTextField;
import com.hp.ifc.ui.widgets.util.WidgetUtil;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <code>
 * Text.
 * <p>
 * </code> An edit field object.
 * 
<DL>
 * <DT><b>Styles:</b></DT>
 * <DD>None.</DD>
 * <DT><b>Events:</b></DT>
 * <DD>None.</DD>
 * </DL>
 *  
 */
public class AppEditField extends AppAbstractDataField implements
        IAppTextField {
	/**
	 * the Text object.
	 */
    protected Text edit;
    /**
     * Read by zoomIn; when false, neither the label double-click nor the context-menu entry opens
     * the edit dialog.
     */
    protected boolean bZoomInEnabled = true;
    /**
     * Set only by setDataType for system type 372965383, together with character casing on the
     * control.
     */
    protected boolean upperCase = false;
    /**
     * Keeps the modify listener installed by createField.
     */
    ModifyListener md = null;
    
	/**
	 * Constructor.
	 * 
	 * @param session
	 *            the AppSession.
	 * @param parent
	 *            the parent Composite.
	 * @param style
	 *            the style.
	 */
    public AppEditField(AppSession session, Composite parent, int style) {
        // The style is also passed as a cookie so that postInitialize(Object[]) can read it back
        // as cookies[0].
        super(session, parent, style, Integer.valueOf(style));
    }
    /**
     * 
     * @return Zoom In Enabled
     */
    public boolean getZoomInEnabled() {
    	return this.bZoomInEnabled;
    }

	/**
	 * Selecting all text on focus lets typing replace the whole value; onLeave undoes this
	 * selection.
	 */
	protected void onEnter() {
		Text c = (Text) getDelegate();
		c.selectAll();
	}

    /**
     * Set the data type.
     * 
     * @param dt
     *            the data type.
     */
    public void setDataType(IAppDataType dt) {
        // A null type falls back to the plain text type, so getDataType is not left null by this
        // call.
        if (dt == null) {
			dt = AppDataTypes.get(AppText.class);
		}

		// Re-applying the same type does nothing, so the text limit and casing are not reset.
		if (!dt.equals(getDataType())) {
			Text e = (Text) getDelegate();				
			int m = dt.getMaxLength();
			
			switch (dt.getSystemType()) {
				// These system types only pass through to the superclass; the text limit is left
				// as it was.
				case 372965385: case 372965386: case 372965387:
				case 372965382:
					super.setDataType(dt);
					break;
					
				case 372965383:
				case 372965384: {
                    // Set field width for alphabetic fields.
					if(dt.getPrimitiveType() != 2){                        
					    // For these two types the limit is doubled unless the primitive type is 2;
					    // a max length of 50 gives a limit of 100.
					    m = m * 2;
					}
					e.setTextLimit(m); // MAX #chars or #bytes

					if (dt.getSystemType() == 372965383L) {
						upperCase = true;
						WidgetUtil.setCharacterCasing(e, true);
					}
					super.setDataType(dt);
					break;
				}
			}
		}
    }

	public void setDisplayFormat(int format) {
		if (format != getDisplayFormat()) {
			super.setDisplayFormat(format);

			Text e = (Text) getDelegate();

			switch (format) {
			case 3001:
				e.setEchoChar('*');
				break;

			default:
				e.setEchoChar('\0');
				break;
			}
		}
	}
	
	/**
	 * Sets the plain text type after base initialization, so a field that is never given a type
	 * still validates and formats as text.
	 */
	protected void postInitialize() {
		super.postInitialize();
	
		setDataType(AppDataTypes.get(AppText.class));
	}

	protected void postInitialize(Object[] cookies) {
		super.postInitialize(cookies);
		int style = ((Integer) cookies[0]).intValue();
	
		// Unless style bit 0x8000000 is set, the control accepts copy or move drops of data
		// objects or plain text.
		if ((style & 0x8000000) == 0) {
			final DropTarget target = new DropTarget(edit, DND.DROP_COPY | DND.DROP_MOVE);
			target.setTransfer(new Transfer[]{AppDataObjectTransfer.getInstance(),TextTransfer.getInstance()});
			
			target.addDropListener(new DropTargetAdapter() {
				public void drop(DropTargetEvent event) {
					Object dataObject = checkForDrag(event);

					if (dataObject != null) {
						onFieldDragDrop(dataObject);
					} 
					else {
						// Reporting DROP_NONE tells SWT that nothing was taken, so a move drop
						// does not delete the data at its source.
						event.detail = DND.DROP_NONE;
					}
				}
			});			
		}
	}


	/**
	 * Initialize the context menu.
	 *
	 */
	protected void onContextMenuInit(final Menu parent, int style) {
		super.onContextMenuInit(parent, style);
		
		// Adds the zoom entry, whose label is text 74897 followed by an ellipsis.
		String s = AppUIManager.getLabelText(74897L) + "...";

		AppUIManager.createMenuItem(s, parent, SWT.CASCADE, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				zoomIn();
			}
		});
		
		// The link items are rebuilt on every show, so they always match the current text.
		parent.addMenuListener(new MenuAdapter() {
					
			public void menuShown(MenuEvent e) {
				hyperlinkContextMenuInit(parent);
			}
		});	
		// This list is shared with hyperlinkContextMenuInit, which reads it through getData to
		// dispose of the items it added the last time the menu was shown.
		parent.setData(new ArrayList<MenuItem>());
	}
	
	protected void onLeave() {
		// Clears the selection only when it covers the whole text, which is what onEnter leaves
		// behind; a partial selection made by the user is kept.
		if(edit.getSelection().x == 0 && edit.getSelection().y == edit.getText().length()) {
			edit.setSelection(-1);
		}		
		super.onLeave();	
	}
	
	protected Control createField(Composite parent) {		
        // Subclasses pick single- or multi-line through getAdditionalTextStyle; a border is always
        // added.
        edit = new Text(parent, getAdditionalTextStyle() | SWT.BORDER);           
        edit.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                AppEditField.this.onLeave();
            }

            public void focusGained(FocusEvent e) {
                AppEditField.this.onEnter();
            }
        });

		edit.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				AppEditField.this.fieldKeyPress(e);
			}
		});
        
		edit.addModifyListener(md = new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				// Once the field is changed, every edit is forwarded so that the length checks in
				// textChanged keep running.
				if (AppEditField.this.isChanged()) {
					fieldTextChanged(e);
					return;
				}
				else {
					// mark the field as changed when the displayed text differs from the value
					Object a = AppEditField.this.getValue()!=null? AppEditField.this.getValue():"";
					String b = AppEditField.this.edit.getText();
					// Before the first change, setting text equal to the current value, as
					// onFormat does, does not mark the field changed.
					if(!b.equals(a)){
						AppEditField.this.fieldTextChanged(e);
					}					
				}
				return;
			}
		});
		
		if (getLabel() != null) {
			// Double-clicking the label opens the same zoom dialog as the context-menu entry.
			getLabel().addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent e) {
					AppEditField.this.zoomIn();
				}
			});
		}
		
		return edit;
	}
	
	/**
	 * Returns a plain string, a data object that holds an entity set, or null when the drop must
	 * be rejected.
	 */
	protected Object checkForDrag(DropTargetEvent e) {
		if (e.data instanceof String) {
			return e.data;
		}
		
		if (e.data instanceof AppDataObject) {
			AppDataObject oDataObject = (AppDataObject)e.data;
			
			if (oDataObject != null) {
				// A data object's string payload wins over its entity set.
				if (oDataObject.getData() instanceof String) {
					return oDataObject.getData();
				}
				else {
					IAppEntitySet es = oDataObject.getEntitySet();
					
					if (es != null) {
						return oDataObject;
					}
				}
			}
		}
		
		return null;
	}	
	
	protected void onFieldDragDrop(Object dataObject) {
		try {
			// The wait cursor is closed in the finally block, including on the early return after
			// the entity loop and when an error is shown.
			AppCursor.openWaitCursor(this);
			
			if (dataObject instanceof String) {
				appendString((String)dataObject);				
			}
			else 
			if (dataObject instanceof AppDataObject) {
				AppDataObject oDataObject = (AppDataObject)dataObject;
				IAppEntitySet es = oDataObject.getEntitySet();
				
				if (es != null) {
					AppOID[] oids = oDataObject.getIDs();
					
					// Opens each dropped entity by its OID and appends its toString text; two OIDs
					// append two strings directly after each other, with no separator.
					for (int i = 0; i < oids.length; ++i) {
						IAppEntity entity = (IAppEntity)es.open(oids[i]);
						String s = entity.toString();
						appendString(s);
					}
					return;
				}
			}
		}
		catch (Throwable t) {
			AppMessageBox.showError(t);
		}
		finally {
			AppCursor.closeWaitCursor(this);
		}			
	}
	
	private void appendString(String s) {
		String currentValue = getValueAsString();
		
    	if(currentValue == null) {
    		currentValue = "";
    	}
    	
		// A null value counts as empty, so dropping "abc" onto an empty field gives "abc".
		currentValue = currentValue + s;
		
		setValue(currentValue);
		
		// Drops change the value directly rather than through typing, so listeners are notified
		// explicitly.
		fireValueChanged();	
	}
	
	private void fieldKeyPress(KeyEvent e) {
		onKeyPress(e);
	}
	
    protected int getAdditionalTextStyle() {
        return SWT.SINGLE;
    }
	
    /**
     * Text change.
     */
	protected void fieldTextChanged(ModifyEvent e) {
		// Marks the field changed before the length check runs.
		setChanged(true);
		textChanged((Text)e.getSource());
	}
	
	/**
	 * initialized turns further length checks off once a fixed limit has been set; inTextChanged
	 * blocks re-entry, because setText below fires the modify listener again.
	 */
	private boolean initialized = false;
	private boolean inTextChanged   = false;

    /**
     * Text changed.
     * 
     * 
     */
    private void textChanged(Text e) {
		if (!initialized && !inTextChanged) {
			try {
				inTextChanged = true;
				IAppDataType dt = getDataType();
                
				if (dt != null) {
					int maxLength = dt.getMaxLength();
                   
					// Without a session, the flag counts as true, so the byte-length branch is
					// skipped.
					boolean isVarchar4KtoCLOB = session != null ? session.getApplAccount().isVarchar4KToClob() : true ;

					// Only max lengths between 1000 and 10000 get this handling; all other lengths
					// mark the field initialized at once.
					if(maxLength > 1000 && maxLength < 10000 && !isVarchar4KtoCLOB) {
						int CharacterSetTypeDatabase = session.getApplAccount().getCharacterSetTypeDatabase();
						
						if(CharacterSetTypeDatabase == 3) {
							String sOriginal = e.getText(); // some data are here  before typing a new character
							// Text after the caret is always kept; only the text before the caret
							// is shortened.
							String sAfter    = sOriginal.substring(e.getSelection().x); // all characters after the caret
							int detectedPosition = e.getSelection().x; // position of caret
							int upperValue       = detectedPosition;
							int lowerValue       = detectedPosition;
							// We will use the 'Dichotomy' algorithm to find where we have to cut
							// the String sOriginal
							
							while( maxLength < AppUtilities.getByteSizeUTF8(sOriginal.substring(0, lowerValue) + sAfter) ) {
								// Halves the cut point until the prefix plus the tail fits; with
								// the caret at 800 and fitting first at 200, this leaves upper 400
								// and lower 200.
								upperValue = lowerValue;
                                
								lowerValue = lowerValue / 2;
							}
							
							// Bisects between the last cut that was too large and the first cut
							// that fit, until they are adjacent.
							while(upperValue - lowerValue > 1) {
								int thisValue = AppUtilities.getByteSizeUTF8(sOriginal.substring(0, (upperValue+lowerValue)/2) + sAfter);
								
								if(thisValue >= maxLength) {
									 upperValue = (upperValue+lowerValue)/2;
								}
								
								if(thisValue <= maxLength) {
									 lowerValue = (upperValue+lowerValue)/2;
								}
							}
							 
							// We have to be sure that the lowerValue is lower than  maxLength
							while( ! (maxLength >= AppUtilities.getByteSizeUTF8(sOriginal.substring(0, lowerValue) + sAfter )) ) {  
								lowerValue--;
							}
							// The prefix up to lowerValue plus the tail measures at most maxLength
							// bytes.
							String isActuallyAllowed = sOriginal.substring(0, lowerValue) + sAfter;
							// The limit is the current length plus the remaining byte budget: 1000
							// characters using 1150 bytes with a max of 1200 gives a limit of
							// 1050.
							e.setTextLimit(isActuallyAllowed.length() + maxLength - AppUtilities.getByteSizeUTF8(isActuallyAllowed));
							e.setText(isActuallyAllowed);
							// Puts the caret at the cut point, capped at the text length.
							e.setSelection(Math.min(isActuallyAllowed.length(), lowerValue),  Math.min(isActuallyAllowed.length(), lowerValue));
						}
						else {
							// Other character-set types divide the byte length by 4, by 2 or by 1;
							// for example 2000 with type 2 gives a limit of 1000, set once.
							int multiplicator = CharacterSetTypeDatabase == 4 ? 4 : (CharacterSetTypeDatabase == 2 ? 2 : 1) ;
							maxLength = maxLength / multiplicator;
							e.setTextLimit(maxLength);
							initialized = true;
						}
					}
					else {
						initialized = true;
					}
				}
			}
			finally {
				inTextChanged = false;
			}
		}
    }
    	
    
	/**
	 * Set the maximum text allowed to be entered into this field.
	 * 
	 * @param n
	 *            the number of characters.
	 */
	public void setMaxLength(int n) {
		((Text) getDelegate()).setTextLimit(n);
	}
	
	/**
	 * Returns the maximum number of characters that the receiver is capable 
	 * of holding.
	 * 
	 * @return the text limit
	 * 
	 */
	public final int getMaxLength() {
		return ((Text) getDelegate()).getTextLimit();
	}
	
	public void setZoomInEnabled(boolean bZoomInEnabled) {
		this.bZoomInEnabled = bZoomInEnabled;
	}

	protected boolean onValidate() throws Exception {
		super.onValidate();
		
		// Validation throws on invalid text before any value is stored; the converted value then
		// replaces the raw text.
		Object value = ((Text)getDelegate()).getText();
		
		if (getDataType() != null) {
			getDataType().validate(session, getAttributeInfo(), value);
			setValue(getDataType().toObject(session, value));
		}
		else {
			setValue(((Text)getDelegate()).getText());
		}
		
		return true;		
	}

	protected void onFormat() {
		Object value = getValue();
		IAppDataType dt = getDataType();
		
		if ((dt != null) && (value != null)) {
			value = dt.format(session, value, getDisplayFormat());
		}
		
		try {							
			if(value != null) {
				// setText moves the caret, so the selection is read first and restored afterwards.
				Point a = edit.getSelection();
				edit.setText(value.toString());
				if(a != null) {
					edit.setSelection(a);
				}				
			}
			else {
				edit.setText("");
			}
		} 
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public String getValueAsString() {
    	Object o = getValue();
    	
    	if (o instanceof String) {
    		return (String)o;
    	}
    	
		return (o != null) ? o.toString() : null;
	}
	
	protected void onKeyPress(KeyEvent kpe) {
		if (kpe.keyCode == SWT.CR) {
            Text e = (Text) getDelegate();
            // In a multi-line control, Enter returns without calling super, so the control adds a
            // newline.
            if ((e.getStyle() & SWT.MULTI) != 0) {
                return; //pass on to default
            }
		}
		else
		if (kpe.stateMask == SWT.CONTROL &&
		   (kpe.keyCode == 'a' || kpe.keyCode == 'A')) {
			edit.selectAll();		
		}

		super.onKeyPress(kpe);
	}
	
	private void zoomIn() {
		if (getZoomInEnabled()) {
			EditDialog oDialog = new EditDialog(getShell());
			oDialog.open();
		}
	}
	
	public void addKeyListener(KeyListener listener) {
		edit.addKeyListener(listener);
	}	
	
	/**
	 * Edits the field's text in a resizable multi-line box that copies the field's limit, text,
	 * editable and enabled state, and background.
	 */
	private final class EditDialog extends AppDialog {
		private Text oEdit;
		
		public EditDialog(Shell shell) {
			super(shell);

			setHelpAvailable(false);
			setResizable();
			setText(AppEditField.this.getLabelText());			
		}			
		
		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			composite.setLayout(layout);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			composite.setLayoutData(gd);			
			oEdit = new Text(composite, SWT.LEFT | SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			oEdit.setTextLimit(AppEditField.this.edit.getTextLimit());
			oEdit.setText(AppEditField.this.edit.getText());
			oEdit.setEditable(AppEditField.this.edit.getEditable());
			oEdit.setEnabled(AppEditField.this.edit.getEnabled());
			oEdit.setBackground(AppEditField.this.edit.getBackground());
			oEdit.setLayoutData(gd);
			
			return oEdit;
		}	
		
		protected Point getPreferedSize() {
			return new Point(200, 180);
		}
		
		protected void okPressed() {
			// Writing back through setText fires the field's modify listener, so change tracking
			// and length checks run as if the user had typed.
			AppEditField.this.edit.setText(oEdit.getText());				
			AppEditField.this.edit.setFocus();
			super.okPressed();
		}
	}
	
	/**
	 * Link detection uses these tables: a link begins with a scheme, ends at a separator, and
	 * loses any marks, reserved or escaped characters at its end.
	 */
	private static final String[] allAllowedSchemes = {"http://", "ftp://", "https://", "\\\\", "file://", "mailto:"};
	private static final String[] allMarks = {"-", "_", ".", "!", "~", "*", "'", "(", ")"};
	private static final String[] allReservedCharacters = {";", "/", "?", ":", "@", "&", "=", "+", "$", ","};
	private static final String[] allEscapedCharacters = {"%"};
	private static final String[] allExcludedCharacters = {"<", ">", "#", "{", "}", "|", "\\", "^", "[", "]", "`", "\""};
	private static final String[] allSeparators = {"\r", "\n", " "};
	private static final List<String> allSeparatorsSet = new ArrayList<String>();
	private static final List<String> allSpecialCharactersSet = new ArrayList<String>();
	
	static {
		// Built once for the class; the separators list is used for membership tests, and the
		// special-characters list is used when trimming trailing characters.
		for(int i = 0; i < allSeparators.length; i++) {
			allSeparatorsSet.add(allSeparators[i]);
		}
		for(int i = 0; i < allMarks.length; i++) {
				allSpecialCharactersSet.add(allMarks[i]);
		}
		for(int i = 0; i < allReservedCharacters.length; i++) {
				allSpecialCharactersSet.add(allReservedCharacters[i]);
		}
		for(int i = 0; i < allEscapedCharacters.length; i++) {
				allSpecialCharactersSet.add(allEscapedCharacters[i]);
		}		
	}
	
	private void hyperlinkContextMenuInit(final Menu contextMenu) {
		//remove all menus added previously
		List<MenuItem> previouslyAddedMenuItems = (List<MenuItem>)contextMenu.getData();
		for(Iterator<MenuItem> iterator = previouslyAddedMenuItems.iterator(); iterator.hasNext();) {
				MenuItem mi = (MenuItem)iterator.next();
				mi.dispose();
		}
		previouslyAddedMenuItems.clear();
		
		// The text is searched in lower case, so schemes match regardless of case, while captions
		// come from the original text.
		String entireText = ((Text)getDelegate()).getText();
		String entireTextLowercase = entireText.toLowerCase();
		String captionText = "";
		
		int currentIndex = -1;
		int endIndex = -1;
		int tmpIndex = -1;
		int textLength = entireText.length();
		
		List<String> alreadyAddedLinks = new ArrayList<String>();
		List<Integer> alreadyAddedLinksIndices = new ArrayList<Integer>();
		
		for(int i = 0; i < allAllowedSchemes.length; i++) {
			endIndex = textLength;
			currentIndex = entireTextLowercase.indexOf(allAllowedSchemes[i]);
			
			while(currentIndex > 0 && !allSeparatorsSet.contains(entireTextLowercase.substring(currentIndex - 1, currentIndex))) {
				currentIndex = entireTextLowercase.indexOf(allAllowedSchemes[i], (currentIndex + 1));
			}
			
			while(currentIndex >= 0) {
				endIndex = textLength;
				tmpIndex = -1;
				//get end of link-string
				for(int j = 0; j < allSeparators.length; j++) {
					//#assume link text until first separator (take smallest possible endIndex)
					
					tmpIndex = entireText.indexOf(allSeparators[j], currentIndex + 1);
					// The expression turns -1 (not found) into textLength, so a missing separator
					// never shrinks endIndex; found indexes pass through unchanged.
					endIndex = Math.min(Math.max(tmpIndex, -1 * tmpIndex * textLength), endIndex);
				}
				captionText = entireText.substring(currentIndex, endIndex);
				
				//get end of caption-string
				tmpIndex = -1;
				//assume caption until next allowed scheme
				for(int j = 0; j < allAllowedSchemes.length; j++) {
					// The search starts after the current scheme, so the link's own scheme is not
					// found again.
					tmpIndex = captionText.toLowerCase().indexOf(allAllowedSchemes[j], allAllowedSchemes[i].length());
					endIndex = Math.min(Math.max(tmpIndex, -1 * tmpIndex * captionText.length()), endIndex);
				}
				captionText = captionText.substring(0, endIndex);
				
				tmpIndex = -1;
				//assume end at excluded character
				for(int j = 0; j < allExcludedCharacters.length; j++) {
					tmpIndex = captionText.indexOf(allExcludedCharacters[j], allAllowedSchemes[i].length());
					
					endIndex = Math.min(Math.max(tmpIndex, -1 * tmpIndex * captionText.length()), endIndex);
				}
				captionText = captionText.substring(0, endIndex);
				
				//remove all special characters that are probably in the end of the link because they are not part of the link
				while(!captionText.equals("") && allSpecialCharactersSet.contains(captionText.substring(endIndex - 1, endIndex))) {
					endIndex--;
				}
				captionText = captionText.substring(0, endIndex);
				
				//must at least be one character after allowed scheme to be valid
				if(captionText.length() > allAllowedSchemes[i].length()) {
					
					boolean added = false;
					
					//#in order to make menu-entries identify their position in sequence rather than their scheme, rearrange the links according to their current-index. 
					for(int j = 0; j < alreadyAddedLinksIndices.size(); j++) {
						if(alreadyAddedLinksIndices.get(j).intValue() > currentIndex) {
							alreadyAddedLinks.add(j, captionText);
							alreadyAddedLinksIndices.add(j, new Integer(currentIndex));
							added = true;
							break;
						}
					}
					
					if(!added) {
						alreadyAddedLinks.add(captionText);
						alreadyAddedLinksIndices.add(new Integer(currentIndex));
					}					
				}
				
				//get next element
				currentIndex = entireTextLowercase.indexOf(allAllowedSchemes[i], (currentIndex + 1));
				while(currentIndex > 0 && !allSeparatorsSet.contains(entireTextLowercase.substring(currentIndex - 1, currentIndex))) {
					currentIndex = entireTextLowercase.indexOf(allAllowedSchemes[i], (currentIndex + 1));
				}
			}
		}
		if(!alreadyAddedLinks.isEmpty()) {
			
			//menu-items
			MenuItem mi = new MenuItem(contextMenu, SWT.SEPARATOR);
			previouslyAddedMenuItems.add(mi);
			
			for(int i = 0; i < alreadyAddedLinks.size(); i++) {
				final String link = alreadyAddedLinks.get(i);
				
				mi = new MenuItem(contextMenu, SWT.PUSH);
				mi.setText(link);

				mi.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						menuHyperlink(link);
					}
				});

				previouslyAddedMenuItems.add(mi);
			}
		}
	}
	
	//method called when a hyperlink-menuitem is clicked
	private void menuHyperlink(String link) {
			// Opens the link with the program the operating system associates with it.
			Program.launch(link);
	}
}
