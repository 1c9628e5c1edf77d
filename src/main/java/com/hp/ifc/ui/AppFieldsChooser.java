/*
 * Lets the user choose which attribute fields of an entity a view shows, and in what order. Fields
 * come in through the constructor or setViewInfo and are stored sorted in oFields. After the
 * dialog is shown, init copies the visible ones into a multi-select list, which the add, remove,
 * move and format actions then edit. updateFields copies the list back into oFields, assigns
 * column positions and stores the result in the view info. OK runs updateFields and then closes,
 * but close keeps the dialog open when maxFields is exceeded. The IAppViewCustomizer setters pass
 * their options on to the available-fields arrow button.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.SWTUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Present a pickable list with available fields on one side and selected fields on the other.
 * 
 * 
 */
public class AppFieldsChooser extends AppDialog implements IAppViewCustomizer
{

	// -- [Internal data
	
	private Button bRemove;
	/**
	 * Source of the attributes to add; init gives it the entity info, and the customizer setters
	 * configure its menu.
	 */
	private AppFieldArrowButton bAvailableFields;
	/**
	 * Working copy of the shown fields, as AppFieldInfo elements in display order; oFields matches
	 * it only after updateFields or onRemoveClick.
	 */
	private ListViewer lShownFields;
	private Button bMoveUp;
	private Button bMoveDown;
	private Button bFormats;

	private boolean sysMode = false;
	/**
	 * -1 means no limit; only close checks this value.
	 */
	private int maxFields = -1;

	private AppEntityInfo oEntityInfo;
	/**
	 * Sorted field array used to fill the list in init and returned by getFields, where it holds
	 * the list order after OK.
	 */
	private AppFieldInfo[] oFields;
	/**
	 * formatsClick uses this without a null check, so setViewInfo must have supplied a view before
	 * the Formats button is used.
	 */
	private IAppViewInfo oViewInfo;
	private boolean showFormat = true;

	/**
	 * Constructor.
	 */
	public AppFieldsChooser(Shell shell) {
		super(shell);
		setResizable();
		setHelpContextID(27);
		setText(AppUIManager.getLabelText(1000029L));
	}

	/**
	 * Constructor.
	 * 
	 * @param shell
	 * @param entity
	 * @param fields
	 */
	public AppFieldsChooser(Shell shell, final AppOID entity,
			final AppFieldInfo[] fields, boolean showFormat) {
		// showFormat and oFields are set before create(), because create() runs createDialogArea,
		// which reads showFormat.
		this(shell);
		setResizable();

		this.oEntityInfo = AppObjectModel.getEntityInfo(entity);
		this.oFields = ViewUtils.sortFields(fields);
		this.showFormat = showFormat;
		create();
	}

	/**
	 * Calls the superclass close directly, so the maxFields check in this class's close does not
	 * run.
	 */
	public void dispose() {
		super.close();
	}

	/**
	 * Get the view info, that represents the edited view
	 */
	public IAppViewInfo getViewInfo() {
		return this.oViewInfo;
	}

	/**
	 * Sets the system mode flag.
	 */
	public void setSysMode(final boolean b) {
		this.sysMode = b;
	}

	/**
	 * Set view info
	 * 
	 * @param vi
	 */
	public void setViewInfo(IAppViewInfo vi) {
		// Edits go to a clone when possible; if clone throws, the caller's object itself is kept
		// and edited.
		try {
			this.oViewInfo = (IAppViewInfo) vi.clone();
		} catch (Exception e) {
			this.oViewInfo = vi;
		}
		// For a null vi the clone call throws, oViewInfo becomes null, and the entity and fields
		// keep their previous values.
		if (this.oViewInfo != null) {
			// Entity and fields are read from the argument vi, not from the clone.
			oEntityInfo = vi.getEntityInfo();
			oFields = ViewUtils.sortFields(vi.getFields());
		}
	}

	/**
	 * show the dialog !
	 */
	public int showDialog() {
		return super.open();
	}

	public AppFieldInfo[] getFields() {
		return oFields;
	}

