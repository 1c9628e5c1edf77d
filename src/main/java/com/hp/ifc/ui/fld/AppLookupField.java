/*
 * Implements a lookup field that links a record to one entity of a fixed type, by typed text, a
 * chooser dialog, drag and drop or a new record. Two overlapping text widgets share one place:
 * eShowText shows the entity's default show attribute, and eEditText takes the user's typing. The
 * two swap visibility as focus enters and leaves. Typed text reaches validate(Object, boolean),
 * which builds an AppWhere on the primary key, the functional ID or the search attribute and
 * queries the data provider. One hit becomes the value, none throws a message, and several open a
 * quick find or advanced find dialog whose closing listener feeds setFindResult. The fields
 * targetID and targetEntity hold the current selection and are shared by the menu actions,
 * onFormat and the lookup code.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAbstractForm;
import com.hp.ifc.ui.AppAdvancedFind;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppDataObjectTransfer;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppQuickFind;
import com.hp.ifc.ui.AppQuickView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.cmd.ActionMenuBuilder;
import com.hp.ifc.ui.cqf.CustomQuickFind;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.DropDownButton;
import com.hp.ifc.ui.widgets.util.WidgetUtil;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The field keeps targetID as the OID of the current choice and targetEntity as the entity object
 * last shown by onFormat. The drop-down menu reads both each time it opens to decide which actions
 * are enabled.
 */
public class AppLookupField extends AppChooserField {
    // Menu group for the custom quick finds
    public static final String CUSTOM_QUICKFIND_GROUP_ID = "CustomQuickFind";

    /**
     * Built once in the static initializer from the current display's system font.
     * Display.getCurrent() is null off the UI thread, so this class must first be loaded on a
     * thread that owns a display.
     */
    private static final Font UNDERLINE_FONT;

    // Widget components
    protected Text eEditText;
    /**
     * Shown while the field lacks focus and filled from the default show attribute. It uses the
     * same FormData as eEditText, so both occupy identical bounds and only one is visible at a
     * time.
     */
    protected Text eShowText;
    /**
     * Exists only after setShowRelatedFields(true); it is null otherwise, and every use checks for
     * null first.
     */
    protected Text eRelatedData;
    /**
     * Its menu is emptied and rebuilt by createActionMenu on every opening.
     */
    protected DropDownButton dropDown;
    /**
     * Push button that starts onChoose. validate also disables it for as long as a multi-result
     * chooser is open.
     */
    protected Button chooser;

    // Key infos about the entity of this field
    private boolean bHasFunctionalId = false;
    /**
     * Set by setEntityInfo from the entity type. Together with bHasFunctionalId, it decides what
     * onFormat puts in the edit text, whether a Clear action is offered and which text limit
     * applies.
     */
    private boolean bHasSearchAttribute = false;

    private boolean bMousedown = false;

    /**
     * When true, a user edit to the text drops the current AppWhere, so a restriction set by a
     * quick find does not apply to the next typed lookup.
     */
    private boolean clearWhereOnTextChange = true;
    /**
     * Holds the most recent advanced find dialog; showAdvancedFind replaces it on each call.
     */
    private AppAdvancedFind oAdvancedFind;
    /**
     * Set by validate, setFindResult and onFormat, and cleared by clear. The menu treats a null
     * value as "nothing selected".
     */
    private AppOID targetID;
    /**
     * Assigned only in onFormat when the value is an entity. It is used by open, quickView and the
     * actions submenu.
     */
    private IAppEntity targetEntity;

    static {
        // Takes the first FontData entry of the system font; a font with several entries
        // contributes only that one.
        Font f = Display.getCurrent().getSystemFont();
        FontData fd = (FontData) f.getFontData()[0];
        // Font data holds no underline here (only the Win32 port's LOGFONT has it): the font
        // stays as the system font.
        // The font is shared by all instances and is never disposed, so it lasts for the whole
        // life of the process.
        UNDERLINE_FONT = new Font(f.getDevice(), fd);
    }

    // Closing handler
    private final Listener chooserClosing = new Listener() {
        // Stored in a field so that the same instance that startChooser registers can be removed
        // in chooserClosingEvent. Each dialog therefore reports its closing once.
        public void handleEvent(Event event) {
            chooserClosingEvent(event);
        }
    };

    /**
     * Widget creation happens in createField, which the base class drives; this constructor adds
     * nothing else.
     */
    public AppLookupField(AppSession session,
                          Composite parent,
                          int style) {
        super(session, parent, style);
    }

