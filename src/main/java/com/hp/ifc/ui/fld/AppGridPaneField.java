/*
 * Builds an SWT field that shows and edits an entity set through a table view, a toolbar of action
 * buttons and an optional read-only preview pane. createField assembles the widgets. setValue
 * binds an IAppEntitySet, registers this field as its listener, sets up ordering and the default
 * view, and loads the grid. Grid selection changes, entity-set events and value changes all lead
 * to enableButtons, which works out each button's enabled state from the set's home, the role info
 * and the selected row's properties. They also lead to updatePreview, which writes the selected
 * row's quick-view attributes as text. setButtonVisible records which buttons are shown and chains
 * the visible ones left to right at a shared width.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IViewListener;
import com.hp.ifc.ui.ViewEvent;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppProperties;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * The widget fields are null until createField runs. The bXxxVisible flags near the end of the
 * class hold the visibility last passed to setButtonVisible.
 */
public class
AppGridPaneField extends AppAbstractEntitySetRefField implements IExpandable
{
    protected Separator separator;

    protected AppTableView grid;

    protected Composite buttonPanel;

    protected Button bNew;

    protected Button bRelate;

    protected Button bModify;

    protected Button bRemove;

    protected Button bUnrelate;

    protected Button bUp;

    protected Button bDown;

    protected Button cbPreview;
    protected Composite gbPreview;
    protected Text ePreviewText;
    /**
     * Number of text lines the preview box is sized for. initialize sets it to 4, and createField
     * reads it for both the pane height and the text control height.
     */
    protected int ePreviewTextLineNumber;
    /**
     * Height of one caption line plus the preview lines, computed in createField from
     * ePreviewTextLineNumber.
     */
    protected int gbPreviewHeight;

    /**
     * The set bound by the last setValue. It is kept apart from getValue so the listener can be
     * removed from the previous set when a new value arrives, and again in clean.
     */
    protected IAppEntitySet oEntitySet;

    /**
     * Attribute selection rendered in the preview. It is filled lazily from the entity info's
     * quick-view selection, and once non-null no code in this class replaces it.
     */
    protected AppAttributeSelection asPreview;

    /**
     * When true, setValue applies a clone of the data view manager's default view for the set's
     * entity type to the grid.
     */
    protected boolean useDefaultView = true;

    public AppGridPaneField(AppSession session, Composite parent, int style)
    {
        super(session, parent, style | 0x80000000);
        setDelegate(grid);
    }

    public AppTableView getTableView()
    {
        return grid;
    }

    /**
     * This method can be overriden if you require an extended form of AppTableView
     * @return the table view shown by this field
     */
    public AppTableView createTableView(Composite parent)
    {
        return new AppTableView(parent);
    }

    /**
     * Adds, in RowLayout order, a separator, the grid, the button panel and the preview pane to a
     * new composite kept in fieldContainer. The grid, not the container, is returned.
     */
    @Override
	protected Control createField(Composite composite)
    {
        // Container to be returned
        Composite parent = new Composite(composite, SWT.NONE);
        fieldContainer = parent;
        parent.setLayout(new RowLayout());

        // separator
        separator = new Separator(parent, SWT.LEFT | SWT.SHADOW_IN);
        separator.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_BACKGROUND));

        // Grid
        grid = createTableView(parent);
        grid.addViewListener(new IViewListener() {
            public void notifyViewEvent(ViewEvent e)
            {
                viewChanged();
            }
        });

        // Grid toolbar
        buttonPanel = new Composite(parent, SWT.NONE);
        bNew = new Button(buttonPanel, SWT.PUSH);
        bNew.setText(AppUIManager.getCaptionText(1000036L, false));
        bNew.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e)
            {
                onAddRow();
            }
        });
        setWhatsThisHelpID(bNew, 281478271074305L);

        bModify = new Button(buttonPanel, SWT.PUSH);
        bModify.setText(AppUIManager.getCaptionText(2245L, false));
        bModify.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e)
            {
                onModifyRow();
            }
        });
        setWhatsThisHelpID(bModify, 281478271074306L);

        bRelate = new Button(buttonPanel, SWT.PUSH);
        bRelate.setText(AppUIManager.getCaptionText(
            985726977L, false));
        bRelate.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e)
            {
                onRelateRow();
            }
        });
        setWhatsThisHelpID(bRelate, 281478271074308L);

        bUnrelate = new Button(buttonPanel, SWT.PUSH);
        bUnrelate.setText(AppUIManager.getCaptionText(
            985726979L, false));
        bUnrelate.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e)
            {
                onUnrelateRow();
            }
        });
        setWhatsThisHelpID(bUnrelate, 281478271074309L);
        
        bRemove = new Button(buttonPanel, SWT.PUSH);
        bRemove.setText(AppUIManager.getCaptionText(1000037L, false));
        bRemove.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e)
            {
                removeRow();
            }
        });
        setWhatsThisHelpID(bRemove, 281478271074307L);

        bUp = new Button(buttonPanel, SWT.PUSH);
        bUp.setText(AppUIManager.getCaptionText(633318789283932L, false));
        bUp.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e)
            {
                moveUp();
            }
        });

        bDown = new Button(buttonPanel, SWT.PUSH);
        bDown.setText(AppUIManager.getCaptionText(633318789283935L, false));
        bDown.addSelectionListener(new SelectionAdapter() {
        @Override
		public void widgetSelected(SelectionEvent e)
        {
            moveDown();
        }
        });

        // Enter and Delete are turned off in the grid itself. The key listener below sends them to
        // keyDown, which routes them through this field's own modify and remove handling.
        grid.setOpenOnKeyEnter(false);
        grid.setOnlyTransferChangesWhenSave(true);
        grid.addItemSelectionListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event)
            {
                rowColChange();
            }
        });
        grid.setDeleteOnKeyDelete(false);
        grid.setIgnoreFilter(true);
        grid.addKeyListener(new KeyAdapter() { 
        	@Override
            public void keyPressed(KeyEvent e) { keyDown(e);}
        });

        // The preview toggle lives in the button panel but is pinned to the panel's top-right
        // corner instead of being chained with the action buttons.
        cbPreview = new Button(buttonPanel, SWT.TOGGLE);
        cbPreview.setText(AppUIManager.getCaptionText(281478225068039L, false));

        gbPreview = new Composite(parent, SWT.LEFT);
        Separator label = new Separator(gbPreview, SWT.LEFT | SWT.SHADOW_IN);
        label.setText(AppUIManager.getCaptionText(
            281480569290753L, false));

        ePreviewText = new Text(gbPreview, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        ePreviewText.setEditable(false);

        cbPreview.addSelectionListener(new SelectionAdapter() {
        	@Override
            public void widgetSelected(SelectionEvent e) { previewCheckedChanged(); }
          });

        separator.setLayoutData(new RowData());
        grid.setLayoutData(new RowData(true));
        gbPreviewHeight = SWTUtils.getHeightByLines(gbPreview, 1 + ePreviewTextLineNumber);
        gbPreview.setLayoutData(new RowData());
    
        buttonPanel.setLayout(new FormLayout());
        // Every action button starts with the width of the widest of all seven. Only the width is
        // set here; the left attachments come from setButtonVisible, which postInitialize calls.
        int width = SWTUtils.getMaximumWidth(
        		new Control[] { bNew, bRelate, bModify, bRemove, bUnrelate, bUp, bDown });
          for (Control button : new Control[] { bNew, bRelate, bModify, bRemove, bUnrelate, bUp, bDown })
          {
            FormData fd = new FormData();
            fd.width = width;
            button.setLayoutData(fd);
          }
          FormData data = new FormData();
          data.top = new FormAttachment(0, 0);
          data.right = new FormAttachment(100, 0);
          cbPreview.setLayoutData(data);

          gbPreview.setLayout(new FormLayout());
          data = new FormData();
          data.top = new FormAttachment(0, 0);
          data.left = new FormAttachment(0, 0);
          data.right = new FormAttachment(100, 0);
          label.setLayoutData(data);
          data = new FormData();
          // The preview text is attached 1 pixel below the caption separator and spans the pane's
          // full width.
          data.top = new FormAttachment(label, 1);
          data.left = new FormAttachment(0, 0);
          data.right = new FormAttachment(100, 0);
          data.height = SWTUtils.getHeightByLines(ePreviewText, ePreviewTextLineNumber);
          ePreviewText.setLayoutData(data);

        return grid;
    }

    /**
     *  Set if the separator should be displayed above the field
     */
    public final void setShowSeparator(boolean flag)
    {
        // Comparing first means layout only reruns on a real change. Setting RowData.exclude as
        // well as hiding stops the hidden separator from keeping its space.
        if (separator.getVisible() != flag)
        {
            separator.setVisible(flag);
            RowData rd = (RowData)separator.getLayoutData();
            rd.exclude = !flag;
            getDelegate().getParent().layout();
        }
    }

    public Composite getButtonPanel()
    {
        return buttonPanel;
    }

  protected void onSetAttributeInfo()
    {
        super.onSetAttributeInfo();
        // For this system type, when the attribute is not an aggregation, New and Remove are
        // hidden. The other five buttons keep their last recorded visibility.
        if (getAttributeInfo() != null && getAttributeInfo().getSystemType() == 372965378L && !getAttributeInfo().isAggregation())
        {
      setButtonVisible(false,bRelateVisible,bModifyVisible,false,bUnrelateVisible,bUpVisible,bDownVisible);
        }
    }

  /**
   * Delete calls onRemoveRow only while the Remove button is enabled, so it follows the same
   * permission checks. Enter calls onModifyRow directly.
   */
  protected void keyDown(KeyEvent e)
  {
    int key = e.keyCode;
    switch (key)
    {
    case SWT.DEL:
      if (bRemove.getEnabled())
      {
        onRemoveRow();
      }
      break;
    case SWT.CR:
      onModifyRow();
      break;
    }
  }

  public final void entitySetEvent(IAppEntitySet source, int eventReason, Object arg)
  {
      // The superclass handles the event first, and reasons 1, 2 and 4 also fire a value change.
      // Button states are refreshed for every reason through Display.syncExec, which runs the
      // refresh on the UI thread and blocks the caller until it finishes.
      super.entitySetEvent(source, eventReason, arg);
        switch (eventReason)
        {
        case 1:
        case 2:
        case 4:
            fireValueChanged();
            break;
        }
        getDisplay().syncExec(new Runnable()
        {
            public void run()
            {
                enableButtons();
            }
        });
  }

    /**
     * Only the toggle is shown or hidden here. The pane itself follows the toggle's selection in
     * previewCheckedChanged, and getPreferedHeight counts preview lines while the toggle is
     * visible.
     */
    public final void setAllowPreview(boolean flag)
    {
        if (cbPreview.getVisible() != flag)
        {
            cbPreview.setVisible(flag);
        }
    }

    /**
     * Turning the preview off excludes the pane from the row layout so it gives back its space.
     * The text is refreshed only when the pane is turned on, because updatePreview does nothing
     * while the pane is hidden.
     */
    private final void previewCheckedChanged()
    {
    	boolean visible = cbPreview.getSelection();
    	
    	RowData rd = (RowData)gbPreview.getLayoutData();
    	rd.exclude = !visible;
    	gbPreview.setVisible(visible);
    	gbPreview.getParent().layout();
        if (visible)
        {
          updatePreview();
        }
    }

  /**
   * The button listeners call these private final methods, so subclasses change the behaviour by
   * overriding onMoveUp and onMoveDown.
   */
  private final void moveUp()
  {
    onMoveUp();
  }

    /**
     * Move item up
     * Developer can redefine this method in the sub-classes,
     * if functionality is need to be changed
     */
    protected void onMoveUp()
    {
        grid.moveUp();
    }

  private final void moveDown()
  {
    onMoveDown();
  }

     /**
     * Move item down
     * Developer can redefine this method in the sub-classes,
     * if functionality is need to be changed
     */
    protected void onMoveDown()
    {
        grid.moveDown();
    }

    protected void onUnrelateRow()
    {
    }
    private final void removeRow()
    {
        onRemoveRow();
    }

    /**
     * Removes the selected records.
     * Sub-classes can redefine this method to change how rows are removed.
     */
    protected void onRemoveRow()
    {
        grid.removeItems(2);
		layout();
    }
    
    protected void onRelateRow()
    {
    }

    protected void onModifyRow()
    {
        grid.openItems(2);
        enableButtons();
    }

    protected void onAddRow()
    {
        grid.newItem();
    }

    /**
     * Runs on every grid selection change, keeping the button states and the preview text in step
     * with the selected row.
     */
    private final void rowColChange()
    {
        enableButtons();
        updatePreview();
    }

  /**
   * Without a selected row, delete stays allowed and insert and view come from the home alone.
   * With a selected row, that row's properties and the session role info narrow them further. A
   * null value disables the five action buttons and leaves cbPreview as it was. Up and Down are
   * always handled last, by enabledUpDown.
   */
  protected void enableButtons()
  {
    
    boolean bInsertAllowed;
    boolean bRecords;
    boolean bViewAllowed;
    boolean bModifyAllowed;
    boolean bDeleteAllowed = true; // initial value for item added doesn't call properties
    IAppEntitySet es = (IAppEntitySet)getValue();
    if (es != null)
    {
      AppEntityHome home = es.getHome();
      bInsertAllowed = home.insertAllowed();
      bRecords = (es.getEntityCount() > 0);
      bViewAllowed  = home.viewAllowed();
      bModifyAllowed = !getReadonly();

      // A failure while reading properties or role info is only printed. The flags keep the values
      // reached so far, and the buttons below are still updated from them.
      try
      {
        AppOID currentId = grid.getSelectedID();
        if (currentId != null)
        {
          AppProperties prop = es.getProperties(currentId);
          bModifyAllowed = bModifyAllowed && prop.modifyAllowed();
          bDeleteAllowed = prop.deleteAllowed();
          bInsertAllowed = bInsertAllowed && AppUIManager.getSession().getRoleInfo().insertAllowed(es.getEntityInfo() , es.getParent());
          // Role-based view permission is checked only when the set has a parent; a set without a
          // parent relies on the home's viewAllowed alone.
          bViewAllowed = bViewAllowed && (es.getParent() == null || AppUIManager.getSession().getRoleInfo().viewAllowed(es.getEntityInfo() , es.getParent()));
          // Grid visibility follows the view permission, and it is only updated on this path, when
          // a row is selected.
          grid.setVisible(bViewAllowed);
        }
      }
      catch (Exception ex)
      {
        AppDebug.println("Exception at AppGridPaneField.enableButtons: " + ex);
      }

      bNew.setEnabled(bInsertAllowed && !getReadonly());
      // The Modify caption switches between two captions depending on whether modifying is
      // allowed.
      setTextModify(bModifyAllowed ? 2245L : 2244L, true);
      // Rows must exist. If modifying is allowed, the field must also be enabled; if not, viewing
      // must be allowed. For example, with rows present, bModifyAllowed false and bViewAllowed
      // true, Modify stays enabled.
      bModify.setEnabled(bRecords && (bModifyAllowed ? getEnabled() :  bViewAllowed));
      AppAttributeInfo ai = getAttributeInfo();
      boolean bRelationToParentRequired = false; 
      if(ai!= null && ai.getRelationToParent() != null )
      {
    	  // Unrelate is blocked when the entity info marks the attribute named by the relation to
    	  // parent as required.
    	  bRelationToParentRequired = getEntityInfo().isRequired(AppObjectModel.getAttributeInfo(ai.getRelationToParent()));
      }
      bUnrelate.setEnabled(bRecords && bModifyAllowed && getEnabled() && !bRelationToParentRequired);
      bRelate.setEnabled(bModifyAllowed && getEnabled());
      // Remove needs rows, a field that is not read-only, a deletable selected row (or no
      // selection) and view permission.
      bRemove.setEnabled(bRecords && !getReadonly() && bDeleteAllowed && bViewAllowed);
      cbPreview.setEnabled(bRecords && bViewAllowed);
    }
    else
    {
      bNew.setEnabled(false);
      bModify.setEnabled(false);
      bUnrelate.setEnabled(false);
      bRelate.setEnabled(false);
      bRemove.setEnabled(false);
    }

    enabledUpDown();
  }

  /**
   * While Up is visible, each of Up and Down is enabled only when the grid reports a neighbouring
   * ID in that direction. While Up is hidden, neither button's enabled state is touched unless the
   * value is null.
   */
  protected void enabledUpDown()
  {
	  IAppEntitySet es = (IAppEntitySet)getValue();
	  if (es != null)
	  {
		if (bUp.getVisible())
		{
			bUp.setEnabled( grid.getPreviousID() != null );
			bDown.setEnabled( grid.getNextID() != null );
		}
	  }

	  else
	  {
		bUp.setEnabled(false);
		bDown.setEnabled(false);
	  }
  }

  /**
   * Looks up the caption by id and copies it into the tooltip; the other setText methods below
   * follow the same pattern for their buttons.
   */
  protected void setTextModify(long label, boolean points)
  {
    bModify.setText(AppUIManager.getCaptionText(label, false));
    bModify.setToolTipText(bModify.getText());
  }

  protected void setTextRemove(long label, boolean points)
  {
    bRemove.setText(AppUIManager.getCaptionText(label, false));
    bRemove.setToolTipText(bRemove.getText());
  }

  protected void setTextNew(long label, boolean points)
  {
    bNew.setText(AppUIManager.getCaptionText(label, false));
    bNew.setToolTipText(bNew.getText());
  }

  protected void setTextUnRelate(long label, boolean points)
  {
    bUnrelate.setText(AppUIManager.getCaptionText(label, false));
    bUnrelate.setToolTipText(bUnrelate.getText());
  }

  protected void setTextRelate(long label, boolean points)
  {
    bRelate.setText(AppUIManager.getCaptionText(label, false));
    bRelate.setToolTipText(bRelate.getText());
  }

  protected void setTextUp(long label, boolean points)
  {
    bUp.setText(AppUIManager.getCaptionText(label, false));
    bUp.setToolTipText(bUp.getText());
  }

  protected void setTextDown(long label, boolean points)
  {
    bDown.setText(AppUIManager.getCaptionText(label, false));
    bDown.setToolTipText(bDown.getText());
  }

  private void viewChanged()
  {
  }


  ////////////////////////////////////////////////////////////////////////////
  // Button Arrangement
  ////////////////////////////////////////////////////////////////////////////
  /*                                                                        */
  /**
   * Shows the given buttons, lines them up from the left and gives them a common width
   */
  public void setButtonVisible(boolean bNew, boolean bRelate, boolean bModify,
                               boolean bRemove, boolean bUnrelate, boolean bUp,
                               boolean bDown)
  {
    // keep visibility
    this.bNewVisible = bNew;
    this.bRelateVisible = bRelate;
    this.bModifyVisible = bModify;
    this.bRemoveVisible = bRemove;
    this.bUnrelateVisible = bUnrelate;
    this.bUpVisible = bUp;
    this.bDownVisible = bDown;

    List<Button> visibleButtons = new ArrayList<Button>();

    // order is important
    Button alignCtrl = null;
    // Each call attaches a visible button 2 pixels right of the previous visible one, or to the
    // panel's left edge if it is the first. Hidden buttons are skipped so the row closes up. The
    // screen order is New, Modify, Relate, Unrelate, Remove, Up, Down, which differs from the
    // parameter order.
    alignCtrl = setButtonVisible(this.bNew,bNew,alignCtrl,visibleButtons);
    alignCtrl = setButtonVisible(this.bModify,bModify,alignCtrl,visibleButtons);
    alignCtrl = setButtonVisible(this.bRelate,bRelate,alignCtrl,visibleButtons);
    alignCtrl = setButtonVisible(this.bUnrelate,bUnrelate,alignCtrl,visibleButtons);
    alignCtrl = setButtonVisible(this.bRemove,bRemove,alignCtrl,visibleButtons);
    alignCtrl = setButtonVisible(this.bUp,bUp,alignCtrl,visibleButtons);
    alignCtrl = setButtonVisible(this.bDown,bDown,alignCtrl,visibleButtons);

    // When nothing is visible, the method returns before any resizing or panel layout.
    if (visibleButtons.size() == 0)
    {
      return;
    }

    // Visible buttons share the widest visible width. For example, if only New and Remove show,
    // with natural widths 60 and 75, both become 75.
    int newWidth = SWTUtils.getMaximumWidth( visibleButtons.toArray( new Button[visibleButtons.size()] ));
    // resize buttons
    for (Button visibleButton : visibleButtons)
    {
      FormData fd = (FormData)visibleButton.getLayoutData();
      fd.width = newWidth;
    }

    buttonPanel.layout();
  }
  
  /**
   * Returns the new end of the chain. Hidden buttons keep their old left attachment, but no
   * visible button is attached to them in this pass, because alignCtrl only ever holds visible
   * buttons.
   */
  private Button setButtonVisible(Button button, boolean visible, Button alignCtrl, List<Button> visibleButtons) 
  {
    button.setVisible(visible);
    if (visible)
    {
      FormData fd = (FormData)button.getLayoutData();
      if (alignCtrl == null)
      {
        fd.left = new FormAttachment(0, 0);
      }
      else
      {
        fd.left = new FormAttachment(alignCtrl,2);
      }
      alignCtrl = button;
      visibleButtons.add(button);
    }
    return alignCtrl;
  }

  /**
   * Reapplies the buttons' current visibility, for example after setValue shows Up and Down
   * directly, so they get chained, sized and recorded in the bXxxVisible flags.
   */
  public void arrangeButtons()
  {
    setButtonVisible(bNew.getVisible(),bRelate.getVisible(),bModify.getVisible(),bRemove.getVisible(),bUnrelate.getVisible(),bUp.getVisible(),bDown.getVisible());
  }

  protected void setEnabledNew(boolean enabled)
  {
    bNew.setEnabled(enabled);
  }

  protected void setEnabledRelate(boolean enabled)
  {
    bRelate.setEnabled(enabled);
  }

  protected void setEnabledModify(boolean enabled)
  {
    bModify.setEnabled(enabled);
  }

  protected void setEnabledRemove(boolean enabled)
  {
    bRemove.setEnabled(enabled);
  }

  protected void setEnabledUnrelate(boolean enabled)
  {
    bUnrelate.setEnabled(enabled);
  }

  protected void setEnabledUp(boolean enabled)
  {
    bUp.setEnabled(enabled);
  }

  protected void setEnabledDown(boolean enabled)
  {
    bDown.setEnabled(enabled);
  }

  protected boolean getEnabledModify()
  {
    return bModify.getEnabled();
  }

  protected boolean getEnabledRemove()
  {
    return bRemove.getEnabled();
  }


  /**
   * Last visibility passed to setButtonVisible. onSetAttributeInfo reads these so that hiding New
   * and Remove leaves the other buttons as they were.
   */
  protected boolean
    bNewVisible, bRelateVisible, bModifyVisible, bRemoveVisible, bUnrelateVisible, bUpVisible, bDownVisible;


  ////////////////////////////////////////////////////////////////////////////
  // Size computation
  ////////////////////////////////////////////////////////////////////////////
  /*                                                                        */
  /*
   *  Quick view text box shows 4 lines.
   */
 protected void initialize()
 {
  ePreviewTextLineNumber = 4;
 }

 protected void postInitialize()
 {
  super.postInitialize();
  // Starts with only New, Modify and Remove shown, and the preview toggle hidden and unselected.
  setButtonVisible(true,false,true,true,false,false,false);
  setAllowPreview(false);
  cbPreview.setSelection(false);
  // This is false here, because the selection was cleared just above, so the preview pane starts
  // hidden and excluded from layout.
  boolean visible = cbPreview.getSelection();
  
  RowData rd = (RowData)gbPreview.getLayoutData();
  rd.exclude = !visible;
  gbPreview.setVisible(visible);
 }

  public void setLabelText(String text)
  {
      separator.setText(text);
  }

  public int getPreferedWidth()
  {
      // Takes the larger of the grid-based width and the button row's packed width.
      int maxWidth = SWTUtils.getMaximumWidth( fieldWidth+labelWidth, new Control[] { grid } );
      int buttonsWidth = buttonPanel.computeSize(SWT.DEFAULT,SWT.DEFAULT).x;
      // reserve room for the up and down buttons while they are hidden, with a gap of 2
      if(!bDown.getVisible())
      {
    	  // For example, if bDown's FormData width is 70, then 70*2+2 = 142 pixels are added.
    	  buttonsWidth = buttonsWidth + ((FormData)bDown.getLayoutData()).width*2+2;
      }
      return maxWidth > buttonsWidth ? maxWidth : buttonsWidth;
  }

  /**
   * return the total height of the field depending if the preview is allowed or not
   * (previewTextLineNumber text lines + grid lines)
   */
  public int getPreferedHeight()
  {
    // 15 grid lines, plus the preview lines while the toggle is visible. With the default of 4,
    // that is 19 lines with the toggle shown and 15 without.
    return SWTUtils.getHeightByLines(this, 15 + (cbPreview.getVisible() ? ePreviewTextLineNumber : 0));
  }

  public final void setUseDefaultView(boolean flag)
  {
    useDefaultView = flag;
  }

  public final boolean isUseDefaultView()
  {
    return useDefaultView;
  }

  public final void setOnlyTransferChangesWhenSave(boolean flag)
  {
    grid.setOnlyTransferChangesWhenSave(flag);
  }

  /**
   * The previous set always loses this listener first, so changing values never leaves the field
   * listening to two sets. A value that is not an IAppEntitySet, including null, clears the
   * field's value. Any Throwable is shown in a message box and not rethrown.
   */
  public void setValue(Object value)
  {
    try
    {
      if (oEntitySet != null)
      {
        oEntitySet.removeEntitySetListener(this);
      }

      if (value instanceof IAppEntitySet)
      {
        oEntitySet = (IAppEntitySet)value;
        super.setValue(oEntitySet);
        if (oEntitySet != null)
        {
          oEntitySet.addEntitySetListener(this);
          if (oEntitySet.getEntityInfo() != null)
          {
            // if list is ordered, the rows should not be sorted
            if (oEntitySet.getEntityInfo().isOrdered())
            {
              // The existing code shows Up and Down for ordered sets; arrangeButtons then chains
              // and sizes them with the other visible buttons.
              bUp.setVisible(true);
              bDown.setVisible(true);
              arrangeButtons();
              grid.setSortOnHeaderClick(false);
              ((Composite)getDelegate()).layout();
            }

            if (asPreview == null && oEntitySet.getEntityInfo().getQuickViewSelection() != null)
            {
              asPreview = oEntitySet.getEntityInfo().getQuickViewSelection();
            }
            if (useDefaultView)
            {
              // The default view is cloned, so the group-by and suppression changes below apply to
              // this grid's copy only.
              AppTableViewInfo defaultView =
                (AppTableViewInfo)AppUIManager.getDataViewManager().getDefaultView(oEntitySet.getEntityInfo()).clone();
              if (defaultView.getGroups() == null || defaultView.getGroups().length == 0)
              {
                defaultView.setShowGroupByBox(false);
              }

              AppAttributeInfo ai = getAttributeInfo();
              if (ai != null && ai.getRelationToParent() != null)
              {
                // The relation-to-parent attribute is passed to the grid's attribute suppression
                // before the view is applied.
                grid.setSuppressAttribute(ai.getRelationToParent());
              }
              grid.setViewInfo(defaultView);
            }
          }
        }

        setChanged(false);

        // Load the grid
        grid.setEntitySet(oEntitySet);
        // Refreshes the preview from the newly loaded grid; it does nothing while the pane is
        // hidden.
        updatePreview();
      }
      else
      {
        super.setValue(null);
      }

      enableButtons();
    }
    catch (Throwable t)
    {
        AppMessageBox.showError(t);
    }
  }

  @Override