	/**
	 * Create dialog area Implementation from AppDialog. Will create the
	 * available fields selector, the shown fields pane and the OK, Cancel
	 * and Formats buttons
	 * 
	 * @param parent
	 *            parent composite
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		FormLayout layout = new FormLayout();
		composite.setLayout(layout);

		layout.marginWidth = 10;
		layout.marginHeight = 10;

		Label lbAvailableFields = new Label(composite, SWT.LEFT);
		lbAvailableFields.setText(AppUIManager
				.getLabelText(1000034L)
				+ ":");

		bAvailableFields = new AppFieldArrowButton(composite, SWT.NONE);
		bAvailableFields.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				onAddClick();
			}
		});

		Button oOKButton = new Button(composite, SWT.PUSH);
		// Stores the standard OK id on the button; the click itself is handled by onOKClick.
		oOKButton.setData(Integer.valueOf(IDialogConstants.OK_ID));
		oOKButton.setText(AppUIManager
				.getLabelText(1000058L));
		oOKButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				onOKClick();
			}
		});

		Button oCancelButton = new Button(composite, SWT.PUSH);
		oCancelButton.setData(Integer.valueOf(IDialogConstants.CANCEL_ID));
		oCancelButton.setText(AppUIManager
				.getLabelText(1000059L));
		oCancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				AppFieldsChooser.super.cancelPressed();
			}
		});

		bFormats = new Button(composite, SWT.PUSH);
		bFormats.setText(AppUIManager
				.getLabelText(1000035L)
				+ "...");
		// Stays disabled until updateButtons finds a selection in the shown list.
		bFormats.setEnabled(false);
		bFormats.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				formatsClick();
			}
		});

		bRemove = new Button(composite, SWT.PUSH);
		bRemove.setText("<< "
				+ AppUIManager
						.getLabelText(1000037L));
		bRemove.setEnabled(false);
		bRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				onRemoveClick();
			}
		});

		Composite shownFieldsPane = new Composite(composite, SWT.NONE);
		// createShownFieldsPane fills the given composite and returns that same instance.
		shownFieldsPane = createShownFieldsPane(shownFieldsPane);

		FormData fd;
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		lbAvailableFields.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(lbAvailableFields, 3);
		// The available-fields button stretches from the left edge to 10 pixels before the Remove
		// button.
		fd.right = new FormAttachment(bRemove, -10);
		bAvailableFields.setLayoutData(fd);

		fd = new FormData();
		fd.width = 80;
		fd.top = new FormAttachment(lbAvailableFields, 3);
		// Offset -80 at 50 percent puts the Remove button's right edge on the centre line; the
		// shown pane starts 10 pixels right of it.
		fd.left = new FormAttachment(50, -fd.width);
		bRemove.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(bRemove, 10);
		fd.right = new FormAttachment(oOKButton, -10);
		fd.bottom = new FormAttachment(100, 0);
		shownFieldsPane.setLayoutData(fd);

		// One shared width is computed so the OK, Cancel and Formats buttons line up in the right
		// column.
		int width = SWTUtils.getMaximumWidth(80, new Control[] { oOKButton,
				oCancelButton, bFormats });
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.width = width;
		oOKButton.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(oOKButton, 8);
		fd.right = new FormAttachment(100, 0);
		fd.width = width;
		oCancelButton.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(oCancelButton, 18);
		fd.right = new FormAttachment(100, 0);
		fd.width = width;
		bFormats.setLayoutData(fd);

		// Must come after bFormats is created, since setShowFormatButton calls a method on it.
		setShowFormatButton(showFormat);

		return composite;
	}

	@Override
	protected void afterShow() {
		super.afterShow();
		// The list is filled only after the dialog is shown, when all widgets exist.
		init();
	}

	/**
	 * Creates the passive label, the listbox for the shown fields and the
	 * move up / move down buttons
	 * 
	 * @param composite
	 *            composite to fill
	 */
	protected Composite createShownFieldsPane(Composite composite) {
		composite.setLayout(new FormLayout());

		Label lbshowFields = new Label(composite, SWT.LEFT);
		lbshowFields.setText(AppUIManager
				.getLabelText(1000031L)
				+ ":");

		// MULTI allows selections with gaps; updateButtons disables moving in that case.
		lShownFields = new ListViewer(composite, SWT.BORDER | SWT.V_SCROLL
				| SWT.MULTI);
		lShownFields
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(
							final SelectionChangedEvent event) {
						updateButtons();
					}
				});
		lShownFields.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// A field with null text is shown as an empty row.
				return ((AppFieldInfo) element).getText() != null ? ((AppFieldInfo) element)
						.getText() : "";
			}
		});
		lShownFields.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(final DoubleClickEvent event) {
				onRemoveClick();
			}
		});

		bMoveUp = new Button(composite, SWT.PUSH);
		bMoveUp.setText(AppUIManager
				.getLabelText(1000032L));
		bMoveUp.setEnabled(false);
		bMoveUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				moveUp();
			}
		});

		bMoveDown = new Button(composite, SWT.PUSH);
		bMoveDown.setText(AppUIManager
				.getLabelText(1000033L));
		bMoveDown.setEnabled(false);
		bMoveDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				moveDown();
			}
		});

		int width = SWTUtils.getMaximumWidth(75, new Control[] {
				bMoveUp, bMoveDown });

		FormData fd;
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		lbshowFields.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(lbshowFields, 5);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		// The list fills the space between the caption and the move buttons at the bottom.
		fd.bottom = new FormAttachment(bMoveUp, -5);
		lShownFields.getList().setLayoutData(fd);
		fd = new FormData();
		fd.width = width;
		fd.left = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		bMoveUp.setLayoutData(fd);
		fd = new FormData();
		fd.width = width;
		fd.left = new FormAttachment(bMoveUp, 5);
		fd.bottom = new FormAttachment(100, 0);
		bMoveDown.setLayoutData(fd);

		return composite;
	}

	/**
	 * Adds the attribute chosen in the available fields button to the shown
	 * fields and selects it
	 */
	protected void onAddClick() {
		// A null or empty attribute path means nothing was chosen, and then nothing happens.
		AppOID[] attribs = bAvailableFields.getAttribute();
		if (attribs != null && attribs.length > 0) {
			// The new field is added to the list only; oFields, which allowFieldSelectable checks,
			// is updated later by updateFields or removal.
			AppFieldInfo info = new AppFieldInfo(attribs);
			lShownFields.add(info);
			lShownFields.setSelection(new StructuredSelection(info));
			updateButtons();
		}
	}

	protected void onRemoveClick() {
		int[] index = lShownFields.getList().getSelectionIndices();
		int curIndex = lShownFields.getList().getSelectionIndex();

		if (index != null) {
			AppFieldInfo fi = null;
			// Elements are fetched from the highest index down, so earlier indices stay valid. For
			// example, with selection {1,3}, item 3 is removed before item 1.
			for (int i = index.length - 1; i >= 0; i--) {
				fi = (AppFieldInfo) lShownFields.getElementAt(index[i]);
				lShownFields.remove(fi);
			}
			// Keeps the focus row in range. For example, with five rows and rows 3 and 4 removed,
			// focus 3 becomes 2. If every row is removed it becomes -1, which SWT's select
			// ignores.
			if (curIndex >= lShownFields.getList().getItemCount()) {
				curIndex = lShownFields.getList().getItemCount() - 1;
			}
			lShownFields.getList().select(curIndex);
			int size = lShownFields.getList().getItemCount();
			// Rebuilds oFields in list order without setting column positions.
			this.oFields = new AppFieldInfo[size];
			for (int i = 0; i < size; i++) {
				this.oFields[i] = (AppFieldInfo) lShownFields.getElementAt(i);
			}
			updateButtons();
		}
	}

	private void formatsClick() {
		AppFieldFormatCustomizer ffc = new AppFieldFormatCustomizer(getShell());
		// Syncs the list into oFields and the view info first, so the format dialog sees the
		// current order.
		updateFields();
		oViewInfo.setFields(this.oFields);
		ffc.setViewInfo(oViewInfo);
		int returnCode = ffc.showDialog();
		if (returnCode == IDialogConstants.OK_ID) {
			// On OK the edited view is taken over (cloned again) and the list is rebuilt; on
			// cancel nothing changes.
			setViewInfo(ffc.getViewInfo());
			init();
		}
	}

	/**
	 * Copy field info from listbox to field array
	 */
	private void updateFields() {
		if (lShownFields != null) {
			int size = lShownFields.getList().getItemCount();
			AppFieldInfo[] fis = new AppFieldInfo[size];
			for (int i = 0; i < size; i++) {
				fis[i] = (AppFieldInfo) lShownFields.getElementAt(i);
				// Column position equals the row index, narrowed to short.
				fis[i].setColPosition((short) i);
			}
			this.oFields = fis;
			if (oViewInfo != null) {
				oViewInfo.setFields(oFields);
			}
		}
	}

	/**
	 * Updates the enabled state of the buttons in the Dialog. Gets called when
	 * the selection of the shown fields changes. Moving up or down is only
	 * enabled for a contiguous selection.
	 */
	protected void updateButtons() {
		if (lShownFields != null) {
			int index = lShownFields.getList().getSelectionIndex();
			// getSelectionIndex returns -1 when nothing is selected.
			bRemove.setEnabled(index > -1);

			boolean flag = true;
			int[] indexes = lShownFields.getList().getSelectionIndices();
			int endIndex = lShownFields.getList().getItemCount();

			// Checks that the selection is contiguous. For example, {2,3,5} breaks at 5 and sets
			// flag false. For {2,3,4} the flag stays true, with index 2 and endIndex 5, so move
			// down is enabled only if more than five rows exist.
			if (indexes.length > 0) {
				index = indexes[0];
				for (int i = 1; i < indexes.length; i++) {
					if (index + 1 != indexes[i]) {
						flag = false;
						break;
					}
					index = indexes[i];
				}
				index = indexes[0];
				endIndex = indexes[indexes.length - 1] + 1;
			}
			// With an empty selection, index is still -1 and endIndex equals the row count, so
			// Formats, Move Up and Move Down are all disabled.
			bFormats.setEnabled(index >= 0);
			bMoveUp.setEnabled(index > 0 && flag);
			bMoveDown.setEnabled(endIndex < lShownFields.getList()
					.getItemCount()
					&& flag);
		}
	}

	/**
	 * Check wether a field is selectable Can only select a field if it is not
	 * currently visible
	 */
	protected boolean allowFieldSelectable(final AppFieldInfo fi) {
		// An attribute already visible in oFields cannot be chosen again.
		return !ViewUtils.isAttributeVisible(oEntityInfo, oFields, fi
				.getAttribute());
	}

	private void init() {
		bAvailableFields.setEntityInfo(oEntityInfo);
		if (oFields != null && lShownFields != null) {
			// The list is cleared and refilled from oFields each time, including after the format
			// dialog.
			lShownFields.getList().removeAll();
			AppFieldInfo fi;
			AppAttributeInfo ai;
			for (int i = 0; i < oFields.length; i++) {
				fi = oFields[i];
				if (fi != null) {
					// Attribute info is looked up from the first element of the field's attribute
					// path.
					ai = AppObjectModel.getAttributeInfo(fi.getAttribute()[0]);
					if (ai != null) {
						long systemType = ai.getSystemType();
						// Fields that are null, have no attribute info, are hidden for the session
						// role or have this system type are left out of the list. Since
						// updateFields rebuilds oFields from the list, OK drops them from the
						// result.
						if (fi.getVisible(AppUIManager.getSession()
								.getRoleInfo(), this.oEntityInfo)
								&& systemType != 372965381L) {
							lShownFields.add(fi);
						}
					}
				}
			}
			if (lShownFields.getList().getItemCount() > 0) {
				// Selecting the first row fires the selection listener, which refreshes the button
				// states.
				lShownFields.setSelection(new StructuredSelection(lShownFields
						.getElementAt(0)));
			}
		}
	}

	/**
	 * Returns the field's own entity, except that it returns oEntityInfo when the two differ and
	 * oEntityInfo is assignable from that entity, or that entity is abstract, used in the designer
	 * or only a detail.
	 */
	@SuppressWarnings("unused")
	private AppEntityInfo getEntityInfo(final AppFieldInfo fi) {
		AppEntityInfo ei = fi.getAttributeInfo().getEntityInfo();
		if (!Utils.equals(oEntityInfo, ei)
				&& (oEntityInfo.isAssignableFrom(ei.getID())
						|| ei.isAbstract() || ei.isUsedInDesigner() || ei
						.isOnlyDetail())) {
			ei = oEntityInfo;
		}
		return ei;
	}

	/**
	 * Overridden to suppress the default button bar
	 * 
	 * @param parent
	 *            Composite object, parent of the button bar
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}

	/**
	 * Set/Reset the show Format Button
	 */
	public void setShowFormatButton(final boolean b) {
		// Needs bFormats, so it works only after createDialogArea has run.
		bFormats.setVisible(b);
	}

	/**
	 * Is Format Button displayed
	 */
	public boolean getShowFormatButton() {
		return bFormats.getVisible();
	}

	public final void setMaxFields(final int maxFields) {
		this.maxFields = maxFields;
	}

	public final int getMaxFields() {
		return maxFields;
	}

	public boolean close() {
		// When OK is used with more fields than maxFields allows, an error is shown. The dialog
		// then stays open. A maxFields of -1 means no limit.
		if (getReturnCode() == IDialogConstants.OK_ID && getMaxFields() > -1
				&& oFields != null && oFields.length > getMaxFields()) {
			// For example, with maxFields 3 and four fields, the error gets "3" as its argument,
			// and returning false keeps the dialog open.
			AppException ex = new AppException(
					3512991748L, null,
					getMaxFields() + "");
			AppMessageBox.showError(getText(), ex);
			return false;
		}
		return super.close();
	}

	protected void onOKClick() {
		// Must run before okPressed, because okPressed sets the OK return code and calls close,
		// which counts oFields.
		updateFields();
		super.okPressed();
	}

	/**
	 * Gives subclasses access to the Remove button.
	 */
	protected final Button getRemoveButton() {
		return this.bRemove;
	}

	private void moveUp() {
		swap(-1);
	}

	private void moveDown() {
		swap(+1);
	}

	private void swap(final int swapIndex) {
		// Assumes a contiguous, non-empty selection with a neighbour on the moving side, which
		// updateButtons ensures by enabling the buttons only then.
		int[] indexes = lShownFields.getList().getSelectionIndices();
		Object selectedItem = ((StructuredSelection) lShownFields
				.getSelection()).getFirstElement();

		int index = -1;
		if (swapIndex < 0)
			index = indexes[0] + swapIndex;
		else
			index = indexes[indexes.length - 1] + swapIndex;
		// Moves the neighbouring row across the block instead of moving the block. For example,
		// moving {2,3} up removes row 1, the block shifts to rows 1 and 2, and the removed row is
		// inserted at 3. Moving {2,3} down removes row 4 and inserts it at 2.
		Object item = lShownFields.getElementAt(index);
		lShownFields.remove(item);
		if (swapIndex < 0)
			index = indexes[indexes.length - 1];
		else
			index = indexes[0];
		lShownFields.insert(item, index);
		// Only the first previously selected element is selected again, so a multi-row selection
		// shrinks to one row.
		lShownFields.setSelection(new StructuredSelection(selectedItem));
	}

	// IAppViewCustomizer methods
	public final void setMenuDepth(final int menudepth) {
		// Each customizer setter only forwards its option to the available-fields button.
		bAvailableFields.setMenuDepth(menudepth);
	}

	public final void setRequired(final boolean bRequired) {
		bAvailableFields.setRequired(bRequired);
	}

	public final void setOnlyModifyable(final boolean bOnlyModifyable) {
		bAvailableFields.setOnlyModifyable(bOnlyModifyable);
	}

	public final void setAbstractAllowed(final boolean bAbstractAllowed) {
		bAvailableFields.setAbstractAllowed(bAbstractAllowed);
	}

	public final void setShow64KField(final boolean bShow64KField) {
		bAvailableFields.setShow64KField(bShow64KField);
	}

	public final void setComputedFieldsAllowed(
			final boolean bComputedFieldsAllowed) {
		bAvailableFields.setComputedFieldsAllowed(bComputedFieldsAllowed);
	}

	public final void setAggregatedFieldAllowed( final boolean bAggregatedFieldAllowed ) {
		bAvailableFields.setAggregatedFieldsAllowed ( bAggregatedFieldAllowed );
	}
}