    /**
     * Builds the composite: the two text widgets, a chooser button and a drop-down button laid out
     * with FormLayout, plus a drop target on the field. It returns eEditText as the control the
     * base class treats as the field's input.
     */
    protected Control createField(Composite parent) {
        Composite fieldContainer = new Composite(parent, SWT.NONE);
        fieldContainer.setLayout(new FormLayout());
        this.fieldContainer = fieldContainer;
        eEditText = new Text(fieldContainer, SWT.SINGLE | SWT.BORDER);
        eEditText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // The swap back is deferred with asyncExec so it runs after SWT finishes the focus
                // change. The disposed check covers a field closed before the runnable executes.
                getDelegate().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        if (!isDisposed()) {
                            // onLeave runs before the swap, so base-class leave handling still
                            // sees the edit text visible.
                            AppLookupField.this.onLeave();
                            eShowText.setVisible(true);
                            eEditText.setVisible(false);
                        }
                    }
                });
            }
        });


        // Key presses go through fieldKeyPress to the base class's onKeyPress.
        eEditText.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                fieldKeyPress(e);
            }
        });

        // Every text change, including the programmatic ones made by onFormat, passes through
        // editTextChanged. That method ignores changes made while validation is off.
        eEditText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                editTextChanged(e);
            }
        });

        // The edit text starts hidden; the show text is what the user sees until the field gets
        // focus.
        eEditText.setVisible(false);
        eShowText = new Text(fieldContainer, SWT.SINGLE | SWT.BORDER);
        eShowText.addFocusListener(new FocusAdapter() {
            // When the show text gains focus, it hands visibility and focus to the edit text.
            // Typing therefore always goes into eEditText, even though tabbing lands on eShowText
            // first.
            public void focusGained(FocusEvent e) {
                Display.getCurrent().asyncExec(new Runnable() {
                    public void run() {
                        eShowText.setVisible(false);
                        eEditText.setVisible(true);
                        eEditText.setFocus();
                    }
                });
            }
        });
        // Gives the display text the shared static font.
        eShowText.setFont(UNDERLINE_FONT);

        dropDown = new DropDownButton(fieldContainer, SWT.NONE);

        chooser = new Button(fieldContainer, SWT.PUSH);
        chooser.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onChoose();
            }
        });
        // The tooltip text comes from the label catalogue by its numeric ID.
        chooser.setToolTipText(AppUIManager.getLabelText(1000110L));

        // eShowText comes first in the tab order so that tabbing in triggers its focus swap. The
        // drop-down button is left out and so is skipped by the keyboard.
        fieldContainer.setTabList(new Control[]{eShowText, eEditText, chooser});

        FormData fd;
        MenuManager man = new MenuManager();
        // With removeAllWhenShown the menu is cleared before each display and refilled by
        // createActionMenu. Enabled states therefore reflect targetID at the moment the menu
        // opens.
        man.setRemoveAllWhenShown(true);
        man.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                createActionMenu(manager);
            }
        });
        dropDown.setMenu(man.createContextMenu(dropDown));

        // The edit text's preferred height sets the button heights. For example, if p.y is 21, the
        // chooser becomes a 21 by 21 square, and the drop-down is 21 high and twice its image
        // width.
        Point p = eEditText.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        fd = new FormData();
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(0, 0);
        fd.width = dropDown.getImage().getImageData().width * 2;
        fd.bottom = new FormAttachment(0, p.y);
        dropDown.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.right = new FormAttachment(dropDown, 0);
        fd.width = p.y;
        fd.bottom = new FormAttachment(0, p.y);
        chooser.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);
        // One FormData object serves both text widgets, ending 2 pixels left of the chooser. They
        // stay stacked exactly, and the visibility swaps never shift the layout.
        fd.right = new FormAttachment(chooser, -2);
        eEditText.setLayoutData(fd);
        eShowText.setLayoutData(fd);

        // The whole field accepts move and copy drops, in AppDataObject and plain text formats.
        DropTarget target = new DropTarget(this, DND.DROP_MOVE | DND.DROP_COPY);
        target.setTransfer(new Transfer[]{AppDataObjectTransfer.getInstance(), TextTransfer.getInstance()});
        target.addDropListener(new DropTargetAdapter() {
            public void drop(DropTargetEvent event) {
                // Rejected drops set DROP_NONE so the drag source does not treat the item as
                // moved.
                AppDataObject dataObject = checkForDrag(event);
                if (dataObject != null) {
                    onFieldDragDrop(dataObject);
                } else {
                    event.detail = DND.DROP_NONE;
                }
            }
        });
        return eEditText;
    }

    /**
     * Handles an object dropped on the field.
     *
     * @param dataObject the dropped object
     */
    protected void onFieldDragDrop(AppDataObject dataObject) {
        // Applies a dropped data object by opening its first ID from its entity set. checkForDrag
        // has already ensured there is exactly one. The wait cursor is closed in finally even when
        // opening fails, and failures are shown to the user.
        try {
            AppCursor.openWaitCursor(this);
            if (dataObject != null) {
                IAppEntitySet es = dataObject.getEntitySet();
                if (es != null && dataObject.getIDs() != null) {
                    setFindResult(es, dataObject.getIDs()[0]);
                }
            }
        } catch (Throwable t) {
            AppMessageBox.showError(t);
        } finally {
            AppCursor.closeWaitCursor(this);
        }
    }


    /**
     * Check if the dragged item is valid for the field.
     *
     * @param e the drag event
     * @return the dragged data object, or null if it is not valid
     */
    protected AppDataObject checkForDrag(DropTargetEvent e) {
        // Accepts a drop only on an editable field with known entity info, when the payload is an
        // AppDataObject carrying exactly one ID whose entity type ID equals this field's. A
        // text-transfer drop yields a String and is rejected, and so is dragging two rows, since
        // that carries two IDs.
        if (!getReadonly()) {
            AppDataObject dataObject = (e.data instanceof AppDataObject) ? (AppDataObject) e.data : null;
            if (dataObject != null &&
                    !getReadonly() &&
                    dataObject.getIDs() != null &&
                    dataObject.getIDs().length == 1 &&
                    dataObject.getEntitySet() != null &&
                    getEntityInfo() != null &&
                    dataObject.getEntitySet().getEntityInfo().getID().equals(getEntityInfo().getID())) {
                return dataObject;
            }
        }
        return null;
    }

    /**
     * This method is invoked after this field was initialized. It can be used to
     * enable fields such as hierarchical listfield to support drag&drop.
     */
    protected void postInitialize() {
        // Adds nothing beyond the base class; subclasses override it to hook in after
        // initialization.
        super.postInitialize();
    }


    /**
     * Adds or removes a read-only, wrapping, four-line box under the show text, which onFormat
     * fills with quick view data. Repeating a call with the current state does nothing. The tab
     * list is rebuilt each time so the box joins or leaves keyboard navigation.
     */
    public void setShowRelatedFields(boolean showRelatedFields) {
        if (showRelatedFields && eRelatedData == null) {
            eRelatedData = new Text(eShowText.getParent(), SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
            FormData fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            fd.top = new FormAttachment(eShowText, 2);
            fd.right = new FormAttachment(100, 0);
            fd.height = SWTUtils.getHeightByLines(eRelatedData, 4);
            eRelatedData.setLayoutData(fd);
            // Lays out the parent again so the new child gets its place below the text.
            eRelatedData.getParent().layout(true);
            eShowText.getParent().setTabList(new Control[]{eShowText, eEditText, chooser, eRelatedData});
        } else if (!showRelatedFields && eRelatedData != null) {
            eRelatedData.dispose();
            eRelatedData = null;
            // Lays out again after disposal so the space of the removed box is reclaimed.
            layout(true);
            eShowText.getParent().setTabList(new Control[]{eShowText, eEditText, chooser});
        }
    }

    /**
     * Measures the whole container, so the result grows by the related-data box when it is shown.
     */
    public int getPreferedHeight() {
        return fieldContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
    }

    /**
     * Sets if the AppWhere should be cleared if someone is changing the
     * text intentionally (default=true)
     *
     * @param clearWhereOnTextChange true or false
     */
    public final void setClearWhereOnTextChange(boolean clearWhereOnTextChange) {
        this.clearWhereOnTextChange = clearWhereOnTextChange;
    }

    /**
     * Create the actions menu when clicking the arrow-down button.
     *
     * @param man the menu manager to add items.
     */
    protected void createActionMenu(IMenuManager man) {
        // Fills the drop-down menu on each opening. Most actions are enabled only when targetID is
        // set and the user may view the entity type.
        boolean bNotNull = targetID != null;
        boolean bViewAllowed = getViewAllowed();
        // Advanced find is offered only in mode 0 and when the field is not itself inside an
        // AppAdvancedFind form.
        if (getAvancedSearchAllowed()) {
            Action advancedFindAction = new Action((AppUIManager.getLabelText(1000004L)) + "...") {
                public void run() {
                    advancedSearch();
                }
            };
            advancedFindAction.setEnabled(getAvancedSearchEnabled());
            advancedFindAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("/commands/search"));
            man.add(advancedFindAction);
        }

        // The two markers reserve a slot near the top of the menu. The custom quick find items
        // appended to this group at the end of the method appear here, even though they are added
        // last.
        man.add(new GroupMarker(CUSTOM_QUICKFIND_GROUP_ID));
        man.add(new GroupMarker(CUSTOM_QUICKFIND_GROUP_ID + ".end"));

        // Clear
        if (!bHasFunctionalId && !bHasSearchAttribute && !getRequired() && !getReadonly()) {
            Action clearAction = new Action(AppUIManager.getLabelText(1000106L)) {
                public void run() {
                    clearField();
                }
            };
            clearAction.setEnabled(bNotNull);
            clearAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("/commands/clear"));
            man.add(clearAction);
        }
        if (man.getItems().length != 0) {
            man.add(new Separator());
        }
        // Quick view
        Action quickViewAction = new Action(AppUIManager.getLabelText(1000107L)) {
            public void run() {
                quickView();
            }
        };

        quickViewAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("/commands/quickview"));
        quickViewAction.setEnabled(bNotNull && bViewAllowed);
        man.add(quickViewAction);
        // Open and New appear only in mode 0 and for concrete entity types.
        if (getMode() == 0 && getEntityInfo() != null && !getEntityInfo().isAbstract()) {
            man.add(new Separator());

            // Open
            Action openAction = new Action(AppUIManager.getLabelText(1000076L)) {
                public void run() {
                    open();
                }
            };
            openAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("/commands/open"));
            openAction.setEnabled(bNotNull && bViewAllowed);
            man.add(openAction);
            // Open New
            Action newAction = new Action(AppUIManager.getLabelText(1000109L)) {
                public void run() {
                    openNew();
                }
            };

            newAction.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(getEntityInfo(), 16));
            newAction.setEnabled(getNewItemAllowed());
            man.add(newAction);
        }

        // ActionMenuBuilder fills a submenu with the actions for targetEntity. The submenu and its
        // separator are added only when at least one action results.
        if (getEntityInfo() != null && bNotNull) {
            MenuManager manAction = new MenuManager(AppUIManager.getLabelText(2671706115L));
            ActionMenuBuilder.appendActionsMenu(manAction, targetEntity, this);
            if (manAction.getSize() > 0) {
                man.add(new Separator());
                man.add(manAction);
            }
        }

        // Custom quick finds need an owning entity to read their select attributes from, so they
        // are skipped when the field has none.
        if (getEntity() != null) {
            man.appendToGroup(CUSTOM_QUICKFIND_GROUP_ID, new Separator());
            createCustomQuickFindHookAction(man);

        }
    }

    /**
     * Adds the custom quick find actions of this field to the menu.
     */
    private void createCustomQuickFindHookAction(IMenuManager man) {
        // Looks up the custom quick finds registered for this field's attribute ID and adds one
        // menu item per entry. An entry with select attribute 0 is global and always enabled. Any
        // other entry appears only if an ancestor entity of the attribute's type exists, and it is
        // enabled only when that entity holds a sub-OID value for the attribute and the field is
        // editable. Any exception is logged under "GUI" instead of thrown, so the menu still
        // opens.
        try {
            AppAttributeInfo attributeInfo = getAttributeInfo();
            long embeddedContainerId = attributeInfo.getID().longValue();

            Vector customQuickFinds = CustomQuickFindHook.getCustomQuickFindManager().getCustomQuickFinds(embeddedContainerId);

            CustomQuickFind customQuickFind;
            for (int i = 0; i < customQuickFinds.size(); i++) {
                customQuickFind = (CustomQuickFind) customQuickFinds.elementAt(i);
                long labelId = customQuickFind.getLabel();
                long selectAttribute = customQuickFind.getSelectAttribute();

                // If the selectField is 0 then it is the global quickfind
                if (selectAttribute == 0) {
                    // runWithEvent is overridden, not run, so the SWT event reaches quickFind and
                    // lets it identify which menu item was clicked.
                    Action quickFindAction = new Action(AppUIManager.getLabelText(labelId)) {
                        public void runWithEvent(Event event) {
                            quickFind(event);
                        }
                    };

                    man.appendToGroup(CUSTOM_QUICKFIND_GROUP_ID, quickFindAction);
                    customQuickFind.isDefault();

                } else {
                    // Get the entity from where the selectAttribute is placed
                    IAppEntity entity = getItemEntity(selectAttribute);
                    if (entity != null) {
                        Action quickFindAction = new Action(AppUIManager.getLabelText(labelId)) {
                            public void runWithEvent(Event event) {
                                quickFind(event);
                            }
                        };
                        AppOID subOID = entity.getSubOID(selectAttribute);
                        quickFindAction.setEnabled(subOID != null && !getReadonly());
                        man.appendToGroup(CUSTOM_QUICKFIND_GROUP_ID, quickFindAction);
                        customQuickFind.isDefault();
                    }
                }
            }
        } catch (Exception e) {
            AppLog.log("GUI", e.toString());
        }
    }


    /**
     * Callback after a quickfind has been clicked in the context menu.
     *
     * @param event the callback event.
     */
    private void quickFind(Event event) {
        // Finds the clicked Action through the event data or the widget's ActionContributionItem.
        // It then matches the Action's text against each custom quick find's caption in list
        // order. A global entry clears the where and runs find. Any other entry builds a
        // one-criterion where from the ancestor entity's value, runs find with it and then resets
        // the where.
        Action menuItem = null;
        if (event.data instanceof Action) {
            menuItem = (Action) event.data;
        }
        else if (event.widget.getData() instanceof ActionContributionItem) {
            menuItem = (Action) ((ActionContributionItem) event.widget.getData()).getAction();
        }

        IAppEntity parent = getEntity();
        if (parent != null) {
            AppAttributeInfo attributeInfo = getAttributeInfo();
            long embeddedContainerId = attributeInfo.getID().longValue();

            Vector customQuickFinds = CustomQuickFindHook.getCustomQuickFindManager().getCustomQuickFinds(embeddedContainerId);

            CustomQuickFind customQuickFind;
            boolean foundIt = false;
            for (int i = 0; i < customQuickFinds.size(); i++) {
                customQuickFind = (CustomQuickFind) customQuickFinds.elementAt(i);
                long labelId = customQuickFind.getLabel();
                String captionText = AppUIManager.getCaptionText(labelId, true);

                // Matching goes by caption text, so when two entries share a caption, the first
                // one whose ancestor entity is found is the one that runs.
                if (menuItem.getText().equals(captionText)) {
                    long selectAttribute = customQuickFind.getSelectAttribute();

                    // If the selectField is 0 then it is the global quickfind
                    if (selectAttribute == 0) {
                        AppWhere where = null;
                        // A null where means the global quick find is not restricted by any
                        // earlier quick-find criterion.
                        setWhere(where);
                        find();
                        return;
                    }
                    IAppEntity entity = getItemEntity(selectAttribute);
                    if (entity != null) {
                        foundIt = true;
                        // We have now the selectField value and has to find selected listField value and do a query
                        AppOID value = entity.getSubOID(selectAttribute);
                        AppCriterium appCriterium = new AppCriterium();
                        AppOID[] appOIDs = customQuickFind.getAppOids();

                        // The criterion compares the entry's configured OIDs with the ancestor's
                        // value, using the entry's own operator. It is stored under key 1 of the
                        // where.
                        appCriterium.putValue(appOIDs, value);
                        appCriterium.setCriteriumOperator(customQuickFind.getOpCriterium());
                        AppWhere appWhere = new AppWhere();
                        appWhere.putValue(1, appCriterium);
                        setWhere(appWhere);
                        find();
                        // The where is reset right after find, so the restriction applies only to
                        // this one search.
                        setWhere(null);
                    }

                    // If we have found something we bail out of the loop
                    if (foundIt) {
                        return;
                    }
                }
            }

        }
    }

    /**
     * Retrieves the entity corresponding to the given attribute. Returns null if not found
     *
     * @param selectAttribute the attribute ID we want the entity
     * @return IAppEntity The entity
     */
    private IAppEntity getItemEntity(long selectAttribute) {
        // Now we loop trough all entities to find the one to query on
        IAppEntity entity = null;
        // Starts at the field's owning entity and climbs the getParent chain until it reaches an
        // entity whose type ID equals the type that declares the attribute. For example, an
        // attribute declared on the grandparent's type is reached after two steps. The walk stops
        // and returns null at the first parent that is not an IAppEntity.
        boolean matchedEntity = false;
        AppAttributeInfo selectAttributeInfo = AppObjectModel.getAttributeInfo(selectAttribute);
        entity = getEntity();
        // Loop trough parents until we find the parent that are in the tree
        while (!matchedEntity) {
            if (selectAttributeInfo.getEntityInfo().getID().equals(entity.getEntityInfo().getID())) {// found
                matchedEntity = true;
                break;
            }
            // Get the parent
            Object parent = entity.getParent();
            if (!(parent instanceof IAppEntity)) {
                break; // stop - we can't find it anywhere
            }
            entity = (IAppEntity) parent;
        }
        if (matchedEntity) {
            return entity;
        }
        return null;
    }

    /**
     * Executes the command of the given action.
     * Errors are shown to the user.
     */
    private void handleActions(IAppActionInfo ai) {
        // Runs the action's command with the action info itself. On any failure, focus returns to
        // the field before the error is shown under the field's label.
        if (ai != null) {
            try {
                ai.getCommand().execute(ai);
            }
            catch (Throwable t) {
                focusToDelegate();
                AppMessageBox.showError(this.getLabelText(), t);
            }
        }
    }

    /**
     * Opens a new entity in a new datawindow.
     */
    private void openNew() {
        onNewItem();
    }

    /**
     * Reacts to the closing of a window opened by onNewItem, and only if that window allows
     * closing. The listener is removed first so it fires once. A saved entity becomes the field's
     * value, marked changed and validated; closing without saving leaves the field untouched.
     */
    private void openNewFormClosing(Event event) {
        Object sender = event.data;
        if (sender instanceof IAppDataWindow) {
            try {
                IAppDataWindow dw = (IAppDataWindow) sender;
                if (dw.getAllowClosing()) {
                    dw.removeOnClosing(cehOpenNewFormClosing);
                    if (dw.isSaved() && dw.getEntity() != null) {
                        setValue(dw.getEntity());
                        setChanged(true);
                        validate();
                    }
                }
            } catch (Throwable t) {
                AppMessageBox.showError(t);
            }
        }
    }

    /**
     * Kept as a field so that onNewItem and openNewFormClosing add and remove the same listener
     * instance.
     */
    protected Listener cehOpenNewFormClosing = new Listener() {
        public void handleEvent(Event event) {
            openNewFormClosing(event);
        }
    };

    /**
     * Opens an empty data window for the field's entity type. When the hosting form is a data
     * window whose entity type is a master, the new record is opened with that entity as its
     * parent. The created entity comes back only through cehOpenNewFormClosing, never through a
     * return value.
     */
    protected void onNewItem() {
        try {
            IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), getEntityInfo());
            if (dw != null) {
                dw.setOnlyTransferChangesWhenSave(false);
                dw.addOnClosing(cehOpenNewFormClosing);
                // Check if we're in a data window
                Window f = getForm();
                IAppEntity parent = null;

                // Check if we have to open with master parameter
                if (f instanceof IAppDataWindow) {
                    parent = ((IAppDataWindow) f).getEntity();
                }
                if (parent != null && parent.getEntityInfo().isMaster()) {
                    dw.openNew(parent, null, true);
                    dw.show();
                } else {
                    dw.openNew();
                    dw.show();
                }
            }
        } catch (Throwable t) {
            AppMessageBox.showError(this.getLabelText(), t);
        }
    }

    /**
     * Opens this entity in a new datawindow.
     */
    private void open() {
        // Opens the selected entity in its own data window, read-only if the field is. A new
        // targetEntity is passed as an object; otherwise the window loads by targetID. On success,
        // a visible AppAbstractForm gets this field as an entity listener, so entityEvent can
        // refresh the value later. In every other case the show text is copied from the loaded
        // entity right away. A failed open closes the window.
        try {
            if (this.getEntityInfo() == null){
                return;
            }
            IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), this.getEntityInfo());
            dw.setOnlyTransferChangesWhenSave(false);
            boolean result = true;
            if (targetEntity != null && targetEntity.isNew()) {
                result = dw.open(targetEntity, getReadonly());
            } else {
                result = dw.open(targetID, getReadonly());
            }
            if (result) {
                if (dw instanceof AppAbstractForm && dw.getVisible()) {
                    dw.getEntity().addEntityListener(this);
                } else {
                    IAppEntity entity = dw.getEntity();
                    if (entity!=null) {
                        eShowText.setText((String)entity.getValue(getEntityInfo().getDefaultShowAttributeID()));
                    }
                }
                dw.show();
            } else {
                dw.close();
            }
        } catch (Throwable t) {
            AppMessageBox.showError(this.getLabelText(), t);
        }
    }

    /**
     * Displays a quickview for this entity.
     */
    private void quickView() {
        // The previous cursor is captured first and restored in finally, since the wait cursor may
        // stay set if showEntity throws.
        Cursor cursor = getCursor();
        try {
            AppCursor.openWaitCursor(this);
            if (targetID != null) {
                if (getEntityInfo() != null) {
                    focusToDelegate();
                    // The quick view is anchored at the edit text and receives both the entity
                    // object and its OID.
                    AppQuickView.showEntity(eEditText, getEntityInfo(), targetEntity, targetID);
                }
            }
        } catch (Throwable t) {
            AppMessageBox.showError(t);
        } finally {
            setCursor(cursor);
        }
    }

    /**
     * Clears the text-field...
     */
    private void clearField() {
        clear();
    }

    /**
     * Empties both texts and targetID, sets a null value and notifies listeners. validate calls
     * this when it receives a null value without the find button.
     */
    protected void clear() {
        eEditText.setText("");
        eShowText.setText("");
        targetID = null;
        setValue(null);
        fireValueChanged();
    }

    /**
     * Checks if the user is allowed to view the content of this field.
     *
     * @return true or false
     */
    private boolean getViewAllowed() {
        // Permission comes from the session's entity home for the field's type. The type with ID
        // 102 also requires the application designer role. A field without entity info never
        // allows viewing.
        AppEntityInfo ei = getEntityInfo();
        if (ei != null) {
            if (ei.getID().equals(102L)) {
                if (!AppRoleInfo.isApplicationDesigner()) {
                    return false;
                }
            }
            return AppUIManager.getSession().getEntityHome(ei.getID()).viewAllowed();
        }
        return false;
    }

    /**
     * Checks if the advanced search value is allowed.
     *
     * @return true or false
     */
    public boolean getAvancedSearchAllowed() {
        if (!(getForm() instanceof AppAdvancedFind) && getMode() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the advanced search value is enabled.
     *
     * @return true or false
     */
    private boolean getAvancedSearchEnabled() {
        // Enabled only in mode 0, with view permission, on an editable field with entity info.
        if (getMode() == 0 && getViewAllowed() && !getReadonly() && getEntityInfo() != null) {
            return true;
        } else {
            return false;
        }
    }

    /** Checks if a new entity is allowed.
     *
     * @return true or false
     */
    protected boolean getNewItemAllowed() {
        // Requires an editable field and insert permission on the field's entity type in the
        // session.
        if (!getReadonly() && AppUIManager.getSession().getEntityHome(getEntityInfo().getID()).insertAllowed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens a Advanced Find dialog...
     */
    private void advancedSearch() {
        showAdvancedFind();
    }

    /**
     * Opens a Advanced Find dialog...
     */
    public void showAdvancedFind() {
        // Builds the dialog title from the field label plus " of " and the owning entity's
        // representation. For example, "Owner" under "Order 17" gives "Owner of Order 17". A blank
        // representation leaves just the label followed by a space.
        String parentRep = getParentRep(getEntity());
        parentRep = (parentRep.trim().length() == 0) ? " " : " of " + parentRep;
        oAdvancedFind = new AppAdvancedFind(getShell(), this.getLabelText() + parentRep);
        // The dialog starts from the field's current where, so any active quick-find restriction
        // carries over.
        startChooser(oAdvancedFind, getWhere());
    }

    /**
     * Starts the browser
     */
    private void startChooser(IAppChooser chooser, AppWhere where) {
        // Prepares and shows a chooser dialog. This happens only when a data provider exists, the
        // field is editable and entity info is set. Validation is turned off while the dialog is
        // open and turned back on in chooserClosingEvent. The dialog receives the entity type, the
        // multi-select flag, the current OID and a where that the data provider derives from the
        // given one. An early return for missing entity info happens before validation is switched
        // off.
        Cursor cursor = getCursor();
        try {
            AppCursor.openWaitCursor(this);
            // Check if is a enabled field
            if (getDataProvider() != null && !getReadonly()) {
                // If no entity info is found for this field then we have nowhere to find
                if (getEntityInfo() == null) {
                    return;
                }
                setValidation(false);
                chooser.setEntityInfo(getEntityInfo());
                // Enable the user to choose multiple values
                chooser.setMultiSelect(getMultiSelect());
                chooser.setSelectedID(getValueAsOID());
                // Restricted?
                chooser.setWhere(getDataProvider().getListWhere(this, where));
                // Notice when the chooser is closing
                chooser.addOnClosing(chooserClosing);
                // Start the dialog
                chooser.show();
            }
        } finally {
            setCursor(cursor);
        }
    }

    /**
     * Closing event for the chooser.
     */
    private void chooserClosingEvent(Event event) {
        // Turns validation back on for any chooser close, and detaches the listener. The selection
        // is applied only when the dialog is a TrayDialog closed with OK; a cancel keeps the
        // previous value.
        Object sender = event.data;
        if (sender instanceof IAppChooser) {
            // Ensure validation is true - and return the selection
            setValidation(true);
            IAppChooser dlg = (IAppChooser) sender;
            dlg.removeOnClosing(chooserClosing);
            if (dlg instanceof TrayDialog && ((TrayDialog)dlg).getReturnCode() == Window.OK) {
                setValidation(true);
                setFindResult(dlg.getResultSet(), dlg.getSelectedID());
            }
        }
    }

    /**
     * Shows the edit text as soon as the field is entered, before any focus event arrives.
     */
    protected void onEnter() {
        super.onEnter();
        eShowText.setVisible(false);
        eEditText.setVisible(true);
    }

    /**
     * validate either throws or returns true, so rtn is false whenever the lookup succeeds, and
     * the base value is then set to the resolved targetID. Failures propagate as exceptions, not
     * as a false return.
     */
    protected boolean onValidate() throws Exception {
        boolean rtn = !validate(getEditText());
        if (!rtn) {
            super.setValue(targetID);
        }
        return true;
    }

    /**
     * Before searching, checks the quick finds registered for this attribute for one marked
     * default. The first default whose ancestor entity is found sets a one-criterion where, and a
     * missing ancestor value throws a message instead. That where stays in place after find; a
     * later user edit clears it when clearWhereOnTextChange is true.
     */
    protected void onChoose() {
        //check for default CustomQuickFind
        AppAttributeInfo attributeInfo = getAttributeInfo();
        if (attributeInfo!=null) {
            long embeddedContainerId = attributeInfo.getID().longValue();

            Vector customQuickFinds = CustomQuickFindHook.getCustomQuickFindManager().getCustomQuickFinds(embeddedContainerId);

            CustomQuickFind customQuickFind;
            for (int i = 0; i < customQuickFinds.size(); i++) {
                customQuickFind = (CustomQuickFind) customQuickFinds.elementAt(i);
                if (customQuickFind.isDefault()){
                long selectAttribute = customQuickFind.getSelectAttribute();
                // Get the entity from where the selectAttribute is placed
                IAppEntity entity = getItemEntity(selectAttribute);
                if (entity != null) {
                    // We have now the selectField value and has to find selected listField value and do a query
                    AppOID value = entity.getSubOID(selectAttribute);
                    if (value == null) {
                        throw AppMsg.create(281480018132996L, getEntityInfo().getID());
                    }

                    AppCriterium appCriterium = new AppCriterium();
                    AppOID[] appOIDs = customQuickFind.getAppOids();
                    appCriterium.putValue(appOIDs, value);
                    appCriterium.setCriteriumOperator(customQuickFind.getOpCriterium());
                    AppWhere appWhere = new AppWhere();
                    appWhere.putValue(1, appCriterium);
                    setWhere(appWhere);
                    break;
                  }
                }
            }
        }
        find();
    }

    protected IAppChooser getChooser() {
        return getChooser(null);
    }

    /**
     * Creates a quick find dialog. A null context gives a null title; otherwise the title is the
     * context plus the owning entity's representation, built as in showAdvancedFind.
     */
    protected IAppChooser getChooser(String context) {
        String parentRep = getParentRep(getEntity());
        parentRep = (parentRep.trim().length() == 0) ? " " : " of " + parentRep;
        return new AppQuickFind(getShell(), (context == null) ? null : context + parentRep);
    }

    /**
     * Both find overloads do nothing on a read-only field.
     */
    public final void find() {
        find(null);
    }

    public final void find(String context) {
        if (!getReadonly()) {
            Cursor cursor = getCursor();
            AppCursor.openWaitCursor(this);
            try {
                focusToDelegate();
                // The context goes in as a StringBuffer, so validate adds no criterion from it and
                // searches with the field's current where alone. A null context takes the same
                // path with a null value, and the find-button flag keeps it from clearing the
                // field.
                validate((context == null) ? null : new StringBuffer(context), true);
            } catch (Throwable t) {
                focusToDelegate();
                AppMessageBox.showError(this.getLabelText(), t);
            } finally {
                setCursor(cursor);
            }
        }
    }

    /**
     * Runs once a lookup has a row count. When the count reaches the entity type's non-negative
     * query restriction, it either goes straight to advanced find or warns the user first.
     * Otherwise it opens the quick find chooser restricted by where. For example, with a
     * restriction of 500 and 800 matching rows, the warning applies; with a negative restriction
     * it never does. It returns true whenever it returns.
     */
    private boolean find(String sValue, int numberOfRows, AppWhere where) {
        if (getEntityInfo() != null) {
            if (!getReadonly()) {
                Cursor cursor = getCursor();
                try {
                    AppCursor.openWaitCursor(this);
                    // Check the size of the quickfind query
                    AppResourceManager rm = AppUIManager.getUserResources();
                    int qs = getEntityInfo().getQueryRestriction();
                    // A one-element array holding the stored choice to open advanced find directly
                    // when the limit is exceeded. It defaults to false.
                    Boolean[] bFlag = {new Boolean(rm.getProperty("QueryRestriction.StartAdvancedFind", false))};
                    int nRet = 1;

                    // Is AdvancedFind allowed?
                    boolean startAdvancedFindIsAllowed = this.getAvancedSearchAllowed();
                    // When the user preference already asks for advanced find and it is allowed
                    // here, the warning is skipped and advanced find opens directly.
                    if (numberOfRows >= qs && qs > -1) {
                        if (rm.getProperty("QueryRestriction.ShowDialogWhenExceeded", true)) {
                            if (!bFlag[0].booleanValue() || !startAdvancedFindIsAllowed) {
                                AppAttributeInfo searchInfo = AppObjectModel.getAttributeInfo(getEntityInfo().getSearchAttributeID());
                                AppAttributeInfo idInfo = AppObjectModel.getAttributeInfo(getEntityInfo().getFunctionalIDAttributeID());
                                Object[] parameters = new Object[3];
                                // The message depends on which of the functional ID and search
                                // attribute exist. There are four variants, each with the
                                // restriction in parameters[0] and the attribute names in
                                // parameters[1] and [2] as available.
                                long lMessage = 281478751780866L;
                                parameters[0] = new Integer(qs);
                                if (idInfo != null && searchInfo != null) {
                                    parameters[1] = idInfo.toString();
                                    parameters[2] = searchInfo.toString();
                                }
                                else if (idInfo != null && searchInfo == null) {
                                    lMessage = 281478937968641L;
                                    parameters[1] = idInfo.toString();
                                }
                                else if (idInfo == null && searchInfo != null) {
                                    lMessage = 281478937968643L;
                                    parameters[1] = searchInfo.toString();
                                }
                                else {
                                    lMessage = 281478937968645L;
                                }
                                String sCbText = startAdvancedFindIsAllowed ? AppUIManager.getLabelText(281478751780868L) : null;
                                String sCustom = startAdvancedFindIsAllowed ? AppUIManager.getLabelText(1000004L) : null;
                                AppMessageBox.Parameter directAdvancedFindNextTime = new AppMessageBox.Parameter(sCbText, false);
                                nRet = AppMessageBox.showError(getLabelText(), AppMsg.create(lMessage, getEntityInfo().getID(), parameters), AppMessageBox.Type.OKCANCEL, AppMessageBox.Severity.WARNING, sCustom, new AppMessageBox.Parameter[]{directAdvancedFindNextTime});
                                // The checkbox state is saved whatever button was pressed, so it
                                // decides the next time the limit is exceeded.
                                rm.setProperty("QueryRestriction.StartAdvancedFind", directAdvancedFindNextTime.isSelected());
                                bFlag[0] = new Boolean(nRet == 10);
                            }
                        }
                        if (bFlag[0].booleanValue() && startAdvancedFindIsAllowed) {
                            showAdvancedFind();
                            // Setting nRet to 2 keeps the quick find chooser from opening as well.
                            nRet = 2;
                        }
                    }
                    // "ok" clicked
                    if (nRet == 1) {
                        IAppChooser chooser = getChooser(sValue);
                        startChooser(chooser, where);
                    }
                }
                finally {
                    setCursor(cursor);
                }
            }
        }
        return true;
    }

    /**
     * If we're validating then a change tells the world about it.
     *
     * @param e the event.
     */
    protected void editTextChanged(ModifyEvent e) {
        // Changes are counted only while validation is on, so the text onFormat writes, with
        // validation off, never marks the field changed.
        if (getValidation()) {
            setChanged(true);
            if (clearWhereOnTextChange) {
                setWhere(null);
            }
        }
    }

    /**
     * Returns the text of the EditText.
     *
     * @return the constraint value
     */
    private String getEditText() {
        String s = eEditText.getText();
        // An empty edit text maps to null, which makes validate clear the field instead of
        // searching.
        return (s.length() == 0) ? null : s;
    }

    private void enableLabel() {
        if (getLabel() != null) {
            // The label stays enabled while the field is enabled and either holds a value or is
            // editable; an empty read-only field greys its label.
            getLabel().setEnabled((getValueAsOID() != null || !getReadonly()) && getEnabled());
        }
    }
    /**
     * KeyPressed.
     *
     * @param event the event.
     */
    private void fieldKeyPress(KeyEvent event) {
        onKeyPress(event);
    }

    /**
     * Shows the current value in the widgets, according to its type. An entity fills targetEntity,
     * targetID, both texts and the related data, then stores its OID in the base value. An AppOID
     * is looked up only when it differs from targetID, which avoids repeating a query for the
     * value already shown. Any other non-null value is validated, and errors just blank the texts.
     * Null blanks everything.
     */
    protected void onFormat() {
        final Object value = getValue();
        if (value instanceof IAppEntity) {
            targetEntity = (IAppEntity) value;
            targetID = targetEntity.getID();
            if (targetID == null) {
                eEditText.setText("");
                eShowText.setText("");
                if (eRelatedData != null) {
                    eRelatedData.setText("");                    
                }
            } else {
                String sEditText = null;
                // The edit text prefers the search attribute, falls back to the functional ID, and
                // lastly to the show text. For example, search value "ACME", ID 42 and show text
                // "Acme Corp" give "ACME"; an empty search value gives "42"; neither gives "Acme
                // Corp".
                if (bHasSearchAttribute) {
                    sEditText = (targetEntity.getValue(getEntityInfo().getSearchAttributeID()) instanceof String)
                            ? (String) targetEntity.getValue(getEntityInfo().getSearchAttributeID())
                            : targetEntity.getValueAsString(getEntityInfo().getSearchAttributeID());
                }
                if ((sEditText == null || sEditText.length() == 0) && bHasFunctionalId) {
                    Object obj = targetEntity.getValue(getEntityInfo().getFunctionalIDAttributeID());
                    if (obj != null) {
                        sEditText = obj.toString();
                    }
                }

                Object obj2 = targetEntity.getValue(getEntityInfo().getDefaultShowAttributeID());
                // avoid feedback loop - no validation when setting text.
                setValidation(false);
                eShowText.setText((obj2 == null) ? "" : obj2.toString());
                eEditText.setText(sEditText == null ? ((obj2 == null) ? "" : obj2.toString()) : sEditText);
                setValidation(true);
                if (eRelatedData != null && targetEntity.getID() != null) {
                    try {
                        // Any RuntimeException while loading related data is ignored, leaving the
                        // box with its previous text.
                        eRelatedData.setText(AppQuickView.loadData(getEntityInfo(), targetEntity, targetEntity.getID()));
                    } catch (RuntimeException e) {
                        // related data is optional
                    }
                }
            }
            super.setValue(targetID);
        } else if (value instanceof AppOID) {
            // Comparison is null-aware through Utils.equals, so a null targetID against a non-null
            // OID still triggers validation.
            if (!Utils.equals(targetID, value)) {
                validate(value);
            }
        } else if (value != null) {
            try {
                validate(value);
            } catch (Exception e) {
                eEditText.setText("");
                eShowText.setText("");
            }
        } else {
            eEditText.setText("");
            eShowText.setText("");
            targetID = null;
            if (eRelatedData != null) {
                eRelatedData.setText("");
            }
        }
        enableLabel();
        // force resize of table when related data is viewed
        if (getParent() != null && getParent().getParent() != null) {
            getParent().getParent().layout();
        }
    }

    /**
     * Validates the LookupField.
     * Will use the validation attribute of the entity to select on, OR when
     * no validation attribute is found the functional-id.
     *
     * @param value Value to validate
     * @return should I pass up the chain?
     */
    private boolean validate(Object value) {
        // Treats the value as direct input: a null value clears the field instead of opening a
        // search.
        return validate(value, false);
    }

    /**
     * Records whether the entity type has a functional ID and a search attribute, and configures
     * the edit text to match. Focus handling that selects all text is added when either exists.
     * The search attribute's system type can force character casing, and its positive max length
     * becomes the text limit. Otherwise the functional ID's max length is applied without that
     * check. Both texts are enabled only when entity info is set.
     */
    public void setEntityInfo(AppEntityInfo ei) {
        super.setEntityInfo(ei);
        if (ei != null) {
            bHasFunctionalId = (ei.getFunctionalIDAttributeID() != null);
            bHasSearchAttribute = (ei.getSearchAttributeID() != null);
            if (bHasFunctionalId || bHasSearchAttribute) {
                eEditText.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent e) {
                        editTextLostFocus();
                    }

                    public void focusGained(FocusEvent e) {
                        editTextGotFocus();
                    }
                });
                AppAttributeInfo ai;
                if (bHasSearchAttribute) {
                    ai = AppObjectModel.getAttributeInfo(ei.getSearchAttributeID());
                    if (ai.getSystemType() == 372965383L) {
                        WidgetUtil.setCharacterCasing(eEditText, true);
                    }
                    if (ai.getMaxLength() > 0) {
                        eEditText.setTextLimit(ai.getMaxLength());
                    }
                } else if (bHasFunctionalId) {
                    ai = AppObjectModel.getAttributeInfo(ei.getFunctionalIDAttributeID());
                    eEditText.setTextLimit(ai.getMaxLength());
                }
            }
        }
        boolean flag = ei != null;
        eEditText.setEnabled(flag);
        eShowText.setEnabled(flag);
    }

    /**
     * Selects the full content when the edit text gets the focus.
     */
    private void editTextGotFocus() {
        // forceFocus takes focus even where setFocus would prefer a child, and selectAll lets
        // typing replace the previous value.
        eEditText.forceFocus();
        eEditText.selectAll();
    }

    /**
     * Queries the changed state when the edit text loses the focus.
     */
    private void editTextLostFocus() {
        if (getValidation()) {
            getChanged();
        }
    }

    /**
     * Moves the focus to the edit text.
     */
    public void focusToDelegate() {
        // When the edit text is enabled, the swap to the edit text and forceFocus are queued with
        // asyncExec. The disposed check covers a field closed before the runnable runs. A disabled
        // edit text falls back to the base class's focus handling.
        if (eEditText.getEnabled()) {
            try {
                setValidation(false);
                eEditText.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        if (eEditText.isDisposed())
                            return;
                        eShowText.setVisible(false);
                        eEditText.setVisible(true);
                        eEditText.forceFocus();
                    }
                });
            } finally {
                setValidation(true);
            }
        } else {
            super.focusToDelegate();
        }
    }

    /**
     * Sets the Icon for the LookupField.
     */
    public void setIcon(String icon) {
        // An icon is shown only when forms are set to display pictures and the image provider
        // resolves the name; in every other case the image is cleared.
        if (AppDataForm.getShowPicturesInForms() && icon != null) {
            Image imgDesc = AppUIManager.getImageProvider().getIcon(icon);
            if (imgDesc != null) {
                setImage(imgDesc);
            } else {
                setImage(null);
            }
        } else {
            setImage(null);
        }
    }

    /**
     * Applies a lookup result. With an entity set, the OID is opened from it, so the value becomes
     * a full entity and onFormat can fill every text; a null OID clears the value. If opening
     * fails, the error is shown and the value is set to null, with listeners notified. Without a
     * set, the OID alone is stored through the other overload.
     */
    private void setFindResult(IAppEntitySet es, AppOID oid) {
        if (es != null) {
            try {
                targetID = oid;
                if (oid != null) {
                    setValue(es.open(oid, false));
                } else {
                    setValue(null);
                }
                fireValueChanged();
            } catch (Throwable t) {
                AppMessageBox.showError(this.getLabelText(), t);
                setValue(null);
                fireValueChanged();
                setValidation(true);
            }
        } else {
            setFindResult(oid);
        }
    }

    private void setFindResult(AppOID oid) {
        try {
            targetID = oid;
            setValue(targetID);
            fireValueChanged();
        } catch (Throwable t) {
            AppMessageBox.showError(this.getLabelText(), t);
            setValidation(true);
        }
    }

    /**
     * validate disables this button during a multi-result chooser, so an override changes which
     * control is disabled.
     */
    protected Button getButton() {
        return chooser;
    }

    /**
     * Validate the given value.
     *
     * @param value the value to validate
     * @param findButtonPressed true if coming from after the find-button
     * @return true (finally).
     */
    private boolean validate(final Object value, final boolean findButtonPressed) throws RuntimeException {
        // *should* I pass on?
        if (value == null && !findButtonPressed) {
            // A null value that did not come from the find button means the user emptied the text,
            // so the field is cleared.
            clear();
            return true;
        }
        // containing entityInfo
        AppEntityInfo ei = getEntityInfo();
        if (ei != null) {
            // The lookup starts from the field's current where. The typed criterion goes under key
            // 1, the same key the quick-find code uses.
            AppWhere w = getWhere();
            if (w == null) {
                w = new AppWhere();
            }
            boolean directInput = false;
            boolean valueIsLong = true;
            AppOID attributeID = null;
            try {
                // An OID is matched against the primary key attribute.
                if (value instanceof AppOID) {
                    targetID = (AppOID) value;
                    attributeID = ei.getPrimaryKeyID();
                    w.putValue(1, new AppCriterium(attributeID.longValue(), targetID));
                } else if (value instanceof String) {
                    // Text is first read as a number for the functional ID: "1234" looks up
                    // functional ID 1234. Text that is not a number, such as "ACM", throws
                    // NumberFormatException and turns into a prefix search "ACM*" on the search
                    // attribute. Without a functional ID the search attribute is used at once, and
                    // without either a message is thrown. Values of other types, such as the
                    // StringBuffer from find, add no criterion.
                    if (ei.getFunctionalIDAttributeID() == null) {
                        // Without a functional id fall back to the search attribute
                        throw new NumberFormatException();
                    }
                    attributeID = ei.getFunctionalIDAttributeID();
                    String sValue = ((String) value).trim();
                    w.putValue(1, new AppCriterium(attributeID.longValue(), new Long(sValue)));
                }

            } catch (NumberFormatException e) {
                valueIsLong = false;
                if (ei.getSearchAttributeID() == null) {
                    throw AppMsg.create(9L, getEntityInfo().getID());
                } else {
                    attributeID = ei.getSearchAttributeID();
                    if (value instanceof String) {
                        String sValue = ((String) value).trim();
                        w.putValue(1, new AppCriterium(attributeID.longValue(), sValue + "*"));
                    } else {
                        w.putValue(1, new AppCriterium(attributeID.longValue(), value + "*"));
                    }
                }
                // Marks that the where came from typed text on the search attribute, which keeps
                // the count-only branch below from being taken.
                directInput = true;
            }

            // The lookup below runs on this copy of w, while the count-only branch queries w
            // itself.
            AppWhere wWithView = new AppWhere();
            wWithView.merge(w);
            boolean appwhereMerged = false;

            AppGeneralSettings.getValueAsBoolean(633318783779316L);

            // Requests the primary key, show, search and functional ID attributes, which are the
            // ones onFormat reads to fill the texts.
            AppAttributeSelection aas = new AppAttributeSelection();
            aas.putValueIfNotExists(ei.getPrimaryKeyID());
            aas.putValueIfNotExists(ei.getDefaultShowAttributeID());
            aas.putValueIfNotExists(ei.getSearchAttributeID());
            aas.putValueIfNotExists(ei.getFunctionalIDAttributeID());

            // With the general setting on, a find-button press with no typed value only counts the
            // rows. It then hands the count to find(String, int, AppWhere), which applies the
            // query restriction and opens a chooser without auto-selecting even a single hit.
            if (AppGeneralSettings.getValueAsBoolean(633318783779316L) && findButtonPressed && value == null && !directInput) {
                // Do the count
                IAppEntitySet aes = getDataProvider().find(this, aas, w);
                int recordCount = aes.getEntityCount();
                return find((getLabel() != null) ? ((Label) getLabel()).getText() : null, recordCount, w);
            } else if (w.getSize() > 0 || findButtonPressed) {
                IAppEntitySet aes = getDataProvider().find(this, aas, wWithView);
                int recordCount = (aes != null) ? aes.getEntityCount() : 0;
                AppOID[] idlist = (aes != null) ? aes.getIdList() : new AppOID[0];

                // Zero hits clear targetID and the show text, then throw a not-found message. The
                // message differs for an OID or numeric lookup, a find with no value, and a
                // search-attribute lookup, which names the attribute. One hit sets the result.
                // Several hits open a chooser, unless the ID list holds exactly one entry.
                switch (recordCount) {
                    case 0: {
                        targetID = null;
                        eShowText.setText("");
                        AppOID oid = getEntityInfo().getID();
                        if (appwhereMerged) {
                            IAppEntitySet oriaes = getDataProvider().find(this, aas, w);
                            int oriRecordCount = oriaes.getEntityCount();
                            // If we found no row, we will give the "Nothing found" error message.
                            if (oriRecordCount > 0) {
                                // Otherwise some rows were found, but the user has no permission to view any of them!
                                throw AppMsg.create(3L, oid);
                            }
                        }

                        if (valueIsLong) {
                            if (value == null) {
                                throw AppMsg.create(281480018132996L, oid);
                            } else {
                                throw AppMsg.create(4474929155L, oid);
                            }
                        } else {
                            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attributeID);
                            if (ai != null) {
                                throw AppMsg.create(10L, oid, ai.getText());
                            } else {
                                throw AppMsg.create(281480018132996L, oid);
                            }
                        }
                    }
                    case 1:
                        if (idlist != null && idlist.length > 0) {
                            setFindResult(aes, idlist[0]);
                            break;
                        } else {
                            throw AppMsg.create(3L, getEntityInfo().getID());
                        }
                    default:

                        if (idlist != null && idlist.length == 0) {
                            throw AppMsg.create(3L, getEntityInfo().getID());
                        } else if (idlist != null && idlist.length == 1) {
                            setFindResult(aes, idlist[0]);
                            break;
                        } else {
                            // The chooser button is disabled while the dialog runs and restored in
                            // finally, even when find throws.
                            Button chooser = getButton();
                            boolean isEnabled = chooser.getEnabled();
                            chooser.setEnabled(false);
                            try {
                                // For typed input, the dialog context is the label text; from the
                                // find button, it is the value's text. For example, typing "AC"
                                // that matches three rows calls find(label, 3, w), and the quick
                                // find then lists the rows matching "AC*".
                                return find(!findButtonPressed ? (getLabel() != null) ? getLabelText() : null : (value == null) ? null : value.toString(), recordCount, w);
                            } finally {
                                chooser.setEnabled(isEnabled);
                            }
                        }
                }
            }
        }
        return true;
    }

    public void setReadonly(boolean flag) {
        if (getReadonly() != flag) {
            // The drop-down's enabled state is saved before super.setReadonly and restored
            // afterwards, so the menu keeps working in read-only mode for quick view and open,
            // while typing and the chooser are disabled.
            boolean enabled = dropDown.getEnabled();
            super.setReadonly(flag);
            eEditText.setEditable(!flag);
            chooser.setEnabled(!flag);
            dropDown.setEnabled(enabled);
        }
    }

    /**
     * Handles events of the entities this field listens to.
     *
     * @param e the event.
     */
    public void entityEvent(IAppEntity entity, AppEntityEvent e) {
        // After base handling, an event with reason 2 for an entity that has an ID becomes the new
        // value, refreshing the texts. Other reasons get only the base handling.
        super.entityEvent(entity, e);
        switch (e.reason) {
            case 2:
                if (entity != null && entity.getID() != null) {
                    setValue(entity);
                }
                break;
            default:
                break;
        }
    }

}