public void clean()
  {
  	// Removes the listener after the superclass cleanup; the oEntitySet reference itself is kept.
  	super.clean();
    if (oEntitySet != null)
    {
      oEntitySet.removeEntitySetListener(this);
    }
  }

  /**
   * Updates the content of quick view (preview). quick view is updated according
   * to the current cursor position in the list
   */
  protected final void updatePreview()
  {
    // Nothing happens while the pane is hidden, so callers can call this freely.
    // previewCheckedChanged refreshes it when the pane is shown.
    if (gbPreview.getVisible())
    {
      IAppEntitySet es = (IAppEntitySet)getValue();
      // A missing or empty set clears the text.
      if (es == null || es.getEntityCount() <= 0)
      {
        ePreviewText.setText("");
        return;
      }

      if (asPreview == null)
      {
        asPreview = es.getEntityInfo().getQuickViewSelection();
      }

      try
      {
        AppOID selectedID = grid.getSelectedID();
        if (selectedID != null)
        {
          IAppEntity entity = es.open(selectedID, asPreview, true);
          StringBuilder sb = new StringBuilder();
          // Each entry is an attribute path, and the last OID in the path decides visibility. Each
          // shown entry becomes a line "caption: value", with lines joined by the platform line
          // separator. For a path ending in a city attribute, the caption comes from the
          // dictionary for the whole path, and visibility from the city attribute.
          AppOID[][] attribs = asPreview.getAttribsSet();
          for (int i = 0; i < attribs.length; ++i)
          {
            AppOID[] attrib = attribs[i];
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attrib[attrib.length-1]);
            if (ai.getVisible())
            {
              String sValue = entity.getValueAsString(attrib);
              if (sb.length() != 0)
              {
                sb.append(LINE_SEPARATOR);
              }
              sb.append(AppUIManager.getSession().getDictionary().getAttributeText(attrib, true));
              sb.append(": ");
              // A null value still writes the caption and ": ", with nothing after it.
              if (sValue != null)
                sb.append(sValue);
            }
          }
          ePreviewText.setText(sb.toString());
        }
        else
        {
          ePreviewText.setText("");
        }
      }
      catch (Throwable t)
      {
        // Failures are only logged, and the preview keeps whatever text it had before.
        AppLog.log(t);
      }
    }
  }
  
  /**
   * if its under conditions to visible preview, set it to visible.
   */
  private void setPreviewWithCondition()
  {
      // The toggle is offered only on data forms that are not dialogs, and only when the entity's
      // quick-view selection is non-empty. This method never hides it.
      if( getForm() instanceof AppDataForm
            && !(getForm() instanceof AppDataDialog)
            && getEntityInfo() != null
            && getEntityInfo().getQuickViewSelection() != null
            && getEntityInfo().getQuickViewSelection().getTotalSize() > 0 )
      {
          setAllowPreview(true);
      }
  }
  
  @Override
  public void setEntityInfo(AppEntityInfo ei)
  {
    super.setEntityInfo(ei);
    // Each change of entity info re-checks whether the preview toggle can be offered.
    setPreviewWithCondition();
  }
  
  /**
   * Platform line separator placed between preview lines.
   */
  private static final String LINE_SEPARATOR = 
	  System.getProperty("line.separator");
}
