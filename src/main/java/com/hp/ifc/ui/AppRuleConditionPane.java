/*
 * An SWT composite that edits one rule condition. The left side is an attribute path chosen from
 * the entity's field tree. The operator list is rebuilt to match that attribute. The right side is
 * either a literal value or a second attribute, and the two editors share one stacked container so
 * only one shows at a time. An optional NOT dropdown and a scheduler group add a signed time
 * offset against a time attribute, plus execute-once and support-hours flags. setEntityInfo fills
 * the attribute menus and must run first; setRuleConditionInfo loads an existing condition and
 * getRuleConditionInfo builds one back. Widget events pass through fieldTextChanged,
 * operatorSelectedIndexChanged, setValueEnabled and rightSideTypeChanged, which keep the radio
 * buttons, enabled states and visible editor consistent, and edits are relayed to one outer
 * ChangeListener.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppChooseAttributeField;
import com.hp.ifc.ui.fld.AppDeltaTimeField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppCriteriumOperator;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppUseSupportHours;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Controls for specifying a single condition for "run when" (or "execute only
 * when") rules.
 */

public class AppRuleConditionPane extends Composite {
    /**
     * The maximum level rules can search back and include 'children' values.
     */
    private static final int MAX_MENU_DEPTH = 2;

    /**
     * dropdown whether we want the operator to be NOT
     */
    private Combo cbWhereOperator;

    /**
     * Field on the left-hand side of the condition.
     */
    private AppChooseAttributeField bFields;

    /**
     * Operator to use in the condition.
     */
    private Combo cbOperator;

    /**
     * Value to check for in the condition.
     */
    private AppCriteriumField cfValue;

    /**
     * "Comparison" label.
     */
    private Label lOperator;

    /**
     * Left-hand attribute path last accepted by fieldTextChanged or setRuleConditionInfo.
     * updateValueControl pushes it into cfValue. It is null while no attribute is chosen.
     */
    private AppOID[] attribute;

    private boolean conditionIsRemoved = false;

    /**
     * Radio pair that decides whether the right side is the literal editor cfValue or the
     * attribute picker rightSideAttribute. The selection drives createConditionInfo, getCompleted
     * and which control rightSideTypeChanged puts on top of the stack.
     */
    private Button rbField;
    private Button rbValue;

    private boolean bEvent = true;

    /**
     * Field on the right-hand side of the condition.
     */
    private AppChooseAttributeField rightSideAttribute;

    /**
     * Group box for scheduler.
     */
    private AppPropertyGroup gbScheduler;

    /**
     * Scheduler checkboxes whose change handlers copy their state into onlyExecuteOnce and
     * useSupportHours, which getRuleConditionInfo then reads.
     */
    private AppBooleanField bOnlyExecuteOnce;
    private AppBooleanField bUseSupportHours;

    /**
     * Its value becomes the rule's trigger-on-this-attribute flag. Its visibility is passed to
     * getRuleOperators in fillOperatorList, so it also affects which operators are offered.
     */
    private AppBooleanField bTriggerAttribute;

    /**
     * Offset magnitude in milliseconds. cbBeforeAfter supplies the sign and bTimeFields supplies
     * the attribute the offset is measured against.
     */
    private AppDeltaTimeField diff;
    private Combo cbBeforeAfter;
    private AppChooseAttributeField bTimeFields;
    /**
     * Time attribute path, recomputed by getRuleConditionInfo each time a rule is built, or set to
     * null there when bTimeFields is disabled.
     */
    private AppOID[] timeAttribute;

    /**
     * onlyExecuteOnce and useSupportHours are held per pane; _bTimedAvailable is static and shared
     * by every AppRuleConditionPane in the JVM. onlyExecuteOnce and useSupportHours are written
     * from the checkbox handlers and in setRuleConditionInfo.
     */
    private boolean onlyExecuteOnce = false;
    private boolean useSupportHours = false;
    private static boolean _bTimedAvailable = true;

    /**
     * Copied unchanged into every rule condition built by getRuleConditionInfo.
     */
    private int sortOrder = -1;

    /**
     * When false, the constructor gives the scheduler group a layout height of 0, so the group
     * exists but takes no space.
     */
    private boolean bShowScheduler;

    /**
     * Raw SWT listener that setOutListener registers on the operator combo and both radio buttons.
     */
    private org.eclipse.swt.widgets.Listener outListener;

    /**
     * The only receiver of valueChanged notifications. While it is null, edits are not reported
     * anywhere.
     */
    private com.hp.ifc.ui.fld.ChangeListener outChangeListener;

    public static final String REVISION =
            "$Revision: 20 $";

