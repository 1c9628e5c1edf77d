/*
 * Base wizard page for editing one rule. Each page has a caption label at the top, an edit area in
 * the middle that the subclass builds, and a read-only text panel in the lower half that shows the
 * whole rule as text. initialize takes the rule and entity objects from the owning
 * AbstractRuleWizard, so every page edits the same rule object. activate refreshes the
 * description, so changes made on earlier pages show when a page is displayed. updateDescription
 * needs both initialize (for _ruleInfo) and createPageControls (for the panel) to have run first.
 */
package com.hp.ifc.ui.cpl.rules.rule;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizard;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractRulePage extends AppWizard.AppWizardPage {

    /**
     * Message id kept until createPageControls, which turns it into the text of the top label.
     */
    protected long messsageId;
		protected AppEntityInfo _entityInfo;
    protected AppAbstractRuleInfo _ruleInfo;
    protected Text descriptionPanel;

    /**
     * @param pageName String
     */
    public AbstractRulePage(String pageName, long LmessageId) {
        super(pageName);
        setTitle(4025024521L, new String[0]);
        setMessage(LmessageId, new String[0]);
        messsageId = LmessageId;

    }

    /**
     * Takes the rule and entity info from the owning wizard.
     * <br><b>Attention</b>: always call this in initialize of a derived class.
     */
    public void initialize() {
        super.initialize();
        // The casts require this page to belong to an AbstractRuleWizard; any other wizard makes
        // them throw ClassCastException.
        _ruleInfo = ((AbstractRuleWizard) getWizard())._getRuleInfo();
				_entityInfo = ((AbstractRuleWizard) getWizard())._getEntityInfo();

    }

    /*
     * @see AppWizardPage#activate()
     */
    public void activate() {
        super.activate();
        updateDescription();

    }

    /*
     * @see AppWizardPage#createPageControls(Composite)
     */
    protected final void createPageControls(Composite parent) {

        // The method is final, so every rule page gets the same label, edit area and description
        // layout; subclasses only fill the middle through createEditArea.
        parent.setLayout(new org.eclipse.swt.layout.FormLayout());

        Label label = new org.eclipse.swt.widgets.Label(parent, org.eclipse.swt.SWT.LEFT);
        label.setText(AppUIManager.getLabelProvider().getLabelText(messsageId));

        org.eclipse.swt.layout.FormData fd = new org.eclipse.swt.layout.FormData();
        fd.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
        fd.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
        fd.top = new org.eclipse.swt.layout.FormAttachment(0, 0);

        label.setLayoutData(fd);

        descriptionPanel = new Text(parent,
                org.eclipse.swt.SWT.BORDER |
                org.eclipse.swt.SWT.V_SCROLL |
                org.eclipse.swt.SWT.H_SCROLL |
                org.eclipse.swt.SWT.MULTI);

        // The background is read before the panel is made read-only and then set back, so the
        // panel keeps the colour it had while editable.
        Color backColor = descriptionPanel.getBackground();
        descriptionPanel.setEditable(false);
        descriptionPanel.setBackground(backColor);
        fd = new org.eclipse.swt.layout.FormData();
        fd.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
        fd.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
        // Starting at 50% gives the description panel the lower half of the page.
        fd.top = new org.eclipse.swt.layout.FormAttachment(50, 0);
        fd.bottom = new org.eclipse.swt.layout.FormAttachment(100, 0);

        descriptionPanel.setLayoutData(fd);

        Composite container = new Composite(parent, org.eclipse.swt.SWT.NONE);

        createEditArea(container);

        fd = new org.eclipse.swt.layout.FormData();
        fd.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
        fd.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
        // The edit container sits 5 pixels below the label and 5 pixels above the description
        // panel, so it gets whatever is left of the upper half.
        fd.top = new org.eclipse.swt.layout.FormAttachment(label, 5);
        fd.bottom = new org.eclipse.swt.layout.FormAttachment(descriptionPanel, -5);

        container.setLayoutData(fd);

    }

    /**
     * Subclasses must set their own layout on the given composite; none is set on it before this
     * call.
     */
    abstract void createEditArea(Composite parent) ;

    public void updateDescription() {

        // Renders the current rule with the UI session, so the panel always shows the rule's
        // present state rather than the widgets' contents.
        descriptionPanel.setText(_ruleInfo.toString(AppUIManager.getSession()));

    }

}
