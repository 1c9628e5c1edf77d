/*
 * Builds a dialog in which the user defines one value as a fixed constant, an attribute path
 * chosen from an entity, or a function with an optional input value and up to two parameters. The
 * result is an AppValueContainer. setValue preloads the controls from an existing container, and
 * every user change runs valueFilled. valueFilled checks that the input is complete, rebuilds the
 * container through createValue, refreshes the description and toggles OK; okPressed builds the
 * final container and getValue returns it. Function inputs and parameters are edited in a nested
 * AppValueDialog of the same class, so values can nest. A checkbox switches the attribute chooser
 * between the main entity and the related entity.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.functions.AppValueFunction;
import com.hp.ifc.rep.functions.AppValueFunctionEnum;
import com.hp.ifc.rep.functions.AppValueFunctionInfo;
import com.hp.ifc.rep.functions.AppValueFunctionParameter;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppChooseAttributeField;
import com.hp.ifc.ui.fld.AppDeltaDateTimeField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.fld.AppTreeField;
import com.hp.ifc.ui.fld.AppUpdateValueField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.wf.AppSession;

import java.util.Vector;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>This dialog collects the information used to describe an object for an appcomponent.</p>
 */
public class AppValueDialog extends AppDialog 
{
	// Limits the depth of submenus
	private static final int		MAX_MENU_DEPTH = 2;

	/**
	 * Result returned by getValue. createValue replaces it whenever valueFilled finds the input
	 * complete, and again on OK; otherwise it keeps the container passed to setValue or the last
	 * one built.
	 */
	private AppValueContainer	vcValue						= null;

	// Function data
	private AppValueFunction[]	vfi						= null;
	/**
	 * Set from the combo index by functionTypeChanged, or from the loaded function info by
	 * setValue. Reselecting the empty combo entry does not clear it.
	 */
	private AppValueFunction	selectedFunction		= null;
	/**
	 * Parameter descriptors of selectedFunction. A count of one or two decides which parameter
	 * rows setFunctionEnabled and functionTypeChanged enable.
	 */
	private AppValueFunctionParameter[]	parameters		= null;

	// The entity information of the object, this object is described with
	private AppEntityInfo		aei							= null;
	// The attribute information of the object which is described, this object is described by this dialog
	private AppAttributeInfo	ai							= null;
	// The primitive data type of the object which is described with this dialog
	public int iPrimitiveType								= -1;
	
	// Related items
	private AppEntityInfo		rei							= null;
	
	/**
	 * The three allowed flags are fixed at construction. They decide which radio buttons may be
	 * enabled, and init preselects the first allowed kind in the order fixed value, attribute,
	 * function.
	 */
	private boolean				bFunctionAllowed			= true;
	private boolean				bFixedValueAllowed			= true;
	private boolean				bAttributeAllowed			= true;

	// User input
	private AppValueContainer	vcParameter1			= null;
	/**
	 * The parameter and function value containers are filled only by nested dialogs.
	 * enableParameters and enableFunctionValue reset them to null, and valueFilled treats null
	 * behind an enabled button as incomplete input.
	 */
	private AppValueContainer	vcParameter2			= null;
	private AppValueContainer	vcFunctionValue			= null;

	// UI Elements
	private Button				rbAttribute;
	private Button				rbFixedValue;
	private Button				rbFunction;
	private Text				eDescriptionPane;
	private Button				cbRelatedItemValues;
	/**
	 * Used in related mode as the first element of the attribute path that createValue builds on
	 * OK.
	 */
	private AppOID				relatedAttributeId;
	

	// Elements for fixed value choice
	private AppUpdateValueField	uvFixedValue;

	// Elements for attribute choice
	private Label				lChooseAttribute;
	/**
	 * Holds the chosen attribute path. fillAttributeChooser gives it its entity and the list of
	 * selectable field paths.
	 */
	private AppChooseAttributeField		bChooseAttribute;

	// Elements for function choice
	private Label				lFunctions;
	private Combo				cbFunctions;
	private Label				lFunctionValue;
	private AppEditField		efFunctionValue;
	private Button				btFunctionValue;

	private Label				lParameter1;
	private AppEditField		efParameter1;
	private Button				btParameter1Value;

	private Label				lParameter2;
	private AppEditField		efParameter2;
	private Button				btParameter2Value;
	/**
	 * The instance is kept so fillFunctionList can remove and re-add this same listener while it
	 * refills the combo.
	 */
	private SelectionListener	ehFunctionTypeChanged;
	/**
	 * When true, attributes in the chooser are matched by primitive type only; when false,
	 * isAttributeValid decides.
	 */
	private final boolean		bFillFieldSelectorByType;
	/**
	 * Starts from the constructor flag and then follows the checkbox through
	 * useRelatesItemValuesNotHandler. It controls how createValue builds attribute paths and what
	 * nested dialogs receive.
	 */
	private boolean          	bRelated;
	/**
	 * Set by fillAttributeChooser. While true, setAttributeEnabled disables every attribute
	 * control whatever its arguments are.
	 */
	private boolean 			bAttributeChooserIsEmpty = false;
	private AppOID[]			filterAttribute = null;  // eg. array filtering root attribut of function tree
	/**
	 * Last OK state. createButtonsForButtonBar applies it because JFace creates the button bar
	 * after createDialogArea, so the OK button does not exist yet when init first evaluates the
	 * input.
	 */
	private boolean          	completed = false;
	/**
	 * Cleared around each programmatic change of the related-items checkbox, so
	 * useRelatesItemValues only asks for confirmation after a real user click.
	 */
	private boolean				bURIVStateChangeByUser = false;