    /**
     * All child widgets are created first, their listeners are wired, the initial enabled state is
     * set, and only then is the FormLayout installed and layout data attached. FormAttachments to
     * other controls require those controls to exist.
     */
    public AppRuleConditionPane(Composite parent, boolean bShowScheduler) {
        super(parent, SWT.NONE);

        this.bShowScheduler = bShowScheduler;

        // Starts with no items. setRuleConditionInfo fills it with a blank entry and an
        // upper-cased label, and getRuleConditionInfo treats index 1 as negation.
        cbWhereOperator = new Combo(this, SWT.READ_ONLY);
        cbWhereOperator.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                valueChanged();
            }
        });

        // Left-hand attribute picker. Each change runs fieldTextChanged, which rebuilds the
        // operator list and the right-side choices for the new attribute.
        bFields =
                new AppChooseAttributeField(AppUIManager.getSession(), this,
                        Integer.MIN_VALUE);
        bFields.setRequired(true);
        bFields.addChangeListener(new com.hp.ifc.ui.fld.ChangeListener() {
            /** @see com.hp.ifc.ui.fld.ChangeListener#valueChanged(ChangeEvent)*/
            public void valueChanged(ChangeEvent arg0) {
                fieldTextChanged();
            }
        });

        Label lField = new Label(this, SWT.LEFT);
        lField.setText(
                AppUIManager.getLabelProvider().getLabelText(
                        2464153907L));

        lOperator = new Label(this, SWT.LEFT);
        lOperator.setText(
                AppUIManager.getLabelProvider().getLabelText(
                        474546204L));
        cbOperator = new Combo(this, SWT.READ_ONLY);
        cbOperator.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                operatorSelectedIndexChanged();
            }
        });

        rbValue = new Button(this, SWT.RADIO);
        rbValue.setText(
                AppUIManager.getLabelProvider().getLabelText(
                        474546207L));
        rbValue.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                rightSideTypeChanged();
            }
        });

        // Host for both right-side editors. Its StackLayout shows only topControl, which
        // rightSideTypeChanged swaps between cfValue and rightSideAttribute.
        Composite container = new Composite(this, SWT.NONE);
        container.setLayout(new StackLayout());

        cfValue = new AppCriteriumField(container, SWT.NONE, false);
        cfValue.createControl();
        cfValue.setRequired(true);
        // Both committed value changes and each text modification are forwarded as valueChanged,
        // so the outer listener also sees edits still in progress.
        cfValue.addOnValueChanged(new com.hp.ifc.ui.fld.ChangeListener() {
            /** @see com.hp.ifc.ui.fld.ChangeListener#valueChanged(ChangeEvent)*/
            public void valueChanged(ChangeEvent e) {
                AppRuleConditionPane.this.valueChanged();
            }
        });
        cfValue.addOnTextChanged(new ModifyListener() {

            /** @see ModifyListener#modifyText(ModifyEvent)*/
            public void modifyText(ModifyEvent e) {
                AppRuleConditionPane.this.valueChanged();
            }
        });
        StackLayout layout = (StackLayout) container.getLayout();
        // The literal-value editor is the visible right side until a radio selection changes it.
        layout.topControl = cfValue;

        rbField = new Button(this, SWT.RADIO);
        rbField.setText(
                AppUIManager.getLabelProvider().getLabelText(
                        2464153907L));
        rbField.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                rightSideTypeChanged();
            }
        });

        rightSideAttribute =
                new AppChooseAttributeField(
                        AppUIManager.getSession(),
                        container,
                        Integer.MIN_VALUE);
        rightSideAttribute.setRequired(true);
        rightSideAttribute.addChangeListener(
                new com.hp.ifc.ui.fld.ChangeListener() {
                    /** @see com.hp.ifc.ui.fld.ChangeListener#valueChanged(ChangeEvent)*/
                    public void valueChanged(ChangeEvent e) {
                        AppRuleConditionPane.this.valueChanged();
                    }
                });

        bTriggerAttribute = new AppBooleanField(AppUIManager.getSession(), this, 0);
        bTriggerAttribute.setLabelText(281478350831705L);

        // The right-side choice starts disabled. setValueEnabled enables it once an operator that
        // requires a value is selected.
        rbValue.setEnabled(false);
        rbField.setEnabled(false);
        rightSideAttribute.setEnabled(false);

        // Scheduler group holding the offset, direction, time attribute and the two flags.
        // getRuleConditionInfo uses bTimeFields.getEnabled(), not this group's checked state, to
        // decide whether a timed offset is stored.
        gbScheduler =
                new AppPropertyGroup(
                        this,
                        32,
                        281478886785026L,
                        null);
        diff =
                new AppDeltaTimeField(
                        0,
                        1,
                        0,
                        AppUIManager.getSession(),
                        gbScheduler.getControlPanel(),
                        0);
        // Two-entry direction combo. getRuleConditionInfo maps index 0 to a factor of -1 and index
        // 1 to +1, and setRuleConditionInfo maps a negative stored offset back to index 0.
        cbBeforeAfter = new Combo(gbScheduler.getControlPanel(), SWT.READ_ONLY);
        cbBeforeAfter.add(
                AppUIManager.getLabelText(281478886653955L));
        cbBeforeAfter.add(
                AppUIManager.getLabelText(
                        281478886653956L));
        // A preselected entry matters because getSelectionIndex returns -1 with no selection, and
        // (-1 << 1) - 1 would give a factor of -3 instead of a sign.
        cbBeforeAfter.select(0);
        cbBeforeAfter.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                valueChanged();
            }
        });
        bTimeFields =
                new AppChooseAttributeField(
                        AppUIManager.getSession(),
                        gbScheduler.getControlPanel(),
                        Integer.MIN_VALUE);
        bTimeFields.addChangeListener(new com.hp.ifc.ui.fld.ChangeListener() {
            public void valueChanged(ChangeEvent arg0) {
                AppRuleConditionPane.this.valueChanged();
            }
        });
        bTimeFields.setRequired(true);
        bOnlyExecuteOnce =
                new AppBooleanField(
                        AppUIManager.getSession(),
                        gbScheduler.getControlPanel(),
                        0);
        bOnlyExecuteOnce.setLabelText(281484627542749L);
        bOnlyExecuteOnce.addChangeListener(
                new com.hp.ifc.ui.fld.ChangeListener() {
                    public void valueChanged(ChangeEvent e) {
                        bOnlyExecuteOnceChanged();
                    }
                });
        bUseSupportHours =
                new AppBooleanField(
                                AppUIManager.getSession(),
                                gbScheduler.getControlPanel(),
                                0);
                bUseSupportHours.setLabelText("Use support hours");
                bUseSupportHours.addChangeListener(
                        new com.hp.ifc.ui.fld.ChangeListener() {
                            public void valueChanged(ChangeEvent e) {
                                bUseSupportHours();
                            }
                        });
        // With no operator selected, setValueEnabled finds required false, so both radios and both
        // editors start disabled and cleared.
        gbScheduler.setChecked(false);
        setOperatorEnabled(false);
        setValueEnabled(false);

        setLayout(new FormLayout());

        // Empty spacer at the top-left. cbWhereOperator hangs 5 pixels below it, which puts the
        // dropdown roughly on the same row as the input controls, while the labels and radios sit
        // on the top row.
        Label emptyLabel = new Label(this, SWT.LEFT);
        emptyLabel.setText("");
        
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);
        
        emptyLabel.setLayoutData(fd);
        
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(emptyLabel, 5);
        cbWhereOperator.pack();
        cbWhereOperator.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(cbWhereOperator, 5);
        fd.top = new FormAttachment(0, 0);
        lField.setLayoutData(fd);

        // bFields, cbOperator and the container all attach below rbValue, so the input row sits
        // under the label and radio row. The left half of the pane is 0 to 50 percent, and the
        // right half starts at 50 percent.
        fd = new FormData();
        fd.left = new FormAttachment(cbWhereOperator, 5);
        fd.right = new FormAttachment(50, 0);
        fd.top = new FormAttachment(rbValue, 5);
        bFields.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(50, 5);
        fd.top = new FormAttachment(0, 0);
        lOperator.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(50, 5);
        fd.top = new FormAttachment(rbValue, 5);
        cbOperator.setLayoutData(fd);

        fd = new FormData();
        // The radio buttons sit on the top row to the right of the operator combo, above the
        // stacked editor they control.
        fd.left = new FormAttachment(cbOperator, 10);
        fd.top = new FormAttachment(0, 0);
        rbValue.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(rbValue, 20);
        fd.top = new FormAttachment(0, 0);
        rbField.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(cbOperator, 5);
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(rbValue, 5);
        container.setLayoutData(fd);
        
        fd = new FormData();
        fd.left = new FormAttachment(cbWhereOperator, 5);
        fd.top = new FormAttachment(container, 5);
        fd.right = new FormAttachment(100, 0);
        bTriggerAttribute.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(bTriggerAttribute, 15);

        // A height of 0 hides the scheduler when bShowScheduler is false, while keeping it in the
        // attachment chain.
        if (!bShowScheduler) {
            fd.height = 0;
        }
        gbScheduler.setLayoutData(fd);
        // The scheduler panel uses its own FormLayout. The offset takes the left half, the
        // direction combo and time attribute share the right half of the first row, and the two
        // checkboxes go on the row beneath.
        gbScheduler.getControlPanel().setLayout(new FormLayout());
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(50, 0);
        fd.top = new FormAttachment(0, 0);
        diff.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(50, 5);
        fd.top = new FormAttachment(0, 0);
        cbBeforeAfter.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(cbBeforeAfter, 5);
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(0, 0);
        bTimeFields.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(diff, 5);
        bOnlyExecuteOnce.setLayoutData(fd);
        fd = new FormData();
        fd.left = new FormAttachment(50, 5);
        fd.top = new FormAttachment(diff, 5);
        bUseSupportHours.setLayoutData(fd);
    }

    /**
     * Makes sure that a condition object can be created from the current
     * data.
     */
    private final void checkCondition() throws Exception {
        // Builds a condition only to surface its exceptions. A NumberFormatException has its
        // message passed to cfValue.select, and is then rethrown as an application message that
        // includes the text of the value attribute's display format. Any other exception selects
        // the value editor and is rethrown unchanged.
        try {
            createConditionInfo();
        } catch (NumberFormatException e) {

           cfValue.select(e.getMessage());
           cfValue.select();
           throw AppMsg.create(
                   281479373717506L,
                   cfValue.getAttributeInfo()
                           .getDisplayFormat(
                                   cfValue.getAttributeInfo().getDisplayFormat(
                                           AppUIManager.getSession())).toString(AppUIManager.getSession()));

        } catch (Exception e) {
            cfValue.select();
            throw e;
        }
    }

    /**
     * Create an app condition info object based on the attribute, operator,
     * value, and/or compare attribute.
     */
    private final AppConditionInfo createConditionInfo() {
        // Value side: clears any compare attribute so an earlier attribute choice is not kept,
        // then uses the condition built by cfValue.
        if (rbValue.getSelection()) {
            rightSideAttribute.setAttribute(null);
            return this.cfValue.getConditionInfo();
        }

        else if (rbField.getSelection()) {
            // Attribute side: clears the literal and builds a condition from the left path and
            // operator value only. getRuleConditionInfo passes the compare path separately through
            // getCompareAttribute. With no operator selected, getOperator() is null and this line
            // throws, which getRuleConditionInfo turns into a null result.
            cfValue.setValue(null);
            return new AppConditionInfo(bFields.getAttribute(),
                    this.getOperator().value, null, null);
        }

        else {
            // Reached when neither radio is selected, for example for an operator that needs no
            // value, where setValueEnabled clears both radios.
            return this.cfValue.getConditionInfo();

        }
    }

    /**
     * Clears the left attribute, the operator selection and the literal values. It leaves the
     * radio buttons, the compare attribute and the scheduler as they are.
     */
    public void clear() {
        bFields.setAttribute(null);
        cbOperator.select(-1);
        cfValue.setValues(null);
    }

    /**
     * Pushes the current left path and operator into cfValue so the editor can adapt to them. For
     * an operator that needs no value, the existing literal is dropped.
     */
    private void updateValueControl() {
        cfValue.setAttribute(attribute);
        cfValue.setOperator(this.getOperator());
        AppCriteriumOperator oOperator = this.getOperator();
        if (oOperator != null
                && !AppCriteriumOperatorEnum.isRequired(oOperator.value)) {
            this.cfValue.setValue(null);            
            
        }
    }

    /**
     * Builds the compare-attribute menu from the path cfValue holds, which updateValueControl
     * copies from attribute. The last element's info sets the type to match. Passing true for
     * checkForSameAttribute keeps the left path itself out of the menu. The result is null when
     * cfValue has no path.
     */
    private AppFieldInfo[] getFieldInfosRightSideAttribute() {
        // get the right side attribute
        AppOID[] attributes = cfValue.getAttribute();
        AppAttributeInfo attribInfo = null;

        if (attributes != null) {
            attribInfo = AppObjectModel
                    .getAttributeInfo(attributes[attributes.length - 1]);
        }
        AppFieldInfo[] fieldInfos = getRightSideAttributes(
                bFields.getEntityInfo(), attribInfo, attributes, null,
                0, true);
        return fieldInfos;
    }

    /**
     * The previous compare choice may not match the new left attribute, so it is cleared before
     * the menu is rebuilt.
     */
    private void updateFieldControl() {
        // call this when attribute has changed
        rightSideAttribute.setAttribute(null);
        rightSideAttribute.setFieldInfo(getFieldInfosRightSideAttribute());
    }

    /**
     * Runs when the left attribute changes. A non-empty path is stored, the value is cleared and
     * the operator list is rebuilt. An empty path disables and clears the operator and value. The
     * closing calls run in order: operatorSelectedIndexChanged pushes the new path into cfValue,
     * then updateFieldControl can build its menu from it, then the value control and visible
     * editor are refreshed.
     */
    private void fieldTextChanged() {
        AppOID[] attribs = bFields.getAttribute();

        if ((attribs != null) && (attribs.length > 0)) {
            attribute = attribs;
            setValue(null);

            fillOperatorList(AppObjectModel.getAttributeInfo(attribs[attribs.length - 1]));
            setValue(null);

        } else {
            setOperatorEnabled(false);
            setValueEnabled(false);
            setValue(null);
            attribute = null;
        }
        operatorSelectedIndexChanged();
        updateFieldControl();
        updateValueControl();
        rightSideTypeChanged();
    }

    private void bOnlyExecuteOnceChanged() {
        onlyExecuteOnce = bOnlyExecuteOnce.getValueAsBoolean();
        valueChanged();
    }

    private void bUseSupportHours() {
        useSupportHours = bUseSupportHours.getValueAsBoolean();
        valueChanged();
    }
    /**
     * The operators offered depend on the attribute's primitive type, the trigger checkbox's
     * visibility and the target entity ID, which is null when the attribute has no target entity.
     * Each operator is stored as combo data keyed by its display text, which is how getOperator
     * maps the selected text back to an operator, so equal texts share one key. The first operator
     * is selected and its effects applied before the combo is enabled.
     */
    private void fillOperatorList(AppAttributeInfo attribInfo) {
        int iType = attribInfo.getPrimitiveType();
        AppOID entityTo =
                attribInfo.getEntityToInfo() != null ? attribInfo.getEntityToInfo().getID() : null;
        AppCriteriumOperator[] ops =
                AppCriteriumOperatorEnum.getRuleOperators(iType, bTriggerAttribute.getVisible(), entityTo);

        cbOperator.removeAll();

        for (int i = 0; i < ops.length; i++) {
            cbOperator.add(ops[i].toString());
            cbOperator.setData(ops[i].toString(), ops[i]);
        }

        cbOperator.select(0);
        operatorSelectedIndexChanged();
        setOperatorEnabled(true);
    }

    /**
     * Get the path describing the attribute this pane is operating on.
     */
    private final AppOID[] getAttribute() {
        return bFields.getAttribute();
    }

    /**
     * Get a rule condition info object from the data in this control.
     */
    public final AppRuleConditionInfo getRuleConditionInfo() {
        // The offset is stored only while bTimeFields is enabled. For example, 2 hours (7,200,000
        // ms) with direction index 0 gives 7,200,000 * ((0 << 1) - 1) = -7,200,000, and index 1
        // gives +7,200,000. Any exception while building, such as no operator on the attribute
        // side, is printed and the method returns null, so callers must handle null.
        AppRuleConditionInfo rci = null;
        try {
            AppConditionInfo ci = this.createConditionInfo();
            long when = 0;
            if (bTimeFields.getEnabled()) {
                when =
                        diff.getMillis()
                                * ((cbBeforeAfter.getSelectionIndex() << 1) - 1);
                timeAttribute = bTimeFields.getAttribute();
            } else {
                timeAttribute = null;
            }
            rci =
                    new AppRuleConditionInfo(
                            ci,
                            getCompareAttribute(),
                            when,
                            timeAttribute);
            rci.setNegator(cbWhereOperator.getSelectionIndex() == 1);
            rci.setSortOrder(sortOrder);

        } catch (Exception e) {
            AppDebug.printStackTrace(e);
            return null;
        }

        // These setters run after the try block has completed, and they read the execute-once and
        // support-hours flags and the trigger checkbox, not the scheduler group.
        rci.setOnlyExecuteOnce(onlyExecuteOnce);
        rci.setUseSupportHours(useSupportHours);
        rci.setTriggerOnThisAttribute(
                bTriggerAttribute.getValueAsBoolean());
        return rci;
    }

    /**
     * @return the path that will be passed to AppConditionInfo as the
     * compare attribute
     */
    private AppOID[] getCompareAttribute() {
        return rightSideAttribute.getAttribute();
    }

    /**
     * @return an array that will be passed to AppConditionInfo as the values
     */
    private final Object[] getValues() throws Exception {
        return this.cfValue.getValues();

    }

    /**
     * @return an entity info that describes one of the entities that this
     * pane is operating on.
     */
    public final AppEntityInfo getEntityInfo() {
        return this.bFields.getEntityInfo();
    }

    /**
     * @return the current operator or null if none
     */
    private final AppCriteriumOperator getOperator() {
        return (AppCriteriumOperator) cbOperator
                .getData(cbOperator.getText());
    }

    /**
     * A condition is complete once an operator is chosen and either the operator needs no value,
     * or the selected radio side has a non-null first entry. For example, a required operator with
     * the value radio selected and values {null} gives false. A required operator with neither
     * radio selected also gives false.
     */
    public final boolean getCompleted() {
        AppCriteriumOperator op = getOperator();
        boolean flag = false;

        if (op != null) {
            if (op.required) {
                try {
                    Object[] values = getValues();
                    Object[] compareAttrib = getCompareAttribute();

                    if (rbField.getSelection()) {
                        flag = compareAttrib != null && compareAttrib.length > 0 && compareAttrib[0] != null;
                    } else if (rbValue.getSelection()) {
                        flag = values != null && values.length > 0 && values[0] != null;
                    }
                } catch (Exception e) {
                    flag = false;
                }
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Updates the controls based on the current selection.
     * Called internally when the operator is changed.
     */
    private void operatorSelectedIndexChanged() {
        // setValueEnabled runs again after updateValueControl because that step can clear the
        // literal for the new operator. The second pass re-derives the radio selection from what
        // is actually left.
        setValueEnabled(true);
        updateValueControl();
        this.setValueEnabled(true);
    }

    /**
     * Set the condition from the info provided.
     */
    public final void setRuleConditionInfo(
            AppRuleConditionInfo conditionInfo,
            boolean bTimedAvailable) {
        // Each load refills the NOT combo and resets both flags and checkboxes before reading
        // conditionInfo, so no state remains from a previously loaded rule.
        cbWhereOperator.setItems(new String[] {" ",
                AppUIManager.getLabelText(3047555177L).toUpperCase()});
        cbWhereOperator.select(0);
        onlyExecuteOnce = false;
        useSupportHours = false;
        bOnlyExecuteOnce.setValue(Boolean.FALSE);
        bUseSupportHours.setValue(Boolean.FALSE);
        if (conditionInfo != null) {
            this.bFields.setAttribute(conditionInfo.getAttribute());
            attribute = conditionInfo.getAttribute();
            // A non-null condition must carry a non-empty attribute path, because its last element
            // is read here. fillOperatorList also runs operatorSelectedIndexChanged, which can
            // clear the value, so the operator, value and compare path are restored only after it.
            fillOperatorList(AppObjectModel
                    .getAttributeInfo(attribute[attribute.length - 1]));

            updateFieldControl();

            setOperator(conditionInfo.getCriteriumOperator());
            setValue(conditionInfo.getValue());
            setCompareAttributes(conditionInfo.getCompareAttribute());
            bTriggerAttribute.setValue(
                    new Boolean(conditionInfo.getTriggerOnThisAttribute()));
            cbWhereOperator.select(conditionInfo.isNegator() ? 1 : 0);
            updateValueControl();
            // Timed settings load only when both a non-zero offset and a time attribute are
            // stored. The absolute offset goes to diff and the sign picks the direction, so
            // -7,200,000 loads as 7,200,000 with direction index 0.
            if (conditionInfo.getWhen() != 0
                    && conditionInfo.getTimedAttribute() != null) {
                AppOID[] attrib = conditionInfo.getTimedAttribute();
                setTimeAttribute(attrib);
                bTimeFields.setAttribute(attrib);
                gbScheduler.setChecked(true);
                long when = conditionInfo.getWhen();
                diff.setMillis(Math.abs(when));
                cbBeforeAfter.select(when < 0 ? 0 : 1);
                onlyExecuteOnce = conditionInfo.getOnlyExecuteOnce();
                useSupportHours = conditionInfo.getUseSupportHours();
                bOnlyExecuteOnce.setValue(new Boolean(onlyExecuteOnce));
                bUseSupportHours.setValue(new Boolean(useSupportHours));               
            }
        } else {
            // New conditions default to triggering on this attribute.
            bTriggerAttribute.setValue(Boolean.TRUE);
        }
        // Re-derives the radios from the loaded data. A non-null value selects the value radio,
        // and a non-null compare path is checked afterwards, so it takes priority.
        this.setValueEnabled(true);
    }

    /**
     * Set the entity root that this condition pane operates on.
     */
    public final void setEntityInfo(AppEntityInfo entityInfo) {
        // Must run before the pane is used, because it fills both attribute menus. entityInfo must
        // be non-null, since its ID is read for the entity home. The support-hours checkbox is
        // shown only when that home's ghost entity implements IAppUseSupportHours.
        this.bFields.setEntityInfo(entityInfo);
        this.bFields.setFieldInfo(getAttributes(entityInfo, null, 0));

        this.bTimeFields.setEntityInfo(entityInfo);
        this.bTimeFields.setFieldInfo(getTimeAttributes(entityInfo, null, 0));
        AppEntityHome home = AppUIManager.getEntityHome(entityInfo.getID());
        bUseSupportHours.setVisible(home.getGhostEntity() instanceof IAppUseSupportHours);

        if (cfValue != null) {
            cfValue.setEntityInfo(entityInfo);
            rightSideAttribute.setEntityInfo(entityInfo);
        }

    }

    /**
     * fillOperatorList reads this visibility, so it only affects the operators offered by lists
     * built after the call.
     */
    public final void setTriggerOnThisFieldVisible(boolean visible) {
        bTriggerAttribute.setVisible(visible);
    }

    /**
     * Set the operator selection to the one given.
     */
    private final void setOperator(AppCriteriumOperator operator) {
        // A null operator leaves the selection unchanged. A valid operator is matched by equals
        // against the data stored for each combo item. If none matches, it is inserted at index 0
        // and selected, so a loaded rule keeps an operator the current type would not offer. An
        // operator with an invalid value throws InvalidEnumException.
        if (operator != null) {
            if (AppCriteriumOperatorEnum.valid(operator.value)) {
                boolean found = false;
                String[] obj = cbOperator.getItems();
                for (int i = 0; i < obj.length; i++) {
                    AppCriteriumOperator op =
                            (AppCriteriumOperator) cbOperator.getData(obj[i]);
                    if (operator.equals(op)) {
                        cbOperator.select(i);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    cbOperator.add(operator.toString(), 0);
                    cbOperator.setData(operator.toString(), operator);
                    cbOperator.select(0);
                }
            } else
                throw new InvalidEnumException(
                        "operator",
                        operator.value,
                        AppCriteriumOperatorEnum.class);
        }
    }

    /**
     * Set enabled state of the operator selection.
     */
    private void setOperatorEnabled(boolean flag) {
        // Disabling also clears the selection, so getOperator no longer finds data for the earlier
        // operator's text.
        lOperator.setEnabled(flag);
        cbOperator.setEnabled(flag);

        if (!flag) {
            cbOperator.select(-1);
        }
    }

    /**
     * Set the value displayed in the right-side control.
     */
    public void setValue(Object value) {
        cfValue.setValue(value);
    }

    /**
     * Set rightSideAttribute. This takes an array that describes a path
     * through the hierarchy of an item, like we pass into AppConditionInfo.
     */
    private void setCompareAttributes(AppOID[] compareAttributes) {
        rightSideAttribute.setAttribute(compareAttributes);
    }

    /**
     * Sets the enabled state of the value control based on the operator.
     */
    private void setValueEnabled(boolean flag) {
        // With no operator selected, getOperator() throws and required stays false. A required
        // operator lets the radios take flag, and each editor follows its radio. Otherwise
        // everything is disabled and flag is forced to false.
        boolean required = false;
        try {
            required = this.getOperator().required;
        } catch (Exception e) {

        } finally {

            if (required) {
                rbValue.setEnabled(flag);
                rbField.setEnabled(flag);

                rightSideAttribute.setEnabled(rbField.getSelection());
                cfValue.setEnabled(rbValue.getSelection());
            } else {
                rbValue.setEnabled(false);
                rbField.setEnabled(false);

                rightSideAttribute.setEnabled(false);
                cfValue.setEnabled(false);
                flag = false;
            }

            // When disabled, both sides and both radios are cleared. When enabled, the radio is
            // re-selected from the existing content. A compare path is checked last, so it wins
            // when both sides are filled.
            if (!flag) {
                rightSideAttribute.setAttribute(null);
                cfValue.setValue(null);
                cfValue.setValues(null);
                rbValue.setSelection(false);
                rbField.setSelection(false);
            } else {
                Object[] oValues = (Object[]) null;
                Object[] compareAttribs = (Object[]) null;
                try {
                    oValues = getValues();
                    compareAttribs = getCompareAttribute();
                } catch (Exception e) {

                }

                if (oValues != null) {
                    rbValue.setSelection(true);
                    cfValue.setEnabled(true);
                    rbField.setSelection(false);
                }
                if (compareAttribs != null) {
                    rbField.setSelection(true);
                    rightSideAttribute.setEnabled(true);
                    rbValue.setSelection(false);
                }
            }

            int operator = -1;
            try {
                operator = getOperator().value;
            } catch (Exception e) {

            }

            // For operator values 6 and 7 the attribute side is cleared and locked, leaving only
            // the literal side.
            if (operator == 6
                    || operator == 7) {
                rightSideAttribute.setAttribute(null);
                rightSideAttribute.setEnabled(false);
                rbField.setSelection(false);
                rbField.setEnabled(false);

            }

            // An empty compare menu disables the attribute side. A null menu, produced when
            // cfValue holds no attribute path, does not trigger this step.
            AppFieldInfo[] fieldInfos = getFieldInfosRightSideAttribute();
            if (fieldInfos != null && fieldInfos.length == 0) {
                rightSideAttribute.setEnabled(false);
                rbField.setSelection(false);
                rbField.setEnabled(false);

            }

            // If a required operator is selected and neither radio ended up selected, the value
            // side becomes the default.
            if (!rbField.getSelection() && !rbValue.getSelection()
                    && operator != -1 && required) {
                rbValue.setSelection(true);
            }

        }
        // Syncs the visible editor and its enabled state with the radio state decided above.
        rightSideTypeChanged();
    }

    /**
     * Forwards each edit to the outer ChangeListener with a null event, so receivers must not rely
     * on an event.
     */
    private void valueChanged() {
        if (this.outChangeListener != null) {
            outChangeListener.valueChanged(null);
        }
    }

    /**
     * Recursively builds the left-hand menu. Each entry is the parent path plus one attribute ID.
     * An attribute is listed when getAttributeIsInMenu accepts it and it is not dependent.
     * Attributes of system type 372965377L are expanded while level is below MAX_MENU_DEPTH, which
     * gives paths of up to three elements: A at level 0, [A,B] at level 1, [A,B,C] at level 2. A
     * null entity yields null.
     */
    private static AppFieldInfo[] getAttributes(
            AppEntityInfo ei,
            AppOID[] attribute,
            int level) {
        if (ei != null) {
            List<AppFieldInfo> fields = new ArrayList<AppFieldInfo>();

            AppAttributeInfo[] attributes = ei.getAttributes();
            AppArrays.sort(attributes);
            for (int i = 0; i < attributes.length; i++) {
                AppAttributeInfo attr = attributes[i];

                // For code entities, attributes with no target entity, a target entity ID of
                // 81687L, or the entity's parent attribute are skipped, neither listed nor
                // expanded.
                if (ei.isCode()
                        && (attr.getEntityToInfo() == null
                                || attr.getEntityToInfo().getID().longValue()
                                        == 81687L
                                || AppUtilities.equals(
                                        attr.getID(),
                                        ei.getParentAttributeID()))) {
                    continue;
                }

                AppOID[] attributeID = { attr.getID()};
                if (attribute != null) {
                    attributeID = new AppOID[attribute.length + 1];
                    for (int j = 0; j < attribute.length; j++) {
                        attributeID[j] = attribute[j];
                    }
                    attributeID[attribute.length] = attr.getID();
                }

                if (getAttributeIsInMenu(attr)) {
                    if (!attr.isDependent()) {
                        fields.add(new AppFieldInfo(attributeID));
                    }
                }

                if (attr.getSystemType() == 372965377L) {
                    // A target is expanded only if it is not a code entity, or if it has
                    // code-typed attributes shown in the field selector. This keeps code entities
                    // with nothing to offer out of the menu.
                    if (level < MAX_MENU_DEPTH
                            && attr.getEntityToInfo() != null
                            && (attr.getEntityToInfo().isCode() == false || itemHasCodeAttributes(attr
                                    .getEntityToInfo()))) {

                        AppFieldInfo[] fieldInfos =
                                getAttributes(attr.getEntityToInfo(),
                                        attributeID,
                                        level + 1);

                        for (int j = 0; j < fieldInfos.length; j++) {
                            fields.add(fieldInfos[j]);
                        }
                    }
                }
            }

            return (AppFieldInfo[]) fields.toArray(
                    new AppFieldInfo[fields.size()]);
        }
        return null;
    }

    /**
     * Returns true if the lookup item type contains any code attributes
     * that are top level in the fly-out menu.
     */
    private static boolean itemHasCodeAttributes(AppEntityInfo ei) {
        // True as soon as one attribute of system type 372965377L targets a code entity and is
        // shown in the field selector. A null entity or no match returns false.
        if (ei != null) {
            AppAttributeInfo[] ais = ei.getAttributes();
            for (int i = 0; i < ais.length; i++) {
                if (ais[i].getSystemType() == 372965377L
                        && ais[i].getEntityToInfo() != null
                        && ais[i].getEntityToInfo().isCode()
                        && ais[i].isShowInFieldSelector()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * An attribute is offered on the left side only if it is visible, shown in the field selector,
     * not computed, and its system type is neither 157308L nor 372965378L.
     */
    private static final boolean getAttributeIsInMenu(AppAttributeInfo ai) {
        if (ai.getVisible()
                && ai.isShowInFieldSelector()
                && !ai.isComputed()
                && ai.getSystemType() != 157308L
                && ai.getSystemType() != 372965378L) {
            return true;
        }
        return false;
    }

    private final void setTimeAttribute(AppOID[] attribute) {
        this.timeAttribute = attribute;
    }

    /**
     * Builds the time-attribute menu with the same path and depth rules as getAttributes, but
     * without sorting or code-entity filtering. The recursion passes the target entity without
     * checking it, so a null target returns null and the copy loop guards against that.
     */
    private static AppFieldInfo[] getTimeAttributes(
            AppEntityInfo ei,
            AppOID[] attribute,
            int level) {
        if (ei != null) {
            List<AppFieldInfo> fields = new ArrayList<AppFieldInfo>();

            AppAttributeInfo[] attributes = ei.getAttributes();

            for (int i = 0; i < attributes.length; i++) {

                AppAttributeInfo attr = attributes[i];
                AppOID[] attributeID = { attr.getID()};
                if (attribute != null) {
                    attributeID = new AppOID[attribute.length + 1];
                    for (int j = 0; j < attribute.length; j++) {
                        attributeID[j] = attribute[j];
                    }
                    attributeID[attribute.length] = attr.getID();
                }

                if (getTimeAttributeIsInMenu(attr)) {
                    if (!attr.isDependent()) {
                        fields.add(new AppFieldInfo(attributeID));
                    }

                }

                if (attr.getSystemType() == 372965377L) {
                    if (level < MAX_MENU_DEPTH) {
                        AppFieldInfo[] fieldInfos =
                                getTimeAttributes(
                                        attr.getEntityToInfo(),
                                        attributeID,
                                        level + 1);
                        for (int j = 0; fieldInfos != null && j < fieldInfos.length; j++) {
                            fields.add(fieldInfos[j]);
                        }
                    }
                }
            }

            return (AppFieldInfo[]) fields.toArray(
                    new AppFieldInfo[fields.size()]);
        }
        return null;
    }

    /**
     * Only visible, selector-shown, non-computed attributes of primitive type 1 qualify as time
     * attributes.
     */
    private static final boolean getTimeAttributeIsInMenu(AppAttributeInfo ai) {
        if (ai.getVisible()
                && ai.getPrimitiveType() == 1
                && ai.isShowInFieldSelector()
                && !ai.isComputed()) {
            return true;
        }
        return false;
    }

    /**
     * The value radio puts cfValue on top. Any other state, including neither radio selected,
     * shows the attribute picker. Both the container and the top control are laid out again so the
     * swapped-in control is sized and drawn.
     */
    private void rightSideTypeChanged() {
        StackLayout layout = (StackLayout) cfValue.getParent().getLayout();

        layout.topControl = this.rbValue.getSelection()
                ? (Control) cfValue
                : (Control) rightSideAttribute;
        cfValue.setEnabled(rbValue.getSelection());
        rightSideAttribute.setEnabled(rbField.getSelection());
        layout.topControl.getParent().layout(true);
        ((Composite) layout.topControl).layout(true);
    }

    /**
     * Recursively lists attributes whose type is compatible with currentAttribute, building paths
     * the same way as getAttributes. With checkForSameAttribute, the path equal to the left path
     * is neither listed nor expanded. A null entity or a null currentAttribute yields null, and
     * callers guard their loops for that.
     */
    private static AppFieldInfo[] getRightSideAttributes(
            AppEntityInfo ei,
            AppAttributeInfo currentAttribute,
            AppOID[] currentAttributeIds,
            AppOID[] attribute,
            int level,
            boolean checkForSameAttribute) {
        if (ei != null && currentAttribute != null) {
            List<AppFieldInfo> fields = new ArrayList<AppFieldInfo>();

            AppAttributeInfo[] attributes = ei.getAttributes();
            for (int i = 0; i < attributes.length; i++) {
                AppAttributeInfo attr = attributes[i];
                AppOID[] attributeID = { attr.getID()};
                if (attribute != null) {
                    attributeID = new AppOID[attribute.length + 1];
                    for (int j = 0; j < attribute.length; j++) {
                        attributeID[j] = attribute[j];
                    }
                    attributeID[attribute.length] = attr.getID();
                }
                if (!checkForSameAttribute
                        || !AppUtilities.equals(
                                currentAttributeIds,
                                attributeID)) {
                    if (isRightSideAttributeValid(currentAttribute, attr)
                            && !attr.isDependent()) {
                        fields.add(new AppFieldInfo(attributeID));
                    }
                    if (attr.getSystemType() == 372965377L) {
                        if (level < MAX_MENU_DEPTH) {
                            AppFieldInfo[] fieldInfos =
                                    getRightSideAttributes(
                                            attr.getEntityToInfo(),
                                            currentAttribute,
                                            currentAttributeIds,
                                            attributeID,
                                            level + 1,
                                            checkForSameAttribute);

                            for (int j = 0; fieldInfos != null && j < fieldInfos.length; j++) {
                                fields.add(fieldInfos[j]);
                            }
                        }
                    }
                }
            }

            return (AppFieldInfo[]) fields.toArray(
                    new AppFieldInfo[fields.size()]);
        }
        return null;
    }

    /**
     * Compatible when both attributes share the same primitive type, one of 0 to 3, and the same
     * Java type. Also compatible when both are of system type 372965377L and point at the same
     * target entity ID. Everything else is rejected.
     */
    private static boolean isRightSideAttributeValid(AppAttributeInfo currentAttribute,AppAttributeInfo ai) {
        currentAttribute.getSystemType();
        ai.getSystemType();

        if (currentAttribute != null) {
            if (currentAttribute.getPrimitiveType() == 3
                    || currentAttribute.getPrimitiveType() == 1
                    || currentAttribute.getPrimitiveType() == 2
                    || currentAttribute.getPrimitiveType() == 0) {
                if (currentAttribute.getPrimitiveType() == ai.getPrimitiveType()) {
                    if (currentAttribute.getJavaType() == ai.getJavaType()) {
                        return true;
                    }
                }
            }
            if (currentAttribute.getSystemType() == 372965377L
                    && ai.getSystemType() == 372965377L) {
                if (currentAttribute.getEntityToInfo() != null
                        && ai.getEntityToInfo() != null
                        && currentAttribute.getEntityToInfo().getID().equals(
                                ai.getEntityToInfo().getID())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds rather than replaces, so each call registers another copy of the listener on the
     * operator combo and both radios.
     */
    public void setOutListener(org.eclipse.swt.widgets.Listener listener) {
        this.outListener = listener;
        this.cbOperator.addListener(SWT.Selection,outListener);
        this.rbField.addListener(SWT.Selection,outListener);
        this.rbValue.addListener(SWT.Selection,outListener);       
    }

    /**
     * Replaces any earlier listener, because valueChanged notifies only one receiver.
     */
    public void setOutChangeListener(
            com.hp.ifc.ui.fld.ChangeListener changeListener) {
        this.outChangeListener = changeListener;

    }

}
