package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.ev.rules.AppEvaluateCondition;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;

import java.io.Serializable;

/** One part of a parameter text of a rule action: a text followed by an attribute's value. */
public class AppRuleParameterInfo implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private final AppOID id;
	private final int ordering;
	private final String preText;
	private final AppOID[] attribute;

	public AppRuleParameterInfo(AppOID id, int ordering, String preText, AppOID[] attribute)
	{
		this.id = id;
		this.ordering = ordering;
		this.preText = preText;
		this.attribute = attribute;
	}

	public String getPreText()
	{
		return preText == null ? "" : preText;
	}

	public AppOID[] getAttribute()
	{
		return attribute;
	}

	/** The attribute's name, or "" when the part has none. */
	public String getParamAttributeToString()
	{
		// A null and an empty attribute path are treated alike.
		return attribute == null || attribute.length == 0 ? "" : AppDictionary.getInstance().getAttributeText(attribute, false);
	}

	/** The parameters' texts joined, each attribute replaced by its value in the item. */
	public static String toText(AppRuleParameterInfo[] params, AppEvaluateCondition.IValues item)
	{
		StringBuilder sb = new StringBuilder();
		// Null params give "".
		if (params != null)
			for (AppRuleParameterInfo p : params)
			{
				// A null pre-text counts as "".
				sb.append(p.getPreText());
				if (p.attribute != null && p.attribute.length > 0)
				{
					Object v = item.getValue(p.attribute);
					// A missing value adds nothing, so "Id: " with no value stays "Id: ".
					sb.append(v == null ? "" : v);
				}
			}
		return sb.toString();
	}

	/**
	 * The text with each "[attribute name]" of entityInfo replaced by that attribute's value in the
	 * item; brackets that name no attribute stay as they are.
	 */
	public static String substitute(String text, AppEntityInfo entityInfo, AppEvaluateCondition.IValues item)
	{
		// Null text gives "".
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (pos < text.length())
		{
			int begin = text.indexOf('[', pos);
			int end = begin < 0 ? -1 : text.indexOf(']', begin);
			// A '[' with no ']' after it ends the scan, and the rest is copied as it stands.
			if (end < 0)
				break;
			// Only the first path found for the name is used. For example, "Hi [Name]!" with Name
			// "Ann" gives "Hi Ann!".
			AppOID[][] paths = entityInfo.getAttribsSetFromAttributeName(text.substring(begin + 1, end));
			sb.append(text, pos, begin);
			if (paths != null && paths.length > 0)
			{
				Object v = item.getValue(paths[0]);
				sb.append(v == null ? "" : v);
			}
			else
				sb.append(text, begin, end + 1);
			// Scanning resumes after the ']', so an inserted value is never scanned for brackets
			// again.
			pos = end + 1;
		}
		return sb.append(text.substring(pos)).toString();
	}
}
