/*
 * Wizard that holds one rule and the entity it belongs to, and adds four pages in a fixed order:
 * event type, conditions, actions, then name. Subclasses must supply the event type and actions
 * pages; the conditions and name pages have default factories that can be overridden. Pages reach
 * the shared rule and entity through _getRuleInfo and _getEntityInfo. Finishing asks the user a
 * confirmation question first.
 */
package com.hp.ifc.ui.cpl.rules.rule;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppWizard;

public abstract class AbstractRuleWizard extends AppWizard {

    protected RuleEventTypePage pRuleEventType;
    protected ConditionsPage pConditions;
    protected ActionsPage pActions;
    protected RuleNamePage pRuleName;
    protected AppAbstractRuleInfo _ruleInfo;
    protected AppEntityInfo _entityInfo;

    public AbstractRuleWizard(long title, AppAbstractRuleInfo ruleInfo, AppEntityInfo oEntityInfo) {
        super(title);
        _ruleInfo = ruleInfo;
        _entityInfo = oEntityInfo;
        // The base title is captured before the entity suffix is added, so each page title is the
        // plain wizard title.
        String pageTitle = getWindowTitle();
        setWindowTitle(pageTitle + " - " + _entityInfo.toString());
        // The factory methods run inside this constructor, before a subclass's own field
        // initializers and constructor body, so overrides must not rely on subclass fields.
        addPage(pRuleEventType = createRuleEventTypePage());
        addPage(pConditions = createConditionsPage());
        addPage(pActions = createActionsPage());
        addPage(pRuleName = createRuleNamePage());

        pRuleEventType.setTitle(pageTitle);
        pConditions.setTitle(pageTitle);
        pActions.setTitle(pageTitle);
        pRuleName.setTitle(pageTitle);

    }

    public boolean performFinish() {

        // Only a dialog result of 2 keeps the wizard open by returning false; every other answer
        // lets it finish.
        int result = AppMessageBox.showQuestion(4025024520L,
                281479176192051L, new String[0]);
        if (result == 2) {
            return false;
        }

        return true;

    }

    protected abstract RuleEventTypePage createRuleEventTypePage();

    protected ConditionsPage createConditionsPage() {
        return new ConditionsPage();

    }

    protected abstract ActionsPage createActionsPage();

    protected RuleNamePage createRuleNamePage() {
        return new RuleNamePage();

    }

    protected AppAbstractRuleInfo _getRuleInfo() {
        return _ruleInfo;

    }
    protected AppEntityInfo _getEntityInfo() {
        return _entityInfo;

    }
}