	/**
	 * <p>Creates a new AppValueDialog. Two constellations can be used:<br>
	 * 1. That object for wich the value shall be specified, is no related object. In this case
	 * bUpdateRelatedItems must be <code>false</code> and relatedAttributeID and eiri must be <code>null</code>.
	 * 2. That object for wich the value shall be specified, is a related object. In this case the
	 * parameters bUpdateRelatedItems, relatedAttributeID, eiri and ei must be set.
	 *
	 * @param shell Shell for creating dialog
	 * @param ei The entity information of the object, this object is decribed with
	 * @param iPrimitiveType The primitive data type of the object which is described with this dialog
	 * @param ai The attribute information of the object, this object is described by this dialog
	 * @param bEnableFunction If Function option is possible
	 * @param bEnableFixedValue If Constant option is possible
	 * @param bEnableAttribute If Attribute option is possible
	 * @param dialogTitle Dialog Title
	 * @param selectedAttribute array of attributes filtering current attribute
	 * @param bFillFieldSelectorByType filter selector combo for attribute choice (additional to selectedAttribute) by primitiveType if true
	 * @param bUpdateRelatedItems If related Items shall be updated
	 * @param relatedAttributeID ID of the relatedAttribute (the attribute reffering to the related Items)
	 * @param eiri The AppEntityInfo of the related Items
	 */
	public AppValueDialog(Shell shell, AppEntityInfo ei, int iPrimitiveType, AppAttributeInfo ai,
						  boolean bEnableFunction, boolean bEnableFixedValue, boolean bEnableAttribute, String dialogTitle,
						  AppOID[] selectedAttribute, boolean bFillFieldSelectorByType, boolean bUpdateRelatedItems,
						  AppOID relatedAttributeID, AppEntityInfo eiri)
	{
		// Fields are assigned before create() below because building the controls reads them.
		super(shell);
		this.ai = ai;
		this.aei = ei;
		this.rei = eiri;
		this.iPrimitiveType = iPrimitiveType;
		
		bFunctionAllowed = bEnableFunction;
		bAttributeAllowed = bEnableAttribute;
		bFixedValueAllowed = bEnableFixedValue;
		filterAttribute = selectedAttribute;
		this.bFillFieldSelectorByType = bFillFieldSelectorByType;

		// Records the related-mode flag. The checkbox starts in this state, and it stays disabled
		// when the flag is false.
		this.bRelated = bUpdateRelatedItems;
		this.relatedAttributeId = relatedAttributeID;
		setTitle(dialogTitle);
		setHelpContextID(21);
		setResizable();
		// Shared with fillFunctionList, so it must exist before create() builds the controls and
		// calls init.
		ehFunctionTypeChanged = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				functionTypeChanged();
			}
		};
		// create() builds the shell and all controls at once. This lets callers, including the
		// nested dialogs opened here, call setValue and reach cbRelatedItemValues before open().
		create();
	}

	/**
	 * Builds the three option rows with a FormLayout inside partComposite; the function controls
	 * sit in their own group. The description pane goes below, and init runs last, once every
	 * control exists.
	 */
	protected final Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite)super.createDialogArea(parent);

		RowLayout rowLayout = new RowLayout();
		rowLayout.marginWidth = 10;
		rowLayout.marginHeight = 10;
		rowLayout.spacing = 5;
		composite.setLayout(rowLayout);

		// The related-items checkbox. Its handler may ask for confirmation and rebuilds the
		// attribute chooser from the other entity.
		cbRelatedItemValues = AppButton.createButton(composite, 281478313280295L, SWT.CHECK);
		cbRelatedItemValues.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				useRelatesItemValues();
			}
		});
		// The guard is cleared while the initial state is set, so this is not handled as a user
		// click.
		bURIVStateChangeByUser = false;
		cbRelatedItemValues.setSelection(bRelated);
		bURIVStateChangeByUser = true;
		// Without related mode there is no related entity to switch to, so the checkbox stays
		// disabled.
		if (!bRelated)
		{
			cbRelatedItemValues.setEnabled(false);
		}

		Composite partComposite = new Composite(composite, SWT.NONE);
		
		rbFixedValue = new Button(partComposite,SWT.RADIO);
		rbFixedValue.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				valueTypeChanged(e);
			}
		});
		// The editor depends on the primitive type and the attribute. Both the change listener and
		// the modify listener call valueFilled, so typing and value changes both update the OK
		// state.
		uvFixedValue = new AppUpdateValueField(partComposite, iPrimitiveType, ai);
		uvFixedValue.addChangeListener(new ChangeListener()
		{
			public void valueChanged(ChangeEvent ce)
			{
				valueFilled();
			}
		});
		uvFixedValue.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent me){
				valueFilled();
			}
		});
		uvFixedValue.setLabelText(281478670254288L);
		
		rbAttribute = new Button(partComposite, SWT.RADIO);
		rbAttribute.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				valueTypeChanged(e);
			}
		});
		lChooseAttribute = new Label(partComposite, SWT.LEFT);
		lChooseAttribute.setText(AppUIManager.getLabelProvider().getLabelText(104L));
		// The chooser receives its entity and field paths later, in fillAttributeChooser.
		bChooseAttribute = new AppChooseAttributeField(AppUIManager.getSession(), partComposite, Integer.MIN_VALUE);
		bChooseAttribute.setEnabled(bAttributeAllowed);
		bChooseAttribute.addChangeListener(new ChangeListener()
		{
			public void valueChanged(ChangeEvent e)
			{
				valueFilled();
			}
		});
		
		// The group holds all function controls; its radio button sits outside it, to the left.
		Group group = new Group(partComposite, SWT.SHADOW_ETCHED_OUT );
		
		rbFunction = new Button(partComposite, SWT.RADIO);
		rbFunction.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				valueTypeChanged(e);
			}
		});
		rbFunction.setEnabled(bFunctionAllowed);
		lFunctions = new Label(group,SWT.LEFT);
		lFunctions.setText(AppUIManager.getLabelProvider().getLabelText(281484583371089L));
		cbFunctions = new Combo(group, SWT.READ_ONLY);
		cbFunctions.setVisibleItemCount(8);
		// Changing the chosen function resets the parameter and function value rows in
		// functionTypeChanged.
		cbFunctions.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				functionTypeChanged();
			}
		});

		lFunctionValue = new Label(group, SWT.LEFT);
		lFunctionValue.setText(AppUIManager.getLabelProvider().getLabelText(474546207L));
		efFunctionValue = new AppEditField(AppUIManager.getSession(), group, Integer.MIN_VALUE);
		// The three edit fields are read-only; they are filled only from the nested dialogs opened
		// by the buttons beside them.
		efFunctionValue.setReadonly(true);
		btFunctionValue = new Button(group, SWT.PUSH);
		btFunctionValue.setImage(AppUIManager.getImageProvider().getIcon("item")); //! $NON-NLS-1$
		btFunctionValue.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				openValueDialogFunctionValue();
			}
		});

		lParameter1 = new Label(group, SWT.LEFT);
		efParameter1 = new AppEditField(AppUIManager.getSession(), group, Integer.MIN_VALUE);
		efParameter1.setReadonly(true);
		btParameter1Value = new Button(group, SWT.PUSH);
		btParameter1Value.setImage(AppUIManager.getImageProvider().getIcon("item")); //! $NON-NLS-1$
		btParameter1Value.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				openValueDialogParam1();
			}
		});
		
		lParameter2 = new Label(group, SWT.LEFT);
		// Stays empty until enableParameters puts the parameter label in.
		lParameter2.setText(""); //! $NON-NLS-1$
		efParameter2 = new AppEditField(AppUIManager.getSession(), group, Integer.MIN_VALUE);
		efParameter2.setReadonly(true);
		btParameter2Value = new Button(group, SWT.PUSH);
		btParameter2Value.setImage(AppUIManager.getImageProvider().getIcon("item")); //! $NON-NLS-1$
		btParameter2Value.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				openValueDialogParam2();
			}
		});

		// Heading of the read-only pane in which fillDescription shows the description of a
		// function value.
		Separator lDescriptionPane = new Separator(composite, 16388);
		lDescriptionPane.setText(
			AppUIManager.getLabelProvider().getLabelText(281478448481065L));
		eDescriptionPane = new Text(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		// Reads the background before setEditable(false) and sets it again afterwards, so the pane
		// keeps that colour.
		Color backColor = eDescriptionPane.getBackground();
		eDescriptionPane.setEditable(false);
		eDescriptionPane.setBackground(backColor);
		
		// layout the top radio select radio group
		FormLayout layout = new FormLayout();
		partComposite.setLayout(layout);
		int []offsets;
		FormData fd;
		
		// Offsets align the controls of one row vertically; offsets[i] belongs to the i-th control
		// passed in.
		offsets = SWTUtils.getVerticalAlignmentOffsets(rbFixedValue, uvFixedValue);
		fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.top = new FormAttachment(0, offsets[0]);
		rbFixedValue.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(rbFixedValue, 10);
		fd.top = new FormAttachment(0, offsets[1]);
		fd.right = new FormAttachment(100, 0);
		uvFixedValue.setLayoutData(fd);
		
		offsets = SWTUtils.getVerticalAlignmentOffsets(rbAttribute, lChooseAttribute, bChooseAttribute);
		fd = new FormData();
		fd.left = new FormAttachment(0,0);
		// Each row hangs below the previous row with a 5 pixel gap plus the control's alignment
		// offset.
		fd.top = new FormAttachment(uvFixedValue, 5+offsets[0]);
		rbAttribute.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(rbAttribute, 10);
		fd.top = new FormAttachment(uvFixedValue, 5+offsets[1]);
		// A fixed label width keeps the label columns of all rows lined up.
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		lChooseAttribute.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(lChooseAttribute, 2);
		fd.top = new FormAttachment(uvFixedValue, 5+offsets[2]);
		fd.right = new FormAttachment(100, 0);
		bChooseAttribute.setLayoutData(fd);
		
		fd = new FormData();
		fd.left = new FormAttachment(0,0);
		// The function radio reuses offsets[0] from the attribute row, because no offsets are
		// computed for this row.
		fd.top = new FormAttachment(bChooseAttribute, 5+offsets[0]);
		rbFunction.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(rbFunction, 5);
		fd.top = new FormAttachment(bChooseAttribute, 5);
		fd.right = new FormAttachment(100, 0);
		// The group stretches from the function radio to the right edge, so the function rows line
		// up with the chooser above.
		group.setLayoutData(fd);
		
		// Layout function selection group
		group.setLayout(layout);
		
		offsets = SWTUtils.getVerticalAlignmentOffsets(lFunctions, cbFunctions);
		fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.top = new FormAttachment(0,offsets[0]);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		lFunctions.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(lFunctions, 2);
		fd.top = new FormAttachment(0,offsets[1]);
		fd.right = new FormAttachment(100, 0);
		cbFunctions.setLayoutData(fd);
			
		offsets = SWTUtils.getVerticalAlignmentOffsets(lFunctionValue, efFunctionValue);
		fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.top = new FormAttachment(cbFunctions, 3+offsets[0]);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		lFunctionValue.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(lFunctionValue, 2);
		fd.top = new FormAttachment(cbFunctions, 3+offsets[1]);
		// The edit field stops 2 pixels left of its button, so the button keeps a fixed size at
		// the right edge.
		fd.right = new FormAttachment(btFunctionValue, -2);
		efFunctionValue.setLayoutData(fd);
		fd = new FormData();
		// The button is a square whose side is the edit field's preferred height plus one.
		Point pt = efFunctionValue.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		fd.width = pt.y+1;
		fd.height = pt.y +1;
		fd.top = new FormAttachment(cbFunctions, 3+offsets[1]);
		fd.right = new FormAttachment(100, 0);
		btFunctionValue.setLayoutData(fd);
		
		offsets = SWTUtils.getVerticalAlignmentOffsets(lParameter1, efParameter1);
		fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.top = new FormAttachment(efFunctionValue, 3+offsets[0]);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		lParameter1.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(lParameter1, 2);
		fd.top = new FormAttachment(efFunctionValue, 3+offsets[1]);
		fd.right = new FormAttachment(btParameter1Value, -2);
		efParameter1.setLayoutData(fd);
		fd = new FormData();
		// Height is taken from efFunctionValue again, so all three value buttons have the same
		// size.
		pt = efFunctionValue.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		fd.width = pt.y+1;
		fd.height = pt.y +1;
		fd.top = new FormAttachment(efFunctionValue, 3+offsets[1]);
		fd.right = new FormAttachment(100, 0);
		btParameter1Value.setLayoutData(fd);
		
		offsets = SWTUtils.getVerticalAlignmentOffsets(lParameter2, efParameter2);
		fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.top = new FormAttachment(efParameter1, 3+offsets[0]);
		fd.width = AppUIManager.DEFAULT_LABEL_SIZE.x;
		lParameter2.setLayoutData(fd);
		fd = new FormData();
		fd.left = new FormAttachment(lParameter2, 2);
		fd.top = new FormAttachment(efParameter1, 3+offsets[1]);
		fd.right = new FormAttachment(btParameter2Value, -2);
		efParameter2.setLayoutData(fd);
		fd = new FormData();
		pt = efFunctionValue.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		fd.width = pt.y+1;
		fd.height = pt.y +1;
		fd.top = new FormAttachment(efParameter1, 3+offsets[1]);
		fd.right = new FormAttachment(100, 0);
		btParameter2Value.setLayoutData(fd);
		
		eDescriptionPane.setLayoutData(new RowData(true));

		// init enables and disables controls, so it must run after all of them are created.
		init();

		return composite;
	}

	/**
	 * Applies the stored OK state once the button exists.
	 */
	protected final void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setEnabled(completed);
	}

	private void setTitle(String title)
	{
		// The dialog title comes from a label text with the caller's title as its argument.
		setText(AppUIManager.getLabelProvider().getLabelText(281478433014084L,title));
	}
	
	/**
	 * Only the attribute chooser depends on the related-items state, so only it is refilled.
	 */
	private void reinit(){
		fillAttributeChooser();
	}

	/**
	 * Stores the state even when the button does not exist yet; createButtonsForButtonBar applies
	 * it later.
	 */
	private void enableOKButton(boolean enabled){
		completed = enabled;
		Button bOK = getButton(IDialogConstants.OK_ID);
		if (bOK!=null) bOK.setEnabled(enabled);
	}
	
	/**
	 * Selects the first allowed option kind and disables the inputs of the others, while their
	 * radios stay enabled as far as the flags allow. When no kind is allowed, no radio is
	 * selected.
	 */
	private void init()
	{
		if (bFixedValueAllowed)
		{
			rbFixedValue.setSelection(true);
			setAttributeEnabled(false,bAttributeAllowed);
			setFunctionEnabled(false,bFunctionAllowed);
		}
		else if (bAttributeAllowed)
		{
			rbAttribute.setSelection(true);
			setFixedValueEnabled(false,bFixedValueAllowed);
			setFunctionEnabled(false,bFunctionAllowed);
		}
		else if (bFunctionAllowed)
		{
			rbFunction.setSelection(true);
			setAttributeEnabled(false,bAttributeAllowed);
			setFixedValueEnabled(false,bFixedValueAllowed);
		}
		
		// Filling the chooser can disable the attribute option when no attribute matches. The
		// function combo starts on its empty entry, so the parameter and value rows start cleared
		// and disabled.
		fillAttributeChooser();
		fillFunctionList();
		
		enableParameters(false,null,false,null);
		enableFunctionValue(false);
	}

	/**
	 * Loads an existing container. An attribute takes precedence over a fixed value, and a fixed
	 * value over function info. valueFilled runs at the end even for null, so the OK state fits
	 * the preselected option.
	 */
	public void setValue(AppValueContainer vcValue)
	{
		this.vcValue = vcValue;
		if (vcValue != null)
		{						
			// Programmatic change under the guard, so no confirmation is asked.
			bURIVStateChangeByUser = false;
			cbRelatedItemValues.setSelection(vcValue.getUseRelatedItemValues());
			bURIVStateChangeByUser = true;
			if (vcValue.getAttribute() != null)
			{
				// Set the chooser first, because valueTypeChanged ends in valueFilled, which reads
				// the chosen attribute.
				bChooseAttribute.setAttribute(vcValue.getAttribute());
				valueTypeChanged(rbAttribute);
			}
			else if (vcValue.getObjectValue() != null)
			{
				uvFixedValue.setValue(vcValue.getObjectValue());
				valueTypeChanged(rbFixedValue);
			}
			else if (vcValue.getFunctionInfo() != null)
			{
				// init all data needed for function handling
				AppValueFunctionInfo functionInfo = vcValue.getFunctionInfo();
				selectedFunction = functionInfo.getFunction();
				// Starts at 1 to skip the empty entry and matches the function by display text. If
				// nothing matches, the combo keeps its selection. Combo.select fires no selection
				// event, so functionTypeChanged does not run and the containers loaded below are
				// not reset.
				String[] allItems = cbFunctions.getItems();
				for (int i = 1; i < allItems.length; i++) {
					String sComboFunction = allItems[i];
					String sFunction = selectedFunction.toString();
					if (sComboFunction.equals(sFunction))
						cbFunctions.select(i);
					
				}
				// Loaded before valueTypeChanged because setFunctionEnabled reads the parameter
				// count and selectedFunction.
				parameters = selectedFunction.getParameters();
				
				vcFunctionValue = functionInfo.getValue();
				vcParameter1 = functionInfo.getParameter1();
				vcParameter2 = functionInfo.getParameter2();
				
				// init displayed data
				AppSession session = AppUIManager.getSession();
				// A missing container is shown as an empty field.
				String sParameter1 = (vcParameter1 == null)? "" : vcParameter1.toString(session); //! $NON-NLS-1$
				String sParameter2 = (vcParameter2 == null)? "" : vcParameter2.toString(session); //! $NON-NLS-1$
				String sFunctionValue = (vcFunctionValue == null)? "" : vcFunctionValue.toString(session); //! $NON-NLS-1$
				
				efParameter1.setValue(sParameter1);
				efParameter2.setValue(sParameter2);
				efFunctionValue.setValue(sFunctionValue);
										
				// Switches the option last, after all function state is in place, so its
				// valueFilled call sees complete data.
				valueTypeChanged(rbFunction);
			}
		}
		valueFilled();
	}

	/**
	 * bEnabled governs the input controls and bAllowEnabling the radio button. An empty chooser
	 * overrides both and disables everything.
	 */
	public void setAttributeEnabled(boolean bEnabled, boolean bAllowEnabling)
	{
		// if no attributes are in the list of choosable attributes there must not be the opportunity to 
		// set an attribute 
		if (!bAttributeChooserIsEmpty)
		{
			rbAttribute.setEnabled(bAllowEnabling);
			lChooseAttribute.setEnabled(bEnabled);
			bChooseAttribute.setEnabled(bEnabled);
		} 
		else {
			lChooseAttribute.setEnabled(false);
			rbAttribute.setEnabled(false);
			bChooseAttribute.setEnabled(false);
		}
	}

	/**
	 * Same split as for attributes: the radio follows the allowed flag, the editor follows the
	 * selection.
	 */
	public void setFixedValueEnabled(boolean bEnabled, boolean bAllowEnabling)
	{
		rbFixedValue.setEnabled(bAllowEnabling);
		uvFixedValue.setEnabled(bEnabled);
	}

	/**
	 * Parameter rows are touched only for functions with one or two parameters, and the value row
	 * only when the function needs a value. The read-only edit fields are never enabled here. It
	 * ends with valueFilled, so every option switch re-evaluates OK.
	 */
	public void setFunctionEnabled(boolean bEnabled, boolean bAllowEnabling)
	{
		rbFunction.setEnabled(bAllowEnabling);
		lFunctions.setEnabled(bEnabled);
		cbFunctions.setEnabled(bEnabled);
		if (parameters != null && parameters.length==1){
			lParameter1.setEnabled(bEnabled);
			btParameter1Value.setEnabled(bEnabled);
		}
		if (parameters != null && parameters.length==2){
			lParameter1.setEnabled(bEnabled);
			btParameter1Value.setEnabled(bEnabled);
			lParameter2.setEnabled(bEnabled);
			btParameter2Value.setEnabled(bEnabled);
		}
		if (selectedFunction != null) {
			if(selectedFunction.valueNeeded()) {
				lFunctionValue.setEnabled(bEnabled);
				btFunctionValue.setEnabled(bEnabled);
			}
		}
		
		// Updates the OK button state
		valueFilled();
	}

	/**
	 * Refills the combo without firing functionTypeChanged through the shared listener. Index 0 is
	 * an empty entry, so combo index i stands for vfi[i-1].
	 */
	private void fillFunctionList()
	{
		// Removes the listener for updating the function values if different functions are selected
		cbFunctions.removeSelectionListener(ehFunctionTypeChanged);

		// Fills the function selector with an empty entry and the valid functions for this type
		// a special case are number types when functions for integer and float are summarised
		if (isNumberFunction())
			vfi = AppValueFunctionEnum.getValueFunctions(8);
		else
			vfi = AppValueFunctionEnum.getValueFunctions(iPrimitiveType);
		cbFunctions.removeAll();
		// The leading empty entry means "no function". Example: combo index 3 selects vfi[2].
		cbFunctions.add(""); //! $NON-NLS-1$
		for (int i = 0; i < vfi.length; i++)
		{
			cbFunctions.add(vfi[i].toString());
			// Data keys use the 0-based vfi index, not the combo index: combo item 1 is stored
			// under key "0".
			cbFunctions.setData(Integer.toString(i), vfi[i]);
		}
		
		// Sets empty selection
		cbFunctions.select(0);

		// Adds the listener again
		cbFunctions.addSelectionListener(ehFunctionTypeChanged);
	}

	/**
	 * True only for primitive types 0 and 8.
	 */
	private boolean isNumberFunction(){
		if (iPrimitiveType == 0 || iPrimitiveType == 8) return true;
		else return false;
	}
	
	private void valueTypeChanged(SelectionEvent e)
	{
		// Only attached to the three radio buttons, so the source is always one of them.
		Button button = (Button)e.getSource();
		valueTypeChanged(button);
	}

	/**
	 * Makes the given radio the only one selected, then updates each option group. The inputs
	 * follow the radio selection and the radios follow the allowed flags.
	 */
	private void valueTypeChanged(Button button)
	{
		setRadioButtonStatus(button);
		setAttributeEnabled(rbAttribute.getSelection(),bAttributeAllowed);
		setFixedValueEnabled(rbFixedValue.getSelection(),bFixedValueAllowed);
		setFunctionEnabled(rbFunction.getSelection(),bFunctionAllowed);
	}

	/**
	 * Sets all three explicitly, because setSelection in code, as in setValue, does not deselect
	 * sibling radios the way a user click does.
	 */
	private void setRadioButtonStatus(Button button)
	{
		rbAttribute.setSelection(button == rbAttribute);
		rbFixedValue.setSelection(button == rbFixedValue);
		rbFunction.setSelection(button == rbFunction);
	}

	/**
	 * Always clears both parameter containers and fields, so switching functions discards
	 * parameter input made earlier. A null label is shown as empty text.
	 */
	private void enableParameters(boolean bEnableParam1, String textParam1, boolean bEnableParam2, String textParam2)
	{
		String text1 = (textParam1 == null)? "" : textParam1; //! $NON-NLS-1$
		String text2 = (textParam2 == null)? "" : textParam2; //! $NON-NLS-1$
		vcParameter1 = null;
		vcParameter2 = null;

		lParameter1.setEnabled(bEnableParam1);
		lParameter1.setText(text1);
		efParameter1.setValue(null);
		btParameter1Value.setEnabled(bEnableParam1);

		lParameter2.setEnabled(bEnableParam2);
		lParameter2.setText(text2);
		efParameter2.setValue(null);
		btParameter2Value.setEnabled(bEnableParam2);
	}

	/**
	 * Clears the function value container and field, so a new function never keeps the old input
	 * value.
	 */
	private void enableFunctionValue(boolean enable)
	{
		vcFunctionValue = null;
		lFunctionValue.setEnabled(enable);
		btFunctionValue.setEnabled(enable);
		efFunctionValue.setValue(null);
	}
	
	private void functionTypeChanged()
	{		
		// An index of 0 (the empty entry) or -1 (nothing selected) clears both the value row and
		// the parameter rows.
		if (cbFunctions.getSelectionIndex() <= 0){
			enableFunctionValue(false);
			enableParameters(false,null,false,null);			
		} else if (vfi != null && cbFunctions.getSelectionIndex() > 0) {
			// Example: combo index 2 selects vfi[1]. The function value row is enabled only if the
			// function needs a value.
			selectedFunction = vfi[cbFunctions.getSelectionIndex()-1];
			parameters = selectedFunction.getParameters();
			enableFunctionValue(selectedFunction.valueNeeded());
			int parameterCount = 0;
			if (parameters != null)
				parameterCount = parameters.length;
			// Zero, one or two parameters enable that many rows; a count above two matches no case
			// and leaves the rows as they are.
			switch(parameterCount){
			case 0:
				enableParameters(false,null,false,null);
				break;
			case 1:
				enableParameters(true,parameters[0].getLabelText(),false,null);
				break;
			case 2:
				enableParameters(true,parameters[0].getLabelText(),true,parameters[1].getLabelText());
				break;
			}
		}
		// Clears the old description; valueFilled writes a new one if the input is complete.
		eDescriptionPane.setText(""); //! $NON-NLS-1$
		valueFilled();
	}

	/**
	 * A user click while a function is selected needs confirmation. On result 3 the combo goes
	 * back to its empty entry and the change is applied. On any other result the checkbox is
	 * reverted under the guard, so the revert is not handled as a user click.
	 */
	private void useRelatesItemValues() {
		if (bURIVStateChangeByUser && (cbFunctions.getSelectionIndex() > 0)) {
			if (3 == AppMessageBox.showConfirm(281478313280295L, 281485928235092L, new Object[0])) {
				cbFunctions.select(0);
				useRelatesItemValuesNotHandler();
			}
			else {
				bURIVStateChangeByUser = false;
				cbRelatedItemValues.setSelection(!cbRelatedItemValues.getSelection());
				bURIVStateChangeByUser = true;
			}
			}
		else 
			useRelatesItemValuesNotHandler();
			
	}
	
	/**
	 * Copies the checkbox state into the current container and into bRelated. It then rebuilds the
	 * chooser from the other entity, which also clears the chosen attribute.
	 */
	private void useRelatesItemValuesNotHandler() {
		if (vcValue !=null) vcValue.setUseRelatedItemValues(cbRelatedItemValues.getSelection());
		bRelated = cbRelatedItemValues.getSelection();
		reinit();
	}
	
	/**
	 * May be null if the user never completed an input; a fresh container replaces the one passed
	 * to setValue once input is complete.
	 */
	public AppValueContainer getValue()
	{
		return vcValue;
	}
	
	protected void okPressed(){
		// Builds in closing mode, so in related mode the related attribute prefix is added before
		// the dialog closes.
		createValue(true);
		super.okPressed();
	}
	
	
	/**
	 * Preview mode, used by fillDescription while the dialog is open.
	 */
	private void createValue()
	{
	  createValue(false);
	}
	
	private void createValue(boolean closeWindow)
	{
		if (rbAttribute.getSelection())
		{
			AppOID[] attribute = bChooseAttribute.getAttribute();
			if (bRelated && relatedAttributeId != null) {
				// atb = [related attribute][filter attributes without the related attribute][selected attribute]
				if (closeWindow) {
					// Example: filterAttribute [f0,f1,f2] and chosen attribute [a,b] give a length
					// of 1+2+2=5 and the path [rel,f0,f1,a,b]. Only the first
					// filterAttribute.length-1 filter entries are copied.
					AppOID[] atb = new AppOID[1 + (filterAttribute.length-1) +  attribute.length];
					atb[0] = relatedAttributeId;
					System.arraycopy(filterAttribute, 0, atb, 1, filterAttribute.length-1);
					System.arraycopy(attribute, 0, atb, 1 + filterAttribute.length-1, attribute.length);
					vcValue = new AppValueContainer(atb, ai.getID());
				}
				else {
					// Reverses the closing-mode prefix when a loaded path starts with the related
					// attribute. The prefix length 1+(n-1) equals the filter length n, so
					// [rel,f0,f1,a,b] with n=3 becomes [a,b] and is written back to the chooser.
					if (attribute[0].equals(relatedAttributeId)) {
						AppOID[] atb = new AppOID[attribute.length - filterAttribute.length];
						System.arraycopy(attribute, filterAttribute.length, atb, 0, atb.length);
						vcValue = new AppValueContainer(atb, ai.getID());
						bChooseAttribute.setAttribute(atb);
					}
					else
						vcValue = new AppValueContainer(attribute, ai.getID());
				}

			} else
				vcValue = new AppValueContainer(attribute, ai.getID());
		}
		else if (rbFixedValue.getSelection())
		{
			Object fixedValue = uvFixedValue.getValue();			
			// A fixed value keeps the dialog's primitive type with it.
			vcValue = new AppValueContainer(fixedValue, ai.getID(), iPrimitiveType);
		}
		else if (rbFunction.getSelection())
		{
			// This local vfi hides the field of the same name. It combines the current function
			// with the containers returned by the nested dialogs.
			AppValueFunctionInfo vfi = new AppValueFunctionInfo(vcFunctionValue, selectedFunction, vcParameter1, vcParameter2);
			vcValue = new AppValueContainer(vfi, ai.getID());
		} 
		vcValue.setUseRelatedItemValues(cbRelatedItemValues.getSelection());
		// Building a value marks the input complete and enables OK.
		if (vcValue!=null) enableOKButton(true);
	}

	private void valueFilled() {
		// Stays true unless the selected option's check finds missing input. The final
		// enableOKButton call below decides the OK state.
		boolean bDefined = true;

		// check whether the value is completely defined
		if (rbAttribute.getSelection()) {		
			if (bChooseAttribute.getAttribute() != null) {
				enableOKButton(true);
			}
			else
				bDefined = false;
		}
		else if (rbFixedValue.getSelection()) {
			// if the user has typed a number below 1 in a number field, set the value to 1. If the user has clicked on the
			// spinner buttons all is ok, therefore don't inactivate the ok button. If the user has tyred a text, don't do
			// something. The ok button will be inactivated.
			if (uvFixedValue.getDataField() instanceof AppNumberField && ai.getPrimitiveType() == 2) {
				// For primitive type 2 in a number field, the value is an Integer. Example: a
				// typed 0 or -5 is replaced by 1.
				Object oValue = uvFixedValue.getValue();
				if (oValue != null) {
					int iValue = ((Integer) oValue).intValue();
					if (iValue < 1)
						uvFixedValue.setValue(new Integer(1));
				}
			}
			String sText = ""; //! $NON-NLS-1$
			// For plain Text editors, other than the three excluded field kinds, completeness
			// means non-blank text: "  " counts as empty. Every other editor is complete when it
			// returns a non-null value.
			IAppDataField dataField = uvFixedValue.getDataField();
			Object dataFieldDelegate = uvFixedValue.getDelegate();
			if (dataFieldDelegate instanceof Text && !(dataField instanceof AppDeltaDateTimeField)
					&& !(dataField instanceof AppTreeField)
					&& !(dataField instanceof AppEditField)) {				
				sText = ((Text) dataFieldDelegate).getText();
				if (sText != null && !sText.trim().equals("")) { //! $NON-NLS-1$
					enableOKButton(true);
				} else
					bDefined = false;
			} else if (uvFixedValue.getValue() != null) {
				enableOKButton(true);
			} else
				bDefined = false;
		} else if (rbFunction.getSelection()) {
			// A function is complete when one is chosen and every enabled value button has a
			// container behind it. Example: a one-parameter function with no first parameter stays
			// incomplete.
			if (cbFunctions.getSelectionIndex() > 0) {
				if (vcParameter1 == null && btParameter1Value.getEnabled())
					bDefined = false;
				if (vcParameter2 == null && btParameter2Value.getEnabled())
					bDefined = false;
				if (vcFunctionValue == null && btFunctionValue.getEnabled())
					bDefined = false;
			} else
				bDefined = false;
		}

		if (bDefined) { // create value and refresh description text
			// Complete input is turned into a container right away, so the description and
			// getValue reflect it.
			fillDescription();
		}
		// Overrides any enableOKButton(true) made earlier in the checks.
		enableOKButton(bDefined);
		
	}

	private void fillDescription()
	{
		// Only function values produce a description text; for other kinds the pane keeps its
		// current text.
		createValue();
		if (vcValue != null && vcValue.getFunctionInfo() != null)
			eDescriptionPane.setText(vcValue.getFunctionInfo().getDescriptionText(true, 0, AppUIManager.getSession()));
	}

	private void openValueDialogParam1()
	{
		// Title has the form "function (parameter label)".
		String sTitle = selectedFunction.toString() +" ("+ lParameter1.getText() +")"; //! $NON-NLS-1$ //! $NON-NLS-2$
		AppValueDialog dialog = null;
		// The nested dialog uses the parameter's data type, always allows a fixed value, and
		// allows functions and attributes as the parameter says. In related mode it gets the
		// filter path, the related attribute and the related entity, and it always filters the
		// chooser by type.
		if (bRelated)
			dialog = new AppValueDialog(getShell(), aei, parameters[0].getDataType(), ai, parameters[0].functionAllowed(), true, parameters[0].attributeAllowed(), sTitle, filterAttribute, true, bRelated, relatedAttributeId, rei);
		else dialog = new AppValueDialog(getShell(), aei, parameters[0].getDataType(), ai, parameters[0].functionAllowed(), true, parameters[0].attributeAllowed(), sTitle, null, true, bRelated, null, null);
		// Preloads the parameter chosen earlier, if any.
		dialog.setValue(vcParameter1);
		// The nested dialog cannot change the related-items state; it follows this dialog's state.
		dialog.cbRelatedItemValues.setEnabled(false);
		// Only OK replaces the parameter; on cancel the previous container is kept and shown again
		// below.
		if (dialog.open() == Window.OK)
			vcParameter1 = dialog.getValue();
		if (vcParameter1 != null)
		{
			efParameter1.setValue(vcParameter1.toString(AppUIManager.getSession()));
			valueFilled();
		}
	}

	private void openValueDialogParam2()
	{
		// Same as for the first parameter, using the second descriptor.
		String sTitle = selectedFunction.toString() +" ("+ lParameter2.getText() +")"; //! $NON-NLS-1$ //! $NON-NLS-2$
		AppValueDialog dialog = null;
		if (bRelated)
			dialog = new AppValueDialog(getShell(), aei, parameters[1].getDataType(), ai, parameters[1].functionAllowed(), true, parameters[1].attributeAllowed(), sTitle, filterAttribute, true, bRelated, relatedAttributeId, rei);
		else dialog = new AppValueDialog(getShell(), aei, parameters[1].getDataType(), ai, parameters[1].functionAllowed(), true, parameters[1].attributeAllowed(), sTitle, null, true, bRelated, null, null);
		// Preloads the second parameter chosen earlier, if any.
		dialog.setValue(vcParameter2);
		// Keeps the nested dialog on this dialog's related-items state.
		dialog.cbRelatedItemValues.setEnabled(false);
		// Only OK replaces the second parameter.
		if (dialog.open() == Window.OK)
			vcParameter2 = dialog.getValue();
		if (vcParameter2 != null)
		{
			efParameter2.setValue(vcParameter2.toString(AppUIManager.getSession()));
			valueFilled();
		}
	}

	/**
	 * The function's input value may be of any kind, and its type is the function's originating
	 * data type.
	 */
	private void openValueDialogFunctionValue()
	{
		AppValueDialog dialog = null;
		if (bRelated)
			dialog = new AppValueDialog(getShell(), aei, selectedFunction.iOriginatingDateType, ai, true, true, true, selectedFunction.toString(),
									filterAttribute, true, bRelated, relatedAttributeId, rei);
		else dialog = new AppValueDialog(getShell(), aei, selectedFunction.iOriginatingDateType, ai, true, true, true, selectedFunction.toString(), null, true, bRelated, null, null);
		// Preloads the function value chosen earlier, if any.
		dialog.setValue(vcFunctionValue);
		dialog.cbRelatedItemValues.setEnabled(false);
		// Only OK replaces the function value; on cancel the previous one stays.
		if (dialog.open() == Window.OK)
			vcFunctionValue = dialog.getValue();
		if (vcFunctionValue != null){
			efFunctionValue.setValue(vcFunctionValue.toString(AppUIManager.getSession()));
			valueFilled();
		}		
	}
	
	/**
	 * Clears the chosen attribute and lists attributes of the related entity or the main entity,
	 * whichever the checkbox selects. An empty or null list disables the attribute option and
	 * moves the selection to the fixed value radio.
	 */
	private void fillAttributeChooser(){
		// A path from the other entity would not fit the new field list, so the selection is
		// cleared first.
		bChooseAttribute.setAttribute(null);

		AppFieldInfo[] fields = null;
		if (cbRelatedItemValues.getSelection()) {
			bChooseAttribute.setEntityInfo(rei);
			fields = getAttributesForChooser(rei, ai, filterAttribute, null, 0);
		}
		else {
			bChooseAttribute.setEntityInfo(aei);
			fields = getAttributesForChooser(aei, ai, filterAttribute, null, 0);
		}
		if (fields == null || fields.length<1) {
			bAttributeChooserIsEmpty = true;
			setAttributeEnabled(false,false);
			if (rbAttribute.getSelection()) rbFixedValue.setSelection(true);
		}
		else bAttributeChooserIsEmpty = false;
		bChooseAttribute.setFieldInfo(fields);		
	}
	
	
	/**
	 * Recursively collects field paths. Callers start at level 0 with a null prefix, and each
	 * entry's path is the prefix plus the attribute id. Null entity or attribute info yields null,
	 * and an entity without matching attributes yields an empty array.
	 */
	private AppFieldInfo[] getAttributesForChooser(AppEntityInfo ei, AppAttributeInfo currentAttribute, AppOID[] currentAttributeIds, AppOID[] attribute, int level)
	{		
		if (ei != null && currentAttribute != null)
		{
			Vector<AppFieldInfo> fields = new Vector<AppFieldInfo>();
			AppAttributeInfo[] attributes = ei.getAttributes();
			// Sorting first puts the fields of each level in sorted order, and nested fields
			// follow their reference attribute.
			AppArrays.sort( (IAppComparable[]) attributes );
			for (int i = 0; i < attributes.length; i++){				
				AppAttributeInfo attr = attributes[i];
				// Without a prefix the path has one element; otherwise the prefix is copied and
				// this attribute's id appended, e.g. [r1] plus x gives [r1,x].
				AppOID[] attributeID = new AppOID[]{attr.getID()};
				if (attribute != null){					
					attributeID = new AppOID[attribute.length + 1];
					for (int j = 0; j < attribute.length; j++){
						attributeID[j] = attribute[j];
					}				
					attributeID[attribute.length] = attr.getID();					
				}
				
				if (bFillFieldSelectorByType){
					// Primitive type 10 accepts every attribute type, and 8 also accepts type 0.
					// Dependent attributes are never listed.
					boolean bSameType = iPrimitiveType == 10 ||
										attributes[i].getPrimitiveType() == iPrimitiveType;
					if (iPrimitiveType == 8 &&
						attributes[i].getPrimitiveType() == 0)							
						bSameType = true;
					if (bSameType && !attr.isDependent())					
						fields.addElement(new AppFieldInfo(attributeID));
				} else {
					if (isAttributeValid(currentAttribute, attr) && !attr.isDependent()){						
						fields.addElement(new AppFieldInfo(attributeID));
					}
				}
				// follow references into the referenced entity up to the maximum depth
				if (attr.getSystemType() == 372965377L && level < MAX_MENU_DEPTH){					
					AppFieldInfo[] fieldInfos = getAttributesForChooser(attr.getEntityToInfo(), currentAttribute, currentAttributeIds, attributeID, level+1);
					for (int j = 0; fieldInfos != null && j < fieldInfos.length; j++) {
						fields.addElement(fieldInfos[j]);
					}
				}
			}
			// Copies the collected fields into an array of exactly their count.
			AppFieldInfo[] fieldsArray = new AppFieldInfo[fields.size()];
			fields.copyInto(fieldsArray);
			return fieldsArray;
		}
		return null;
	}
	
	/**
	 * Because && binds tighter than ||, bSameType is true for primitive type 10, or when the types
	 * match (or 8 meets 0) and the Java types match and the class names match or the current type
	 * is 2, 1 or 3.
	 */
	private boolean isAttributeValid(AppAttributeInfo currentAttribute, AppAttributeInfo ai)
	{
		boolean bSameType = iPrimitiveType == 10 ||
							(currentAttribute.getPrimitiveType() == ai.getPrimitiveType() 
							|| (iPrimitiveType == 8 &&
				   		ai.getPrimitiveType() == 0))
				   			&&
				   			currentAttribute.getJavaType() == ai.getJavaType() &&
				   			(currentAttribute.getTypeClassName()== ai.getTypeClassName() || 
				   			 currentAttribute.getPrimitiveType() == 2 ||
				 			 currentAttribute.getPrimitiveType() == 1 ||
				 			 currentAttribute.getPrimitiveType() == 3
							 );
		if (currentAttribute != null)
		{
			// Attributes of primitive types 3, 1, 2 and 0 are valid when bSameType holds.
			if ((currentAttribute.getPrimitiveType() == 3 || currentAttribute.getPrimitiveType() == 1
					|| currentAttribute.getPrimitiveType() == 2 || currentAttribute.getPrimitiveType() == 0) && bSameType)
			{
				return true;
			}
			// if the current attribute has a reference then the current attribute is possible for a chooser
			// of a other attribute with the same entity type
			else if (currentAttribute.getSystemType() == 372965377L &&
					 ai.getSystemType() == 372965377L &&
					 currentAttribute.getEntityToInfo() != null &&
					 ai.getEntityToInfo() != null &&
					 currentAttribute.getEntityToInfo().getID().equals(ai.getEntityToInfo().getID()))
			{
				return true;
			}
		}
		// Every other combination, including a null current attribute, is rejected.
		return false;
	}
}
