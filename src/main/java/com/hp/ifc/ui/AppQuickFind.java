/*
 * Chooser dialog in which the user picks one or more entities from a data view, limited by an
 * optional where clause. Callers set entityInfo, where, selection and multi-select before showing.
 * afterShow selects the view stored for the entity and calls refresh, which loads that view into
 * the pane and keeps the pane's chooser viewer in oViewer. Typing in the edit field moves the
 * viewer to matching rows and navigation keys step through it. Enter or a double click ends
 * through okPressed, which copies the result set and selection out of oViewer for the getters;
 * None clears them and closes.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cpl.ald.AppViewListField;
import com.hp.ifc.ui.fld.AppChooserField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.ui.widgets.util.WidgetUtil;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class AppQuickFind extends AppDialog implements IAppChooser {

	public static final String REVISION
	= "$Revision: 10 $";

	private AppViewListField viewCombobox;
	private AppEditField oEdit;
	private AppDataViewPane viewerPane;
	private boolean bMultiSelect = false;
	/**
	 * Chooser viewer taken from the pane after each view load; null until refresh has loaded a
	 * view whose viewer implements IAppChooserViewer.
	 */
	private IAppChooserViewer oViewer;
	private AppOID selectedID;
	/**
	 * IDs to preselect before showing, and the chosen IDs after OK.
	 */
	private AppOID[] selectedItems;
	private IAppEntitySet resultSet;
	/**
	 * Passed to the viewer on every load; setWhere also builds title text from it.
	 */
	private AppWhere where;
	/**
	 * View currently loaded. refresh reloads only when the combo holds a different view, and
	 * refreshPressed clears it to force a reload.
	 */
	private IAppViewInfo viewInfo;
	private AppEntityInfo entityInfo;
	/**
	 * setWhere appends to this text, so each call makes it longer.
	 */
	private String additionalTitle = ""; // additional text in title
	/**
	 * Created once and added to the viewer after every load.
	 */
	private IDoubleClickListener viewSelectionAdapter = null;
	private Listener statusTextListener;


	public AppQuickFind(Shell shell, String conText) {

		super(shell);

		this.additionalTitle = conText;

		setHelpContextID(2);
		setResizable();
		setIcon("AdvancedFind");
		setText(AppUIManager.getLabelText(1000110L));
		setShowStatusBar(true);

		statusTextListener = new Listener() {

			public void handleEvent(Event event) {

				AppQuickFind.this.statusTextViewerChanged(event);
			}
		};


		// F5 reloads the current view
		addKeyListener(new Listener() {
			public void handleEvent(Event event) {

				if (event.keyCode == SWT.F5) {

					// refreshPressed drops the cached view first, so F5 reloads even when the
					// combo selection has not changed.
					refreshPressed();
				}
			}
		});
	}



	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		RowLayout layout = new RowLayout();

		layout.marginHeight = 0;

		layout.marginWidth = 0;

		layout.spacing = 5;

		layout.marginLeft = 10;

		layout.marginRight = 10;

		layout.marginTop = 10;

		composite.setLayout(layout);

		oEdit = new AppEditField(AppUIManager.getSession(), composite, SWT.LEFT);

		oEdit.addKeyListener(new KeyAdapter() {

			/**
			 *Overrides method in super class.
			 *@param e org.eclipse.swt.events.KeyEvent
			 */
			public void keyPressed(KeyEvent e) {

				AppQuickFind.this.keyPressedEdit(e);
			}



			/**
			 *Overrides method in super class.
			 *@param e org.eclipse.swt.events.KeyEvent
			 */
			public void keyReleased(KeyEvent e) {

				AppQuickFind.this.keyReleasedEdit(e);
			}
		});


		oEdit.setLabelText(1000022L);

		WidgetUtil.setCharacterCasing((Text) oEdit.getDelegate(), true);

		viewCombobox = new AppViewListField(AppUIManager.getSession(), composite, 0);

		viewCombobox.setLabelText(2244L);

		viewCombobox.setSysMode(false);

		viewCombobox.setViewsReadonly(true);

		// Restricts the combo to the listed view types.
		viewCombobox.setViewTypes(new AppIntList(new int[]{1, 4, 6}));

		((Combo) viewCombobox.getDelegate()).addSelectionListener(new SelectionAdapter() {

			/**
			 *Overrides method in super class.
			 *@param e org.eclipse.swt.events.SelectionEvent
			 */
			public void widgetSelected(SelectionEvent e) {

				// Choosing another view reloads the pane at once.
				AppQuickFind.this.refresh();

			}
		}
		);


		viewerPane = new AppDataViewPane(composite, AppUIManager.getDataViewManager());

		viewerPane.setLayoutData(new RowData(true));

		// Title bar visibility follows the same general setting that refresh and setTitle consult.
		viewerPane.setTitleBarVisible(AppGeneralSettings.getValueAsBoolean(633318783779316L));


		viewerPane.setOnStatusTextChanged(statusTextListener);

		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {

		// Create ok/yes button.
		createButton(parent, 0, AppUIManager.getLabelText(1000058L), true);

		// Create cancel button.
		createButton(parent, 1, AppUIManager.getLabelText(1000059L), false);

		// Create "none" button.
		createButton(parent, 3, AppUIManager.getLabelText(2806120538L), false);

	}

	public boolean getVisible() {

		return false;
	}

	private void sedtShowTitleBar(boolean show) {

	}


	public void setSelectedID(AppOID newID) {

		selectedID = newID;
	}

	/**
	 * return the selectedID
	 * @return
	 */
	public AppOID getSelectedID() {

		return selectedID;
	}


	/**
	 * sets the selectItems that should be selected as startup
	 * @param ids
	 */
	public void setSelectedItems(AppOID[] ids) {

		selectedItems = ids;
	}


	public AppOID[] getSelectedItems() {

		return selectedItems;
	}


	public IAppEntitySet getResultSet() {

		return resultSet;
	}


	public void setEntityInfo(AppEntityInfo ei) {

		entityInfo = ei;
	}

	/**
	 * return the entityInfo
	 * @return
	 */
	public AppEntityInfo getEntityInfo() {

		return entityInfo;
	}

	public void setMultiSelect(boolean b) {

		bMultiSelect = b;
	}


	public boolean getMultiSelect() {

		return bMultiSelect;
	}

	/**
	 * sets the where clause, to lookup only the specified subset
	 * @param where
	 */
	public void setWhere(AppWhere where) {

		// Stores the where clause and may append up to two phrases to additionalTitle; a null
		// where is stored without touching the title.
		if (where != null) {

			int noOfCrits = where.getSize();

			AppOID[] attr = null;

			Object val = null;

			AppAttributeInfo ai = null;

			AppEntityInfo ei = null;

			AppEntityHome home = null;

			AppAttributeSelection sel = new AppAttributeSelection();

			AppSession ses = AppUIManager.getSession();

			AppCriterium nextCrit;

			if (ses != null) {

				// set the entity name in the title bar
				for (int i = 0; i < noOfCrits; i++) {

					if ((nextCrit = where.getValue(i)) != null)
						if ((attr = nextCrit.getAttribute()) != null && attr.length > 0)
							if ((ai = AppObjectModel.getAttributeInfo(attr[attr.length - 1])) != null)
								if ((ei = ai.getEntityToInfo()) != null) {
									if (AppOID.class.isInstance(val = nextCrit.getValue()) && (home = ses.getEntityHome(ei.getID())) != null) {
										String rep = AppChooserField.getEntityRep(home.open((AppOID) val, sel), true);
										if (rep != null && rep.trim().length() > 0) {

											additionalTitle += " for " + ei + " " + rep;

										}
										break;
									}
								}
				}
			}

			// surrogate for STARTSWITH 
			String stringVal = null;

			// Scans backwards for the last single-attribute criterion with a String from-value
			// ending in '*' and no sub-where or to-value; for example, 'SMI*' appends " starting
			// with 'SMI'".
			for (int i = noOfCrits - 1; i >= 0; i--)
				if ((nextCrit = where.getValue(i)) != null) {

					if ((attr = nextCrit.getAttribute()) != null && attr.length == 1) {

						if (String.class.isInstance(val = nextCrit.getFromValue())) {

							if ((stringVal = (String) val).endsWith("*"))
								if (nextCrit.getSubWhere() == null && nextCrit.getToValue() == null) {

									additionalTitle += " starting with '" + stringVal.substring(0, stringVal.length() - 1) + "'";

									break;
								}
						}
					}
				}
		}
		this.where = where;
	}

	public AppWhere getWhere() {

		return where;
	}

	/**
	 * Does nothing unless entityInfo is set, so setEntityInfo must come before showing.
	 */
	protected void afterShow() {

		if (entityInfo != null) {

			setTitle();    // set caption

			setImage(AppUIManager.getImageProvider().getImage(entityInfo, 16));

			IAppDataViewManager manager = AppUIManager.getDataViewManager();

			manager.getDefaultView(entityInfo);	// load defaultview(if set) for this entity

			manager.getFindViewQuickFind(entityInfo);	// load SearchView as preselect if set

			// The combo has to hold the entity's views before setValue below can select one.
			viewCombobox.setEntityInfo(entityInfo);	// update view combobox with possible views for this entity

			IAppViewInfo vi = manager.getFindViewQuickFind(getEntityInfo());	// load SearchView as preselect

			if (vi != null) {

				viewCombobox.setValue(vi.getID());

				refresh();
			}
		}
	}

	private void refreshPressed() {

		if (viewInfo != null) {

			AppUIManager.getDataViewManager().clearUserView(viewInfo);

			viewInfo = null;

		}

		refresh();
	}

	/**
	 * refresh
	 */
	private void refresh() {

		setTitle();	// update title
		clearStatusText();

		AppCursor.openWaitCursor(getShell());

		try {

			AppOID selectedView;

			// load the selected view from viewCombobox

			if ((selectedView = viewCombobox.getValueAsOID()) != null)
				if (viewInfo == null || !viewInfo.getID().equals(selectedView)) {

					// Saves the choice as the entity's quick-find view, which afterShow reads the
					// next time.
					AppUIManager.getDataViewManager().setFindViewQuickFind(getEntityInfo(), selectedView);

					viewInfo = AppUIManager.getDataViewManager().getView(selectedView);

					// Unless the general setting is on, a clone marked as a search view is used,
					// so the view object returned by the manager is left unchanged.
					if (!AppGeneralSettings.getValueAsBoolean(633318783779316L))
						(viewInfo = (IAppViewInfo) viewInfo.clone()).setSearchView();

					viewerPane.setView(null, null,false);

					// load the view in the viewerPane

					AppResourceManager rm = AppUIManager.getUserResources();

					// The query-restriction prompt is off for this load and restored afterwards;
					// if it had no value, false is written back.
					Object val = rm.getProperty("QueryRestriction.ShowDialogWhenExceeded");

					rm.setProperty("QueryRestriction.ShowDialogWhenExceeded", false); // do not ask for it, we have a search dialog

					AppWhere dummyWhere = null;

					if (viewInfo != null)
						try {

							// The pane loads with a criterion comparing the primary key to 0; if
							// building it throws, the real where is used instead. The real where
							// reaches oViewer before its own load below.
							dummyWhere = new AppWhere(viewInfo.getEntityInfo().getPrimaryKeyID().longValue(), new Long(0L)); // find only the primary key
							
						} catch (Exception e1) {

							// ignore
						}

					if (dummyWhere == null)
						dummyWhere = where;

					// Style 2 for multi-select, 0 otherwise.
					int style = (getMultiSelect() ? 2 : 0);

					viewerPane.setView(viewInfo, dummyWhere, null, style,false);

					rm.setProperty("QueryRestriction.ShowDialogWhenExceeded", val == null ? new Boolean(false) : val);

					//had to move the code to after the setView because 
					//the new data viewer is created in the setView call
					IAppDataViewer dv = viewerPane.getCurrentDataViewer();

					if (dv instanceof IAppChooserViewer)
						oViewer = (IAppChooserViewer) dv;

					if (viewSelectionAdapter == null)
						viewSelectionAdapter
						= new IDoubleClickListener() {
@Override
                            public void doubleClick(DoubleClickEvent event) {

								AppQuickFind.this.itemSelected();
							}
					};

					// The viewer is set up as multi-select, view, optional search mode and where,
					// then loaded; the double click listener, position and preselection are
					// applied only after load.
					oViewer.setMultiSelect(getMultiSelect());

					oViewer.setViewInfo(null);

					oViewer.setViewInfo(viewInfo);

					if (!AppGeneralSettings.getValueAsBoolean(633318783779316L))
						oViewer.setSearchView();

					oViewer.setWhere(where);

					oViewer.load();	// load the entity list

					// add double click selection
					oViewer.addDoubleClick(viewSelectionAdapter);

					// move to selected ID
					try {

						// A preset selectedID takes priority over the typed text; any failure to
						// move is ignored.
						if (selectedID != null)
							oViewer.moveToID(selectedID);
						else
							oViewer.moveTo(oEdit.getValueAsString());

					} catch (Exception e) {

						//ignore
					}

					if (selectedItems != null)
						oViewer.setSelectedItems(selectedItems);

				}

			// Focus goes back to the edit field so the user can keep typing to search.
			oEdit.focusToDelegate();

		} catch (Throwable t) {

			// The cursor is closed before the error box is shown; finally closes it again.
			AppCursor.closeWaitCursor(getShell());

			AppMessageBox.showError(t);

		} finally {

			AppCursor.closeWaitCursor(getShell());

		}
	}

	private void setTitle() {

		   // The caption is the dialog label plus additionalTitle when that is non-null and the
		   // general setting is on, otherwise the entity's text, which then needs entityInfo.
		   setText(AppUtilities.toCaptionWithoutAmpersand(AppUIManager.getLabelText(1000110L)+" - "
				+ (additionalTitle!=null &&AppGeneralSettings.getValueAsBoolean(633318783779316L)
						?additionalTitle:entityInfo.getText())));
	}

	private void itemSelected() {

		okPressed();
	}

	private void statusTextViewerChanged(Event e) {

		// The pane sends the status text in event.data; anything other than a String clears the
		// status bar.
		if (e.data instanceof String)
			setStatusText((String) e.data);
		else
			clearStatusText();

	}

	// traverses the selection in the viewer as you type
	private void keyReleasedEdit(KeyEvent kpe) {

		// Keys with no character, such as arrows and paging keys, are left to keyPressedEdit;
		// other errors while moving are ignored.
		if (kpe.character == 0)
			return;

		try {

			String sSearchKey = ((Text) oEdit.getDelegate()).getText();

			oViewer.moveTo(sSearchKey);

		} catch (Throwable e) {

		}
	}

	// move with cursor keys 
	private void keyPressedEdit(KeyEvent kpe) {

		try {

			// Page up and page down move ten rows by single steps; any exception from the viewer
			// is ignored.
			switch (kpe.keyCode) {

				case SWT.CR: // ENTER

					// Enter confirms the same way as OK.
					okPressed();
					break;

				case SWT.ARROW_UP:	// up

					oViewer.movePrevious();
					break;

				case SWT.ARROW_DOWN:	// down

					oViewer.moveNext();
					break;

				case SWT.PAGE_UP:

					for (int i = 0; i < 10; i++)
						oViewer.movePrevious();
					break;

				case SWT.PAGE_DOWN:

					for (int i = 0; i < 10; i++)
						oViewer.moveNext();
					break;

				case SWT.HOME:	// goto first line

					oViewer.moveFirst();
					break;

				case SWT.END:	// goto last line

					oViewer.moveLast();
					break;
			}

		} catch (Exception e) {

		}
	}


	protected void okPressed() {

		// Without a viewer, the values already held, such as preset selectedItems, are returned
		// unchanged.
		if (oViewer != null) {

			resultSet = oViewer.getEntitySet();

			selectedID = oViewer.getSelectedID();

			selectedItems = oViewer.getSelectedItems();
		}

		super.okPressed();
	}

	protected void buttonPressed(int buttonId) {

		// ID 3 is the None button created in createButtonsForButtonBar.
		if (buttonId == 3)
			nonePressed();
		else
			super.buttonPressed(buttonId);

	}

	private void nonePressed() {

		resultSet = null;

		setSelectedID(null);

		setSelectedItems(null);

		// Closes with return code 0, the same code JFace uses for OK, so callers have to check the
		// cleared results to tell None apart.
		setReturnCode(0);

		close();

	}

	protected Point getPreferedSize() {

		return new Point(540, 450);
	}


	protected String getPreferencesID() {

		// Uses the entity's numeric ID as the preferences ID, so each entity gets its own; falls
		// back to super when no entityInfo is set.
		AppEntityInfo ei = getEntityInfo();

		if (ei != null)

			return Long.toString(ei.getID().longValue());
		else

			return super.getPreferencesID();
	}

}
