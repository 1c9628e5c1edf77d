package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppFieldArrowButton;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Renders the parameters of a rule action as an extended memo field. Parameter
 * text will be extracted into AppRuleParameterInfo[]
 * 
 */

public class RuleActionParamsField extends AppMemoField {

	/**
	 * Keep a copy of the string text as displayed. This will be compared to the
	 * text after editing. If they are the same, then we assume the parameters
	 * are unchanged.
	 */
	protected String sOriginalText;

	/**
	 * Cache the parameters controlled by this widget. When edit, create new
	 * AppRuleParameterInfo objects and update this array.
	 */
	private AppRuleParameterInfo[] _actionParameters;

	/** Current revision of this class. */
	public static final String REVISION = "$Revision: 11 $";

	/**
	 * Constructs a new widget.
	 * 
	 * @param session
	 *            A well-established session to use in accessing the core
	 *            server.
	 * @param parent
	 *            The widget that will accept this one as a child.
	 * @param style
	 *            Style bits passed on to the memo field.
	 */
	public RuleActionParamsField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
		setLabelText(416496L);
	}

	/**
	 * Fill in this field with temporary parameters text
	 * 
	 * @param parameters
	 *            AppRuleParameterInfo structure
	 */
	public void fillActionParamsField(AppRuleParameterInfo[] parameters) {
		// Null or empty input leaves the text, original text and cached parameters unchanged.
		if (parameters == null || parameters.length <= 0)
			return;

		StringBuffer sbActions = new StringBuffer();
		for (int i = 0; i < parameters.length; i++) {

			String sTempPre = parameters[i].getPreText();
			String sTempAttr = parameters[i].getParamAttributeToString();

			// Pre-text and attribute text must be non-null here, or equals throws.
			sbActions.append(sTempPre.equals("") ? "" : sTempPre);
			sbActions.append(sTempAttr.equals("") ? "" : "[" + sTempAttr + "]");
		}

		// set value
		sOriginalText = sbActions.toString();
		this.setValue(sOriginalText);
		_actionParameters = parameters;

	}

	/**
	 * Get the AppRuleParameterInfo objects controlled by this widget. If the
	 * parameter field value is the same as the memo text, then return a cached
	 * object - otherwise, assume that the field text has changed and create new
	 * AppRuleParameterInfo using extracted attribute names.
	 * 
	 * @param bFields
	 *            required field arrow
	 * @return the actionParameters - null if no action parameter defined
	 */
	public AppRuleParameterInfo[] getActionParameters(AppFieldArrowButton bFields) {
		// get field value
		String sText = ((Text) getDelegate()).getText();

		// has param field changed or not ?
		if (sText != null && !sText.equals(sOriginalText)) {
			// create parameters array
			_actionParameters = stringToParams(bFields, sText);

			// Updating the baseline avoids reparsing, and new OIDs, on the next call with the same
			// text.
			sOriginalText = sText;
		}

		return _actionParameters;
	}

	/**
	 * Extract parameter data from a string of parameter text. The parameter
	 * text displays as parameter preceding text then an AttributeName in []
	 * (pre1[attribute name 1]pre2[attribute name 2]post).
	 * 
	 * @param bFields
	 *            Arrow button in memo field to add the fields
	 * 
	 * @return AppRuleParameterInfo[], otherwise null
	 */
	protected AppRuleParameterInfo[] stringToParams(
			AppFieldArrowButton bFields, String sParams) {

		if (sParams == null)
			return null;

		List<AppRuleParameterInfo> vParams = new ArrayList<AppRuleParameterInfo>();
		final int MAX_PREAMBLE = 50;
		String sText = sParams;
		int iOrdering = 0;
		// Each pass consumes either one resolved "[name]" with its preceding text, or at most
		// MAX_PREAMBLE plain characters, so iPos always advances and the loop ends.
		for (int iPos = 0; iPos < sText.length();) {
			String sPreText = null;
			AppOID[] oAttribute = null;
			int iPosBeginAttr = sText.indexOf('[', iPos);
			// A '[' counts only if it lies fewer than MAX_PREAMBLE characters ahead; a longer
			// preamble is split into 50-character plain chunks first, e.g. 120 chars before '['
			// become chunks at 0, 50 and 100.
			if (iPosBeginAttr >= 0
					&& iPosBeginAttr - iPos < MAX_PREAMBLE) {
				sPreText = sText.substring(iPos, iPosBeginAttr);
				int iPosEndAttr = sText.indexOf(']', iPosBeginAttr);
				// indexOf returns -1 when no ']' follows; since '[' sits before it, a found ']' is
				// always above 0.
				if (iPosEndAttr > 0) {
					String sAttribute = sText.substring(iPosBeginAttr + 1,
							iPosEndAttr);
					AppOID[][] attribsSet = bFields
							.getEntityInfo()
							.getAttribsSetFromAttributeName(sAttribute);
					if (attribsSet != null) {
						for (int i = 0; i < attribsSet.length; i++) {
							AppOID[] attribs = attribsSet[i];
							if (attribs != null && attribs.length > 0) {
								AppAttributeInfo ai = AppObjectModel
										.getAttributeInfo(attribs[attribs.length - 1]);
								if (bFields
										.getAttributeIsSelectable(
												ai,
												bFields.getEntityInfo(),
												attribs.length - 1)) {
									// The first selectable path wins when one name matches several
									// attribute paths.
									oAttribute = attribs;
									break;
								}
							}
						}
					}
					// Only a resolved attribute consumes the bracket; an unknown or unselectable
					// name falls through and is kept as plain text.
					if (oAttribute != null)
						iPos = iPosEndAttr + 1;
				}
			}

			// This also runs after an unresolved "[name]", discarding the earlier sPreText and
			// rereading from iPos, so the brackets stay in the text.
			if (oAttribute == null) {
				// No attribute resolved: take up to MAX_PREAMBLE characters as plain text
				int iEnd = sText.length() - iPos > MAX_PREAMBLE ? iPos + MAX_PREAMBLE : sText.length();
				// Stop before the next '[' so a following attribute name is not swallowed or split
				int iNext = iPosBeginAttr >= 0 ? sText.indexOf('[', iPosBeginAttr + 1) : -1;
				if (iNext >= 0 && iNext < iEnd)
					iEnd = iNext;
				sPreText = sText.substring(iPos, iEnd);
				iPos = iEnd;

			}
			

			// Empty chunks produce no parameter, so ordering numbers stay contiguous from 0.
			if((sPreText != null && sPreText.length() > 0) ||  oAttribute != null) {
				AppOID oID = AppOIDFactory.create();
				AppRuleParameterInfo oParam = new AppRuleParameterInfo(oID,
						iOrdering++, sPreText, oAttribute);
				vParams.add(oParam);
			}
		}

		// An empty or all-unresolvable string gives an empty array, not null; null comes only from
		// a null input.
		return vParams.toArray(new AppRuleParameterInfo[vParams.size()]);
	}

}
