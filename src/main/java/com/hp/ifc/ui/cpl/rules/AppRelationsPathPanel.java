/*
 * Builds a panel where the user picks a source attribute and then a chain of relation types, where
 * each chosen step narrows and enables the next. Choosing the source, by selection or by typing,
 * filters the first lookup on the entity that the source attribute points to. It also clears that
 * lookup and enables it. Choosing a relation type opens that record to read its target item and
 * group type, then uses them to filter, clear and enable the following lookup. getPath, setPath,
 * findLastRelType and getTargetItem read or fill the lookups in order and stop at the first empty
 * one.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.actions.AppRelationPathInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AbstractAttributeVisitor;
import com.hp.ifc.ui.AppFieldArrowButton;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Panel for choosing a relations path.
 */
public class AppRelationsPathPanel extends Composite {
    /**
     * Caller-supplied listener, fired after each source change and on every relation type change
     * so the caller can re-check required fields.
     */
    private ChangeListener onRequiredFieldsChanged;
    protected AppSeparator sep;
    protected AppFieldArrowButton sourceControl;
    /**
     * One lookup per step of the chain, sized by relTypesCount. Each is created disabled and
     * enabled only once the step before it is filled.
     */
    protected AppLookupField[] relTypeFields;
    protected AppEntityInfo entityInfo;
    protected AppEntityHome relationTypeHome;
    protected int clientWidth;
    /**
     * The default of 4 is always replaced by the constructor argument.
     */
    protected int relTypesCount = 4;

