package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppAbstractView;
import com.hp.ifc.ui.AppHelpManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppMultiModeEnum;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.InvalidEnumException;
import com.hp.ifc.ui.Orientation;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.util.WidgetUtil;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Serves as the base class for the more important utility classes available to
 * developers of data entry forms in the Widgets package. These utility classes
 * extend this class.
 * <p>
 * Instances of this class are composite widgets which display an optional label
 * and an entry field of a particular kind.
 * </p><p>
 * This set of classes incorporates a consistent set of field functionality
 * guidelines with respect to the entry, retrieval, and validation of data.
 * These guidelines are centered as much as possible in this base class and are
 * an integral part of the data entry system. Through contextual menus,
 * for example, the user has access to "What's This?" help for each
 * field.
 * </p>
 *
 */
public abstract class AppAbstractDataField extends Composite implements
		IAppDataField {
	// ##############################################################
	// ###################### ATTRIBUTES #################################
	// ##############################################################

	/**
	 * The y offset, in pixels, of the label within the containing composite.
	 */
	public static final int LABEL_VERTICAL_OFFSET = 3;
	/**
	 * The gap, in pixels, between the label and the field.
	 */
	public static final int LABEL_FIELD_GAP = 2;

	protected int labelWidth = AppUIManager.DEFAULT_LABEL_SIZE.x;

	protected int fieldWidth = AppUIManager.DEFAULT_FIELD_SIZE.x;

	protected AppSession session;

	protected Control fieldContainer; // Control containing the field.

	/**
	 * Tracks the Label associated with the field contained by this composite,
	 * if any. Occasionally this is a checkbox in the case of special type of
	 * fields.
	 */
	protected Control delegateLabel;

	/**
	 * Tracks the actual field being displayed by this composite.
	 */
	protected Control delegateField;

	protected String text;

	protected Object value; // Current value of the field.

	protected int orientation = 0;// Orientation of the
	// field.

	protected boolean enabled = true;

	protected boolean required = false;

	protected boolean readonly = false;

	protected boolean changed = false;

	/**
	 * Value which determines whether the field's text is validated against its
	 * underlying data type. When true, the text is validated. Generally this
	 * value is turned off when programmatically setting its value - such
	 * as when setting an initial value or formatting the field before display.
	 */
	protected boolean validation = true;

	private boolean onLeaveFlag = false;

	private boolean validatonFlag = true;

	/**
	 * Defines the attribute.
	 */
	protected AppAttributeInfo attribInfo;

	protected IAppDataType dataType;

	protected int displayFormat;

	protected ListenerList listeners = new ListenerList();

	/**
	 * All Controls that display Help identification longs are kept in a map.
	 */
	protected Map<Control, Long> htWhatsThisHelp = new HashMap<Control, Long>();

	private Font nonRequiredFieldFont = null;

	protected boolean lazyMenu = true;

	private int mode = 0;

	// ##############################################################
	// ###################### METHODS #################################
	// ##############################################################

	/**
	 * Convenience method for {@link #AppAbstractDataField(AppSession, Composite,
	 * int, Object...)} <br>
	 * style SWT.NONE
	 *
	 * @param parent the parent component
	 */
	public AppAbstractDataField(AppSession session, Composite parent) {
		this(session, parent, SWT.NONE);
	}

	/**
	 * Subclasses should provide several constructors: <br>
	 * 1. super(SessionData, Composite parent, int style, Object cookie) <br>
	 * 2. super(SessionData, Composite parent, int style) <br>
	 * 3. super(SessionData, Composite parent, int style, String LabelText,
	 * Object cookie) <br>
	 * 4. super(SessionData, Composite parent, int style, String langLabel,
	 * Object cookie) <br>
	 *
	 * @param session
	 * @param parent
	 * @param style
	 * @param cookie
	 */
	public AppAbstractDataField(AppSession session, Composite parent,
								int style, Object... cookie) {
		super(parent, style);
		this.session = session;
		// Exactly one initialize overload runs: initialize(cookies) only when at least one cookie
		// is passed, initialize() otherwise. A null or empty cookie array is treated the same as
		// no cookies.
		if (null == cookie || cookie.length == 0) {
			initialize();
		} else {
			initialize(cookie);
		}
		// createControl must run after initialize, so fields set there (lazyMenu, orientation,
		// widths) are already in place when the label, field and layout are built, and before
		// postInitialize, which may rely on the created widgets.
		createControl(this);
		if (null == cookie || cookie.length == 0) {
			postInitialize();
		} else {
			postInitialize(cookie);
		}

		// The listener sits on this composite itself. Losing focus triggers validation through
		// onLeave, and gaining focus hands focus on to the delegate field.
		FocusListener focusListener = new FocusAdapter() {
			/**
			 * Validates the field when it loses focus.
			 *
			 * @param e org.eclipse.swt.event.FocusEvent
			 */
			public void focusLost(FocusEvent e) {
				onLeave();
			}

			/**
			 * Set focus to the first child of the field.
			 *
			 * @param e org.eclipse.swt.event.FocusEvent
			 */
			public void focusGained(FocusEvent e) {
				focusToDelegate();
			}
		};
		this.addFocusListener(focusListener);
		// The focus listener is removed on dispose, and clean() drops change listeners, help IDs
		// and the cached label font, so a disposed field keeps no references.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				removeFocusListener(focusListener);
				clean();
			}
		});
	}

	/**
	 * Retrieves the container for the field.
	 */
	protected Control getFieldContainer() {
		return fieldContainer;
	}

	/**
	 * Subclass can override this method, and set fields before createControl is
	 * called. But do not initialize any UI parts here.
	 */
	protected void initialize() {
		// With lazyMenu true, no menu is built here. The label's right-click handler builds the
		// menu on first use instead.
		if (!lazyMenu) {
			initializeMenu();
		}
	}

	/**
	 * Creates the context menu of this field. Subclasses may override this method.
	 */
	protected void initializeMenu() {
		Menu cm = new Menu(this);
		contextMenuInit(cm, 64);
		this.setMenu(cm);
	}

	/**
	 * Same as initialize().
	 *
	 * @param cookies
	 */
	protected void initialize(Object[] cookies) {
		initialize();
	}

	/**
	 * PostInitialize is always the last method called during construction.
	 */
	protected void postInitialize(Object[] cookies) {
		postInitialize();
	}

	/**
	 * PostInitialize is always the last method called during construction.
	 */
	protected void postInitialize() {
	}

	/**
	 * Construct adn lay out the SWT UI widgets.
	 */
	protected void createControl(Composite parent) {
		// When the high style bit is set, no label is created and delegateLabel stays null.
		// setupLayout, updateLabel, setLabelText and the size computations all check for that
		// null.
		if ((this.getStyle() & 0x80000000) == 0) {
			delegateLabel = createLabel(parent);
			delegateLabel.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					// This applies only to mouse button 3 and only while the label has no menu.
					// The menu is built once and shared with the label, so later right clicks use
					// the label's own menu and this branch no longer runs.
					if (e.button == 3 && lazyMenu
							&& delegateLabel.getMenu() == null) {
						initializeMenu();
						Menu menu = getMenu();
						delegateLabel.setMenu(menu);
						menu.setVisible(true);
					}
				}
			});
		}
		delegateField = createField(parent);
		// A subclass may set fieldContainer itself inside createField to wrap the delegate. Only
		// when it has not done so does the delegate field serve as the container that gets laid
		// out.
		if (fieldContainer == null) {
			fieldContainer = delegateField;
		}
		setupLayout();

		// With an eager menu, the label shares the composite's menu. If there is no label, the
		// menu built in initialize is disposed and detached, so a label-less field never has a
		// context menu in that mode.
		if (!lazyMenu) {
			if (delegateLabel != null) {
				delegateLabel.setMenu(getMenu());
			} else {
				if (getMenu() != null) {
					getMenu().dispose();
					this.setMenu(null);
				}
			}
		}
	}

	protected void setupLayout() {
		// The layout is set on the container's parent, not on this composite. This matters when a
		// subclass nests its container inside another composite.
		fieldContainer.getParent().setLayout(new FormLayout());

		// With no label, the container fills the whole composite. In horizontal orientation (0),
		// the label is pinned left at labelWidth and the container fills the rest. Otherwise the
		// label sits on top and the container goes below it. For example, with labelWidth 100 the
		// container's left edge is at 102.
		if (delegateLabel == null) {
			FormData fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(100, 0);
			fieldContainer.setLayoutData(fd);
		} else if (orientation == 0) {
			FormData fd = new FormData();
			fd.top = new FormAttachment(0, LABEL_VERTICAL_OFFSET);
			fd.left = new FormAttachment(0, 0);
			fd.width = labelWidth;
			delegateLabel.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(delegateLabel, LABEL_FIELD_GAP);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(100, 0);
			fieldContainer.setLayoutData(fd);
		} else {
			FormData fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			delegateLabel.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(delegateLabel, LABEL_FIELD_GAP);
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(100, 0);
			fieldContainer.setLayoutData(fd);
		}
	}

	/**
	 * Must be implemented by all subclasses.
	 */
	protected abstract Control createField(Composite parent);

	/**
	 * May be overridden by subclasses to create the type of label required.
	 */
	protected Control createLabel(Composite parent) {
		// This style bit turns the label into a checkbox. Ticking or unticking it enables or
		// disables the whole field container, but the enabled flag is left unchanged.
		if ((getStyle() & 0x40000000) != 0) {
			final Button label = new Button(parent, SWT.CHECK);
			label.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					AppAbstractDataField.this.setEnabled(fieldContainer, label
							.getSelection());
				}
			});
			return label;
		} else {
			Label label = new Label(parent, 8);
			WidgetUtil.setEllipsisStyle(label, 49152);
			return label;
		}
	}

	/**
	 * Obtains the control object for this field.
	 *
	 * @return Control object associated with this field.
	 */
	public final Control getControl() {
		return this;
	}

	/**
	 * Returns a handle to the data entry "field". Handy when the field is
	 * actually a combination of one or more components such as a label, a field,
	 * and a button.
	 */
	public final Control getDelegate() {
		return delegateField;
	}

	/**
	 * Sets the delegate control for this field.
	 *
	 * @param delegate delegate control to be returned by
	 *                   getDelegate().
	 */
	public void setDelegate(Control delegate) {
		delegateField = delegate;
	}

	/**
	 * Returns a handle to the label component, if one exists.
	 */
	public final Control getLabel() {
		return delegateLabel;
	}

	/**
	 * Fills the context menu through onContextMenuInit().
	 *
	 * @param parent menu to add items to (context menu)
	 * @param style style for new items.
	 */
	private void contextMenuInit(Menu parent, int style) {
		onContextMenuInit(parent, style);
	}

	protected void onContextMenuInit(Menu parent, int style) {
		SelectionListener sls = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				menuWhatsThisHelp();
			}
		};
		AppUIManager.createMenuItem(220L, parent, style, sls);
	}

	/**
	 * Activates the What's This help mode on this field.
	 */
	protected void menuWhatsThisHelp() {
		AppHelpManager.processHelpKey(16908298);
		AppHelpManager.showHelp(this);
	}

	/**
	 * Sets the help ID to be associated with the specified child control for the
	 * purpose of providing context sensitive help via the What's This menu.
	 *
	 * @param c Control in this field for which to set the help ID.
	 * @param id The help ID to be associated with the Control.
	 */
	public final void setWhatsThisHelpID(Control c, long id) {
		htWhatsThisHelp.put(c, new Long(id));
	}

	/**
	 * Sets the help ID to be associated with the entire control associated with
	 * this field.
	 *
	 * @param id The help ID associated with this field.
	 */
	public final void setWhatsThisHelpID(long id) {
		htWhatsThisHelp.put(this, new Long(id));
	}

	/**
	 * Gets the 'parent' help id that relates to the specified component.
	 *
	 * @param c Component in this field for which to get the help ID.
	 * @return The help id.
	 */
	public final long getWhatsThisHelpID(Control c) {
		// The search walks up from c through its parents and stops at the first control that has
		// an ID. If nothing is found up to the top of the tree, it returns -1.
		Control cCurrent = c;
		Long id = null;
		// Walk up the UI hierarchy looking for the first help that matches this
		// component.
		while (id == null && cCurrent != null) // paranoid check
		{
			id = (Long) (htWhatsThisHelp.get(cCurrent));
			cCurrent = cCurrent.getParent();
		}
		return id != null ? id.longValue() : -1;
	}

	/**
	 * Checks if the field is enabled for data entry. The returned value of this
	 * method only indicates if the field itself is enabled. Providing a utility
	 * class reflecting the enabled state based on particular security rules
	 * should be the responsibility of the affected classes.
	 *
	 * @return Enabled state for FlagField.
	 */
	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	@Override
	public final boolean getEnabled() {
		return isEnabled();
	}

	/**
	 * Sets the enabled state for the field and its children.
	 *
	 * @param flag Enabled mode for FlagField.
	 */
	@Override
	public void setEnabled(boolean flag) {
		// Nothing happens when the state is unchanged. This also keeps the recursion below from
		// bouncing between nested data fields.
		if (enabled != flag) {
			enabled = flag;
			setEnabled(this, flag);
			updateLabel();
		}
	}

	private void setEnabled(Control control, boolean flag) {
		if (control == this) {
			// This composite's own SWT enabled state is never changed; only its children are.
			// Nested data fields are delegated to, so their own flags and label styling stay
			// consistent, and plain composites are disabled and then recursed into.
			Control[] children = ((Composite) control).getChildren();
			for (Control child : children) {
				setEnabled(child, flag);
			}
		} else if (control instanceof IAppDataField) {
			((IAppDataField) control).setEnabled(flag);
		} else if (control instanceof Composite) {
			control.setEnabled(flag);
			Control[] children = ((Composite) control).getChildren();
			for (Control child : children) {
				setEnabled(child, flag);
			}
		} else {
			control.setEnabled(flag);
		}
	}

	/**
	 * Checks if this field value has been changed by the user.
	 *
	 * @return true if the field's value has changed; false if not.
	 */
	public final boolean getChanged() {
		return changed;
	}

	/**
	 * Returns flag defining whether this field is readonly.
	 *
	 * @return True if this field is readonly; false if not.
	 */
	public boolean isReadonly() {
		return readonly;
	}

	/**
	 * Sets flag defining whether this field is readonly.
	 *
	 * @param flag true to make this field read-only, false to make it
	 *               writable.
	 */
	public void setReadonly(boolean flag) {
		if (readonly != flag) {
			readonly = flag;
			__setReadonly(this, flag);
			updateLabel();
		}
	}

	/**
	 * Read-only is mapped per widget type. Views and nested fields use their own setters, Text
	 * widgets stay enabled but become non-editable, labels are left alone, and every other control
	 * is disabled.
	 */
	private void __setReadonly(Control control, boolean flag) {
		if (control == this) {
			Control[] cs = ((Composite) control).getChildren();
			for (Control child : cs) {
				__setReadonly(child, flag);
			}
		} else if (control instanceof AppAbstractView) {
			((AppAbstractView) control).setReadOnly(flag);
		} else if (control instanceof IAppDataField) {
			((IAppDataField) control).setReadonly(flag);
		} else if (control instanceof Composite) {
			Control[] cs = ((Composite) control).getChildren();
			for (Control child : cs) {
				__setReadonly(child, flag);
			}
		} else if (control instanceof Text) {
			((Text) control).setEditable(!flag);
		} else if (!(control instanceof Label)) {
			control.setEnabled(!flag);
		}
	}

	/**
	 * Returns flag defining whether this field is required to be populated.
	 *
	 * @return True if this field is required; false if not.
	 */
	public final boolean isRequired() {
		return required;
	}

	/**
	 * Sets flag defining whether this field is required to be populated.
	 *
	 * @param required True to make this a required field; false if not.
	 */
	public void setRequired(boolean required) {
		if (this.required != required) {
			this.required = required;
			updateLabel();
		}
	}

	public final boolean getRequired() {
		return isRequired();
	}

	public final boolean getReadonly() {
		return isReadonly();
	}

	/**
	 * Changes label appearence based on the values for required and enabled
	 * attibutes.
	 */
	protected void updateLabel() {
		if (delegateLabel != null) {
			// The required styling applies only while the field is required, editable and enabled.
			// The original label font is saved on first use so that it can be restored later.
			if (getRequired() && !getReadonly() && getEnabled()) {
				if (nonRequiredFieldFont == null) {
					nonRequiredFieldFont = delegateLabel.getFont();
				}
				delegateLabel.setForeground(AppUIManager.getRequiredFieldColorSWT());
				delegateLabel.setFont(AppUIManager.getRequiredFieldFontSWT());
			} else {
				if (nonRequiredFieldFont != null) {
					// The label is reset only if the required styling was applied before.
					// Otherwise its current look is left as it is.
					delegateLabel.setForeground(Display.getCurrent().getSystemColor(21));
					delegateLabel.setFont(nonRequiredFieldFont);
				}
			}

			// With this style bit set, the label width follows the text width. It is re-measured
			// here because the required font may change the size. setLabelText adds 1 pixel to
			// this measurement, but this path does not.
			if ((getStyle() & 0x20000000) != 0) {
				int width = SWTUtils.getTextSize(delegateLabel, getLabelText()).x;
				setLabelWidth(width);
			}
		}
	}

	/**
	 * Sets the orientation of the field.
	 *
	 * @param orientation A valid value from the Orientation type
	 *                      representing the desired orientation.
	 */
	public void setOrientation(int orientation) {
		// Invalid values throw InvalidEnumException. A valid change rebuilds the form attachments
		// and then lays out the parent again.
		if (Orientation.valid(orientation)) {
			if (this.orientation != orientation) {
				this.orientation = orientation;
				setupLayout();
				updateLayout();
			}
		} else {
			throw new InvalidEnumException("orientation", orientation,
					Orientation.class);
		}
	}

	/**
	 * Retrieves the orientation of the field.
	 *
	 * @return The orientation of the field as represented by values within the
	 *           Orientation class.
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Sets the mode of a multi mode field.
	 *
	 * @param mode integer representing the mode withing the enumeration
	 *               AppMultiModeEnum.
	 * @throws InvalidEnumException if the specifed mode is not a valid
	 *                                enumerated value.
	 * @see com.hp.ifc.ui.AppMultiModeEnum
	 */
	public void setMode(int mode) {
		if (this.mode != mode) {
			// Validity is checked only when the mode actually changes, so setting the same value
			// again never throws.
			if (!AppMultiModeEnum.valid(mode)) {
				throw new InvalidEnumException("mode", mode,
						AppMultiModeEnum.class);
			}

			this.mode = mode;

			// For search mode we reset the states for required and value.
			if (mode == 1) {
				setRequired(false);
				setValue(null);
			}
		}
	}

	/**
	 * Retrieves the mode for a multi-mode field.
	 *
	 * @return A value from AppMultiModeEnum representing the mode.
	 * @see com.hp.ifc.ui.AppMultiModeEnum
	 */
	public final int getMode() {
		return mode;
	}

	public String getLabelText() {
		return text;
	}

	/**
	 * Convenience method for setLabelText(String). Sets the TextID property to be
	 * associated with this field.
	 */
	public void setLabelText(long textLabel) {

		setLabelText(AppUIManager.getLabelText(textLabel));


	}

	/**
	 * Sets the text to be associated with this field.
	 */
	public void setLabelText(String text) {
		// Null is stored as an empty string, so getLabelText never returns null once a text has
		// been set.
		this.text = text != null ? text : ""; //$NON-NLS-1$

		if (delegateLabel != null) {
			// Set tool tip text for the label.
			delegateLabel.setToolTipText(this.text);

			if (delegateLabel instanceof Label) {
				((Label) delegateLabel).setText(this.text);
			} else if (delegateLabel instanceof Button) {
				((Button) delegateLabel).setText(this.text);
			}

			if ((getStyle() & 0x20000000) != 0) {
				int width = SWTUtils.getTextSize(delegateLabel, getLabelText()).x + 1;
				setLabelWidth(width);
			}
		}
	}

	protected void updateLayout() {
		this.getParent().layout(true, true);
	}

	protected void onEnter() {
		fieldContainer.setFocus();
	}

	public void focusToDelegate() {
		try {
			// Validation is turned off while focus is moved and turned back on in finally, even on
			// an early return or an exception. Note that the focus change itself is queued and
			// runs later.
			setValidation(false);
			// If the field is on a tab page, recorded as "parentItem", that tab is selected first
			// so the target control can actually take focus.
			TabItem ti = (TabItem) getControl().getData("parentItem");
			if (ti != null) {
				final TabFolder tf = ti.getParent();
				tf.setSelection(ti);
			}
			if (this.getDelegate() instanceof Composite) {
				// The first enabled, visible entry in the delegate's tab list gets focus. If no
				// such entry exists, the delegate itself gets it.
				Control[] childs = ((Composite) this.getDelegate()).getTabList();
				if (childs != null) {
					for (int i = 0; i < childs.length; i++) {
						if (childs[i].isEnabled() && childs[i].isVisible()) {
							asyncFocusControl(childs[i]);
							return;
						}
					}
				}
			}
			asyncFocusControl(this.getDelegate());
		} finally {
			setValidation(true);
		}
	}

	/**
	 * Force focus for the specified control.
	 *
	 * @param ctrl the control to get focus.
	 */
	protected void asyncFocusControl(final Control ctrl) {
		// Focus is queued on the display rather than forced right away. This lets the current
		// event, for example a focus-lost being handled, finish first.
		ctrl.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!ctrl.isDisposed()) {
					ctrl.forceFocus();
				}
			}
		});
	}

	protected void onLeave() {
		// onLeaveFlag is set while validate shows an error box. The focus loss that the dialog
		// causes must not start validation again.
		if (!onLeaveFlag) {
			validate();
		}
	}

	protected void onKeyPress(KeyEvent ke) {
		if (ke.keyCode == SWT.CR) {
			Object sourceObj = ke.getSource();
			if (sourceObj instanceof Control) {
				Control source = (Control) sourceObj;
				focusNext(source);
			}
		}
	}

	/**
	 * Focuses to the field focus, by moving to the next field, untill the first
	 * compound is found and then the focus will be set to the first Component of
	 * the compound.
	 *
	 * @param source the currently selected field that will be search for its
	 *                sibling.
	 */
	protected final void focusNext(Control source) {
		Control ctrl = getNextFocusCtrl(source, source.getParent(), false);
		if (ctrl != null) {
			ctrl.forceFocus();
		}
	}

	private Control getNextFocusCtrl(Control child, Composite parent,
									 boolean firstControl) {
		if (parent == null || child == null) {
			return null;
		}
		Control[] childs = parent.getTabList();
		if (firstControl) {
			if (childs != null && childs.length > 0) {
				for (int i = 0; i < childs.length; i++) {
					// A control that is not a Composite is a direct candidate, and the second
					// clause can never be true. Every composite, including Groups and nested data
					// fields, is therefore searched for its first enabled, visible control.
					if ((!(childs[i] instanceof Composite))
							|| ((childs[i] instanceof Composite) && !(childs[i] instanceof Composite)
							&& !(childs[i] instanceof Group) && !(childs[i] instanceof AppAbstractDataField))) {
						if (childs[i].isEnabled() && childs[i].isVisible()) {
							return childs[i];
						}
					} else {
						Control ctrl = getNextFocusCtrl(child,
								(Composite) childs[i], true);
						if (ctrl != null) {
							return ctrl;
						}
					}
				}
			}
			return null;
		}
		if (childs != null) {
			boolean found = false;
			for (int i = 0; i < childs.length; i++) {
				// Controls before the current one are skipped. The search starts at the sibling
				// that follows it in tab order.
				if (childs[i] == child) {
					found = true;
					continue;
				}
				if (found) {
					if ((!(childs[i] instanceof Composite))
							|| ((childs[i] instanceof Composite) && !(childs[i] instanceof Composite)
							&& !(childs[i] instanceof Group) && !(childs[i] instanceof AppAbstractDataField))) {
						if (childs[i].isEnabled() && childs[i].isVisible()) {
							return childs[i];
						}
					} else {
						Control ctrl = getNextFocusCtrl(child,
								(Composite) childs[i], true);
						if (ctrl != null) {
							return ctrl;
						}
					}
				}
			}
			// If the current control was the last one that could take focus, the search moves up
			// and continues after the parent within the grandparent. When the top is reached with
			// nothing found, it returns null and focus stays where it is.
			if (found) { // the last control is the current ctrl, go to the
				// parent.
				return getNextFocusCtrl(parent, parent.getParent(), false);
			}
		}
		return null;
	}

	/**
	 * Releases resources.
	 */
	public void clean() {
		listeners.clear();
		htWhatsThisHelp.clear();
		if (nonRequiredFieldFont != null) {
			nonRequiredFieldFont = null;
		}
	}

	/**
	 * Returns true if this field has been changed, otherwise it will return
	 * false.
	 *
	 * @return Boolean - if the value has changed since getValue.
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Sets the changed property for this attribute.
	 *
	 * @param flag State for the field's changed flag.
	 */
	public void setChanged(boolean flag) {
		changed = flag;
	}

	/**
	 * Add the listener to be notified whenever this field's value changes. This is
	 * generally the result of an external action such as when the value is changed
	 * via a dialog.
	 *
	 * @param listener Listener to be notified.
	 */
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes the listener from receiving value changed notifications.
	 *
	 * @param listener Listener to be removed.
	 */
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Fires a change event to all registered listeners.
	 */
	protected void fireValueChanged() {
		ChangeEvent ce = new ChangeEvent(this);
		for (Object listener : listeners.getListeners()) {
			((ChangeListener) listener).valueChanged(ce);
		}
	}

	/**
	 * Verify if a component is a child component of field container.
	 *
	 * @param c Component who is being verifed.
	 */
	protected boolean isChild(Control c) {
		if (fieldContainer != null && fieldContainer instanceof Composite) {
			for (int i = 0; i < ((Composite) fieldContainer).getChildren().length; i++) {
				if (((Composite) fieldContainer).getChildren()[i].equals(c)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	// ##############################################################
	// ###################### VALIDATION
	// ############################
	// ##############################################################

	/**
	 * Formats the field for display based on the previous set value and display
	 * format.
	 */
	protected void onFormat() {
	}

	final void format() {
		try {
			setValidation(false);
			onFormat();
		} finally {
			setValidation(true);
		}
	}

	/**
	 * Sets the validation property, which determines if the value should be
	 * validated before retrieving it. This is generally turned off when
	 * programmatically setting values (such as formatting the field before display
	 * or setting a default value).
	 *
	 * @param flag Value of the validation state for this field.
	 */
	protected void setValidation(boolean flag) {
		validation = flag;
	}

	/**
	 * Gets whether or not the field's value should be validated against current
	 * text for retrieval.
	 *
	 * @return Boolean value of the validation state for this field.
	 */
	protected final boolean getValidation() {
		return validation;
	}

	/**
	 * Validates the contents of the field by calling onValidate() if the
	 * validation property is currently set to true.
	 *
	 * @return false if validation fails; true if not.
	 */
	public boolean validate() {
		boolean flag = true;

		try {
			// users can call validation from time-to-time
			// not only after the focus loses
			if (validatonFlag) {
				// Only a field that is changed, editable and enabled is checked, and only while
				// validation is on. A field that passes fires a change event and is marked
				// unchanged, so leaving it again does not re-check it.
				if (validation && this.isChanged() && !isReadonly()
						&& this.enabled) {
					validatonFlag = false;

					flag = onValidate();
					if (flag) {
						fireValueChanged();
						this.changed = false;
					} else {
						flag = false;
						// A failed check pulls focus back to this field, and changed stays true so
						// the next focus loss checks it again.
						focusToDelegate();
					}
				}
			}
		} catch (Exception e) {
			flag = false;

			// when validation fails with exception fire message and
			// traverse to the same field with flag set so that no
			// recursive loop occurs as this could happen as well
			// when other fields are getting focused or validated
			onLeaveFlag = true;
			AppMessageBox.showError(this.getLabelText(), e);
			onLeaveFlag = false;

			focusToDelegate();
			this.changed = true;

		} finally {
			validatonFlag = true;
		}

		return flag;
	}

	/**
	 * Validates this value whenever the field has been changed by the user.
	 * Subclasses override this to provide their specific validation.
	 */
	protected boolean onValidate() throws Exception {
		return true;
	}

	// ##############################################################
	// ###################### VALUE/DATATYPE
	// #############################
	// ##############################################################

	/**
	 * Retrieves the value of this field.
	 *
	 * @return The current value of the field as an object of the associated data
	 *           type.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Sets the value of this field.
	 *
	 * @param value A new value for this field.
	 */
	public void setValue(Object value) {
		// The stored value is replaced only if it differs, but format() always runs, so the
		// display is refreshed even when the same value is set again.
		if (!Utils.equals(this.value, value)) {
			this.value = value;
		}
		format();
	}

	/**
	 * Returns the data type currently associated with this field.
	 *
	 * @return The data type that is associated with this field.
	 */
	public final IAppDataType getDataType() {
		return dataType;
	}

	/**
	 * Sets the data type associated with this field.
	 *
	 * @param dt The new data type for this field.
	 */
	public void setDataType(IAppDataType dt) {
		if (!Utils.equals(dataType, dt)) {
			dataType = dt;
			if (dt != null) {
				// A null data type resets the display format to -1. Either change goes through
				// setDisplayFormat, which reformats only if the format actually differs.
				setDisplayFormat(dt.getDisplayFormat(session));
			} else {
				setDisplayFormat(-1);
			}
		}
	}

	/**
	 * Returns the display format for this field.
	 *
	 * @return The display format for this field.
	 */
	public final int getDisplayFormat() {
		return displayFormat;
	}

	/**
	 * Sets the display format for this field.
	 *
	 * @param format The new display format.
	 */
	public void setDisplayFormat(int format) {
		if (displayFormat != format) {
			displayFormat = format;
			format();
		}
	}

	/**
	 * Method to retrieve the attribute metadata associated with this field.
	 *
	 * @return Attribute definition associated with this field.
	 */
	public final AppAttributeInfo getAttributeInfo() {
		return attribInfo;
	}

	/**
	 * Sets the attribute metadata associated with this field and calls
	 * onSetAttributeInfo(). That function is where inheriting classes can
	 * provide a field specific initialization.
	 */
	public void setAttributeInfo(AppAttributeInfo ai) {
		attribInfo = ai;
		onSetAttributeInfo();
	}

	/**
	 * Handler method to take any special action associated with building the field
	 * based on the newly associated attribute metadata.
	 */
	protected void onSetAttributeInfo() {
	}

	/**
	 * Allows the Mnemonic to have focus on the input field.
	 */
	protected boolean processMnemonic(char c) {
		return false;
	}

	/**
	 * Adds the attribute represented by this field to the selection specified
	 * based on the attribute info.
	 *
	 * @param sel The selection to be updated.
	 * @param ai The attribute info associated with this field's value. This is the
	 *            key used in the property name/value pair stored by the selection.
	 *            If the value is null, no value is added.
	 * @see AppAttributeSelection
	 */
	public final void addToSelection(AppAttributeSelection sel,
									 AppAttributeInfo ai) {
		// A null ai adds nothing. Entity or collection subclasses supply a sub-selection, and
		// other fields add just the attribute ID. Existing entries are never overwritten.
		if (null != ai) {
			AppAttributeSelection subSel = getSubSelection(ai);
			if (null != subSel) {
				sel.putValueIfNotExists(ai.getID(), subSel);
			} else {
				sel.putValueIfNotExists(ai.getID());
			}
		}
	}

	/**
	 * Method to be implemented by subclasses which represent entity or collection
	 * fields. It will return a subselection structure based on the values that have
	 * been specified for entity level attributes.
	 */
	public AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo) {
		return null;
	}

	// ##############################################################
	// ###################### LAYOUT
	// #################################
	// ##############################################################
	/**
	 * Retrieves the width when the label is rendered horizontally.
	 *
	 * @return Width of the label when it is horizontally orientated.
	 */
	public final int getLabelWidth() {
		return labelWidth;
	}

	/**
	 * Sets the width of the label when it is rendered in a horizontal
	 * orientation.
	 *
	 * @param labelWidth New width of the label.
	 */
	public void setLabelWidth(int labelWidth) {
		if (this.labelWidth != labelWidth) {
			this.labelWidth = labelWidth;
			setupLayout();
			updateLayout();
		}
	}

	/**
	 * Retrieves the width of the field.
	 *
	 * @return Width of the field.
	 */
	public final int getFieldWidth() {
		return fieldWidth;
	}

	/**
	 * Sets the width of the field.
	 *
	 * @param fieldWidth New width of the field.
	 */
	public void setFieldWidth(int fieldWidth) {
		if (this.fieldWidth != fieldWidth) {
			this.fieldWidth = fieldWidth;
			setupLayout();
			updateLayout();
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Hints of -1 (SWT.DEFAULT) are replaced by the preferred size. In vertical orientation
		// the label's height plus the gap is added, because the label sits above the field.
		if (orientation == 0) {
			if (wHint == -1) {
				wHint = getPreferedWidth();
			}
			if (hHint == -1) {
				hHint = getPreferedHeight();
			}
		} else {
			if (wHint == -1) {
				wHint = getPreferedWidth();
			}
			if (hHint == -1) {
				hHint = getPreferedHeight();
				if (delegateLabel != null) {
					hHint += delegateLabel.computeSize(-1, -1).y + LABEL_FIELD_GAP;
				}
			}
		}
		return new Point(wHint, hHint);
	}

	public int getPreferedWidth() {
		int width = fieldWidth;
		// In horizontal layout the label and gap are added to the width. For example, fieldWidth
		// 150 with labelWidth 100 gives 252.
		if (orientation == 0 && delegateLabel != null) {
			width += labelWidth + LABEL_FIELD_GAP;
		}
		return width;
	}

	public int getPreferedHeight() {
		return fieldContainer.computeSize(-1, -1).y;
	}

	public boolean isActive() {
		Composite p = this.getParent();
		while (p != null) {
			// Inside a TabFolder with "parentPage" set, the field counts as active only when that
			// page is the selected tab. The walk stops at the Shell and otherwise falls back to
			// this field's own visibility.
			if (p instanceof TabFolder) {
				TabFolder tabFolder = (TabFolder) p;
				Composite page = (Composite) getControl().getData(
						"parentPage");
				if (page != null) {
					if (tabFolder.getSelectionIndex() != -1) {
						TabItem item = tabFolder.getItem(tabFolder
								.getSelectionIndex());
						if (item.getControl() == page) {
							return true;
						} else {
							return false;
						}
					}
				}
			} else if (p instanceof Shell) {
				break;
			}
			p = p.getParent();
		}
		return super.getVisible();
	}

	public Window getForm() {
		// This may return null when the shell has no "sd.form.current" data.
		return (Window) this.getShell().getData("sd.form.current");
	}
}