    public AppRelationsPathPanel(Composite parent, int style, AppEntityInfo entityInfo, ChangeListener onRequiredFieldsChanged, int relTypesCount) {
        super(parent, style);
        setLayout(new RowLayout());
        this.relTypesCount = relTypesCount;
        this.entityInfo = entityInfo;

        this.onRequiredFieldsChanged = onRequiredFieldsChanged;

        AppSession session = AppUIManager.getSession();
        // Home of relation type records. The chain opens a chosen relation type here to read its
        // target item and group type.
        relationTypeHome = (AppEntityHome) session.getEntityHome(633318787187182L);

        this.sep = new AppSeparator(session, this, 16384);
        sep.setLabelText(633318789152848L);

        sourceControl = new AppFieldArrowButton(this, 131072, 633318789152851L);
        sourceControl.setEntityInfo(entityInfo);
        sourceControl.setRequired(true);
        // Limits the source menu to attributes whose chain can start a relation path, up to three
        // levels deep.
        sourceControl.setAttributeVisitor(new AbstractAttributeVisitor() {
            // Ids of every entity that appears as the ITEM of a relation type. They are loaded
            // once when the visitor is built, and duplicates are kept because only contains() is
            // used.
            private List<AppOID> itemsSet;

            {
                // include reference to Item attributes only
                AppSession session = AppUIManager.getSession();
                AppEntityHome home = (AppEntityHome) session.getEntityHome(633318787187182L);
                AppWhere where = new AppWhere(281480895201284L, new Boolean(false)); // LOOKUP
                AppAttributeSelection attributes = new AppAttributeSelection();
                attributes.putValue(633318787187190L); // ITEM
                // Queries relation types matching the LOOKUP criterion with value false and
                // fetches only their ITEM reference.
                IAppEntitySet relationTypes = home.find(attributes, where);
                AppOID[] ids = relationTypes.getIdList();
                itemsSet = new ArrayList<AppOID>();
                for (int cnt = 0; cnt < ids.length; cnt++) {
                    AppOID itemOID = (AppOID) relationTypes.getAttributeValue(ids[cnt], 633318787187190L); // ITEM
                    itemsSet.add(itemOID);
                }
            }

            public int getMaxDepth() {
                return 3;
            }

            // Shows an attribute only when it has the checked system type and its target entity is
            // the item of some relation type.
            public boolean isShown(AppAttributeInfo ai, int level) {
                AppEntityInfo attEI = ai.getEntityToInfo();
                final boolean isRelationTypeAvailable = attEI != null && itemsSet.contains(attEI.getID());
                final boolean isEntityReference = ai.getSystemType() == 372965377L;
                if (isRelationTypeAvailable && isEntityReference) return true;
                else return false;
            }

            // Offers a submenu for references of that system type whose target is not such an
            // item, so the user can drill deeper toward one that is. This is the exact complement
            // of isShown for those references.
            public boolean hasSubMenu(AppAttributeInfo ai, int level) {
                AppEntityInfo attEI = ai.getEntityToInfo();
                final boolean isRelationTypeAvailable = attEI != null && itemsSet.contains(attEI.getID());
                if (ai.getSystemType() == 372965377L &&
                        !isRelationTypeAvailable) return true;
                else return false;
            }
        });
        // Selection and typing both run onSourceChanged. Repeating it leaves the same state
        // because updateValue skips equal values.
        sourceControl.addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        onSourceChanged();
                    }
                }
        );
        sourceControl.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                onSourceChanged();
            }
        });

        sourceControl.setLayoutData(new RowData(true));

        relTypeFields = new AppLookupField[relTypesCount];

        for (int cnt = 0; cnt < relTypesCount; cnt++) {
            // Builds a 1-based label, so the field at cnt 0 gets "1".
            String relTypeLabel = AppUIManager.getLabelText(
                    633318789152854L,
                    new String[]{(cnt + 1) + ""}); // Relation Type {0}


            relTypeFields[cnt] = createLookupField(session, this, relTypeLabel);
            // The last field gets no chaining listener because it has no following field, and
            // getNext would return null for it.
            if (cnt < relTypesCount - 1) {
                relTypeFields[cnt].addChangeListener(
                        new ChangeListener() {
                            public void valueChanged(ChangeEvent e) {
                                onRelTypeChanged(e);
                            }
                        }
                );
            }

            relTypeFields[cnt].addChangeListener(onRequiredFieldsChanged);
            relTypeFields[cnt].setLayoutData(new RowData(true));
        }
    }

    /**
     * Example: field 1 is set to relation type R whose TO_ITEM is X and TO_GROUP_TYPE is G. Field
     * 2 then gets the filter ITEM = X plus GROUP_TYPE_RANGE = G, and it is cleared and enabled. If
     * field 1 is emptied, field 2 keeps its old filter but is cleared and disabled.
     */
    protected void onRelTypeChanged(ChangeEvent e) {
        AppLookupField source = (AppLookupField) e.getSource();
        AppLookupField target = getNext(source);

        boolean isSourceSet = source.getValue() != null;
        if (isSourceSet) {
            AppAttributeSelection attSel = new AppAttributeSelection();
            attSel.putValue(633318787187186L); // TO_ITEM
            attSel.putValue(633318787514448L); // TO_GROUP_TYPE

            IAppEntity entity = relationTypeHome.open(source.getValueAsOID(), attSel);
            AppOID toItem = (AppOID) entity.getSubOID(633318787187186L);
            AppOID toGrpType = (AppOID) entity.getSubOID(633318787514448L);

            AppWhere where = new AppWhere(
                    633318787187190L, // ITEM
                    toItem
            );

            // The group type criterion is added at position 1, after the ITEM criterion, and only
            // when the relation type has a group type.
            if (toGrpType != null) {
                where.putValue(1, new AppCriterium(
                        633318787514452L, // GROUP_TYPE_RANGE
                        toGrpType
                ));
            }

            target.setWhere(where);
        }

        // Clears the next field even when a new value is set, because its previous value may not
        // fit the new filter.
        clear(target);
        target.setEnabled(isSourceSet);
    }

    protected void clear(AppLookupField field) {
        updateValue(field, null);
    }

    /**
     * Linear search by identity. It returns null for the last field or for a field that is not
     * part of this panel.
     */
    protected AppLookupField getNext(AppLookupField current) {
        for (int cnt = 0; cnt < relTypeFields.length - 1; cnt++) {
            if (current == relTypeFields[cnt]) {
                return relTypeFields[cnt + 1];
            }
        }
        return null;
    }

    protected AppLookupField createLookupField(AppSession session, Composite parent, String text) {
        AppLookupField field = new AppLookupField(session, parent, 0);
        field.setClearWhereOnTextChange(false);
        field.setLabelText(text);
        field.setEntityInfo(relationTypeHome.getEntityInfo());
        field.setEnabled(false);

        return field;
    }

    /**
     * An empty source clears and disables the first field but leaves its filter unchanged. In both
     * cases the caller's listener is fired with the source control as the event source.
     */
    protected void onSourceChanged() {
        boolean isSourceEntered = getSourceName().length() != 0;
        if (isSourceEntered) {
            // from is null when the name matches no attribute of the entity.
            AppOID from = getAttributeEntityOID(getSourceName());
            AppWhere where = new AppWhere(
                    633318787187190L, // ITEM
                    from);

            relTypeFields[0].setWhere(where);
        }
        updateValue(relTypeFields[0], null);
        relTypeFields[0].setEnabled(isSourceEntered);


        ChangeEvent e = new ChangeEvent(sourceControl);
        onRequiredFieldsChanged.valueChanged(e);
    }

    public String getSourceName() {
        // The value is trimmed, so a whitespace-only entry counts as no source.
        return sourceControl.getSelection().trim();
    }

    /**
     * getAttribute yields the chain of attribute OIDs for the name. The last one is the final
     * attribute, and the id of its target entity is returned. For example, a two-step name such as
     * a.b uses the second OID. It returns null when the name resolves to nothing.
     */
    private AppOID getAttributeEntityOID(String name) {
        AppOID[] att = entityInfo.getAttribute(name);
        if (att == null || att.length == 0) return null;
        AppAttributeInfo ai = (AppAttributeInfo) AppObjectModel.getAttributeInfo(att[att.length - 1]);
        return ai.getEntityToInfo().getID();
    }

    /**
     * Only a real change sets the value, marks the field changed and validates it, so setting the
     * same value again does not mark the field as edited.
     */
    protected void updateValue(AppLookupField field, Object value) {
        if (!AppUtilities.equals(field.getValue(), value)) {
            field.setValue(value);
            field.setChanged(true);
            field.validate();
        }
    }

    /**
     * Resets only the source selection. It is distinct from clear(field), which empties a single
     * lookup.
     */
    public void clear() {
        sourceControl.setSelection(null);
    }

    /**
     * Walks the fields from the first and stops at the first empty one. For fields holding A, B,
     * empty, D it returns B, and D is ignored.
     */
    public AppOID findLastRelType() {
        AppOID oid = null;
        for (int cnt = 0; cnt < this.relTypesCount; cnt++) {
            AppOID nextOID = (AppOID) relTypeFields[cnt].getValueAsOID();
            if (nextOID == null) break;
            else oid = nextOID;
        }
        return oid;
    }

    public boolean isAllRequiredFieldsFilled(String targetAtt) {
        return isAllRequiredFieldsFilled(getAttributeEntityOID(targetAtt));
    }

    /**
     * Returns false when no relation type is chosen or when the chain ends at a different entity
     * than oid.
     */
    public boolean isAllRequiredFieldsFilled(AppOID oid) {
        AppOID target = getTargetItem();

        if (target == null) return false;

        return target.equals(oid);
    }

    public AppOID getTargetItem() {
        //Get last relation type
        AppOID last = findLastRelType();
        if (last == null) return null;

        //get to_item for last relation type
        IAppEntity relType = relationTypeHome.open(last, new AppAttributeSelection(633318787187186L)); // TO_ITEM
        AppOID toItem = (AppOID) relType.getSubOID(633318787187186L);
        return toItem;
    }

    public AppRelationPathInfo getPath() {
        AppRelationPathInfo path = new AppRelationPathInfo();
        // The source attribute comes from the first attribute set matching the name. If there is
        // none, it is left unset on the path.
        AppOID[][] attribsSet = entityInfo.getAttribsSetFromAttributeName(getSourceName());
        if (attribsSet != null && attribsSet.length > 0)
            path.setSourceAttribute(attribsSet[0]);

        List<AppOID> relTypesVector = new ArrayList<AppOID>();
        // Collects relation types with the same stop-at-first-empty rule as findLastRelType.
        for (int cnt = 0; cnt < relTypesCount; cnt++) {
            AppOID oid = (AppOID) relTypeFields[cnt].getValueAsOID();
            if (oid == null) break;
            else relTypesVector.add(oid);
        }

        AppOID[] relTypesArray = new AppOID[relTypesVector.size()];
        relTypesVector.toArray(relTypesArray);
        path.setRelationTypes(relTypesArray);

        return path;
    }

    public void setPath(AppRelationPathInfo path) {
        // Sets the source first, so its listeners reset the first field before the stored relation
        // types are filled in order.
        sourceControl.setSelection(path.getSourceAttributeAsString());

        AppOID[] relTypesArray = path.getRelationTypes();

        if (relTypesArray != null) {
            int cnt = 0;
            // stops at the first relation type that cannot be set
            try {
                for (; cnt < relTypesArray.length; cnt++) {
                    updateValue(relTypeFields[cnt], relTypesArray[cnt]);
                }
            } catch (AppException ex) {
                // For this error id, it names the failing OID in a message and clears that field.
                // The remaining relation types are skipped, and any other AppException propagates.
                if (ex.getId() == 4474929155L)
                {
                    AppMessageBox.showError(AppMsg.create(
                            633318793413121L,
                            relTypesArray[cnt].toString()));
                    updateValue(relTypeFields[cnt], null);
                } else
                    throw ex;
            }
        }
    }
}
