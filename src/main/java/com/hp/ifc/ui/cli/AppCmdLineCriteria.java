package com.hp.ifc.ui.cli;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppCodes;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Vector;

/**
 * Parses criterium strings.
 */
public class AppCmdLineCriteria
{
	private AppCmdLineCriterium[] critList;

	private AppCmdLineCriteria fillCriteria;
	private AppCmdLineCriteria advFillCriteria;
	private AppCmdLineCriteria childCriteria;

	private AppWhere where;

	/**
	 * Contructor.
	 * Parses criteria strings, finds matching attribute OIDs.
	 *
	 * @param entityInfo
	 *   Root entity information.
	 * @param criteria
	 *   Attribute criteria strings.
	 */
	public AppCmdLineCriteria(
		AppEntityInfo entityInfo,
		String[] criteria)
	{
		// Criteria are parsed before the lookup, because the lookup uses each parsed name.
		parseAppCmdLineCriteria(criteria);
		findAttributeAppOIDs(entityInfo);
	}

	/**
	 * Contructor.
	 *
	 * @param criteria
	 *   Vector of AppCmdLineCriterium.
	 */
	public AppCmdLineCriteria(Vector criteria)
	{
		critList = new AppCmdLineCriterium[criteria.size()];
		for (int i = 0; i < critList.length; i++)
		{
			critList[i] = (AppCmdLineCriterium)criteria.elementAt(i);
		}
	}

	/**
	 * Parses criteria strings.
	 *
	 * @param criteria
	 *   Attribute criteria strings.
	 */
	private void parseAppCmdLineCriteria(String[] criteria)
	{
		critList = new AppCmdLineCriterium[criteria.length];
		for (int i = 0; i < critList.length; i++)
		{
			critList[i] = new AppCmdLineCriterium();
			char[] crit = criteria[i].toCharArray();
			int startPos, endPos, critLen;
			critLen = crit.length;
			endPos = critLen;
			startPos = 0;
			// A leading '+' marks fill and '*' marks both fill and advFill; only the first
			// character is checked.
			if (critLen > 0 && (crit[startPos] == '+' || crit[startPos] == '*'))
			{
				if (crit[startPos] == '*')
				{
					critList[i].advFill = true;
				}
				critList[i].fill = true;
				startPos++;
			}
			// Stops at the first operator character, so in "a<=5" the name is "a".
			for (int j = startPos; endPos == critLen && j < critLen; j++)
			{
				switch (crit[j])
				{
				case '=':
				case '<':
				case '>':
				case '#':
				case '%':
				case '!':
				case '[':
					endPos = j;
					break;
				default:
					break;
				}
			}
			critList[i].name = criteria[i].substring(startPos, endPos);
			// An operator needs at least one character after it; a trailing operator with nothing
			// after it is left in the name's position and not parsed.
			if (endPos < critLen - 1)
			{
				startPos = endPos;
				endPos++;
				switch (crit[startPos])
				{
				case '=':
				default:
					break;
				case '<':
				case '>':
					// "<=" and ">=" take two characters; "!" pairs with "=", "#" or "%".
					if (crit[endPos] == '=')
					{
						endPos++;
					}
					break;
				case '#':
				case '%':
					break;
				case '!':
					switch (crit[endPos])
					{
					case '=':
					case '#':
					case '%':
						endPos++;
						break;
					default:
						break;
					}
					break;
				case '[':
					// For "[x]" the operator is the text between the brackets, without them; e.g.
					// "a[in]5" gives operator "in" and value "5".
					startPos++;
					while (++endPos < critLen && crit[endPos] != ']')
					{
						;
					}
					break;
				}
				// Fails when the operator runs to the end with no value after it, or when a '['
				// has no ']'.
				if (endPos >= critLen)
				{
					throw AppMsg.create(
						281478330974210L,
						criteria[i].substring(0, critLen));
				}
				critList[i].operator =
					criteria[i].substring(
						startPos, endPos);
				// Skips the closing bracket so that the value starts after it.
				if (crit[endPos] == ']')
				{
					endPos++;
				}
			}
			if (endPos < critLen)
			{
				startPos = endPos;
				critList[i].value = criteria[i].substring(
					startPos, critLen);
			}
		}
	}

	/**
	 * Finds matching AppOIDs
	 *
	 * @param entityInfo
	 *   Root entity information.
	 */
	private void findAttributeAppOIDs(AppEntityInfo entityInfo)
	{
		for (int i = 0; i < critList.length; i++)
		{
			critList[i].setOIDs(entityInfo);
		}
	}

	/**
	 * Returns criierium list.
	 *
	 * @return
	 *   The criierium list.
	 */
	public AppCmdLineCriterium[] getCriteriumList()
	{
		return critList;
	}

	/**
	 * Returns length of criierium list.
	 *
	 * @return
	 *   The length of the criierium list.
	 */
	public int getLength()
	{
		return critList.length;
	}

	/**
	 * Returns AppWhere for criterium list.
	 *
	 * @return
	 *   The AppWhere for the criierium list.
	 */
	public AppWhere getWhere()
	{
		// The where clause is built once and cached; later changes to critList are not reflected
		// in it.
		if (where == null)
		{
			where = new AppWhere();
			for (int i = 0; i < critList.length; i++)
			{
				AppCmdLineCriterium criterium = critList[i];
				// Criteria whose attribute was not found have no OIDs and are left out.
				if (criterium.getOIDs() != null)
				{
					try
					{
						AppOID[] attributes = criterium.getOIDs();
						int operator = criterium.getOperatorEnum();
						String value = criterium.getValue();

						boolean isCodeText = AppCodes.isCodeText(attributes);
						AppConditionInfo ci = null;
						// Operators 0 and 1 are the = and <> cases named in the getCodeCondition
						// comment.
						if (isCodeText
							&& (
								operator == 0
									|| operator
										== 1))
						{
							ci =
								getCodeCondition(
									attributes,
									operator,
									value);
						}
						else if (
							operator == 0
								&& isEntitySearchCode(attributes))
						{
							ci = getSearchCodeCondition(attributes, value);
						}
						else
						{
							ci = new AppConditionInfo(
								attributes,
								operator,
								value,
								null);
						}
						if (ci != null)
						{
							where.putValue(
								1,
								ci.toCriterium(
									null,
									AppUIManager.getSession()));
						}
					}
					catch (Throwable e)
					{
						// Any failure while building a condition is reported with the criterium's
						// operator text.
						throw AppMsg.create(
							281478328025102L,
							critList[i].operator);
					}
				}
			}
		}
		return where;
	}

	/**
	 * Generates a criterium for the attibute by finding matching CodeID(s).
	 * If no CodeIDs are found, a condition that matches nothing (=) or
	 *   any set value (<>) is used.
	 *
	 * @param attributes
	 *   AppOID[] that identifies nested attributes up to String attribute.
	 * @param operator
	 *   = or <> operator represented in AppCriteria's terms.
	 * @param value
	 *   Value of string attribute.
	 *
	 * @return
	 *   AppConditionInfo.
	 */
	public static AppConditionInfo getCodeCondition(
		AppOID[] attributes,
		int operator,
		String value)
	{
		AppCodes.Code[] codes;
		AppConditionInfo ci = null;
		// The condition is placed on the coded attribute itself, not on its last (text) element.
		attributes = AppUtilities.removeLastAttribute(attributes);
		codes =
			AppCodes.getCode(
				AppUIManager.getSession(),
				AppObjectModel.getAttributeInfo(
					attributes[attributes.length - 1]),
				value);
		if (codes == null || codes.length == 0)
		{
			if (operator == 0)
			{
				ci =
					new AppConditionInfo(
						attributes,
						operator,
						new AppOID(-999L),
						null);
			}
			else if (operator == 1)
			{
				// For <> with no known code, operator 12 is used with no value.
				ci =
					new AppConditionInfo(
						attributes,
						12,
						null);
			}
		}
		else if (codes.length != 1)
		{
			int codeSize = codes.length;
			AppOID[] codeIds = new AppOID[codeSize];
			for (int j = 0; j < codeSize; j++)
			{
				codeIds[j] = codes[j].getID();
			}
			ci = new AppConditionInfo(attributes, operator, codeIds);
		}
		else
		{
			ci =
				new AppConditionInfo(
					attributes,
					operator,
					codes[0].getID(),
					null);
		}
		return ci;
	}

	/**
	 * Tests if coded attribute is an entity attribute.  Implemented by looking
	 *   at another entity's search attribute.
	 *
	 * @param attributes
	 *   AppOID[] that identifies nested attributes up to String attribute.
	 *
	 * @return
	 *   True if entity attribute.
	 */
	private boolean isEntitySearchCode(AppOID[] attributes)
	{
		// There must be a reference attribute before the last element, so fewer than two OIDs is
		// false.
		if (attributes == null || attributes.length < 2)
		{
			return false;
		}
		AppAttributeInfo attribInfo;
		attribInfo = AppObjectModel.getAttributeInfo(
			attributes[attributes.length - 2]);
		if (attribInfo != null
			&& attribInfo.getSystemType() == 372965377L)

		{
			AppEntityInfo entityToInfo = attribInfo.getEntityToInfo();
			// The OIDs are compared with ==, so this is true only when both refer to the same
			// object.
			if (entityToInfo.getSearchAttributeID()
				== attributes[attributes.length - 1])
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Generates a criterium for the attibute by finding the entities whose
	 *   search attribute matches the value.  If no entities are found, a
	 *   condition that matches nothing is used.  If the search finds more
	 *   than 5 matches, the search value is used directly.
	 *
	 * @param attributes
	 *   AppOID[] that identifies nested attributes up to String attribute.
	 * @param value
	 *   Value of string attribute.
	 *
	 * @return
	 *   AppConditionInfo.
	 */
	private AppConditionInfo getSearchCodeCondition(
		AppOID[] attributes,
		String value)
	{
		AppEntityHome home;
		IAppEntitySet set;
		AppWhere where;
		AppConditionInfo ci = null;
		AppAttributeInfo attribInfo;
		attribInfo =
			AppObjectModel.getAttributeInfo(attributes[attributes.length - 2]);
		home = AppUIManager.getSession().getEntityHome(
			attribInfo.getEntityToInfo().getID());
		where = new AppWhere();
		AppCriterium c =
			new AppCriterium(
				new AppOID[] { attributes[attributes.length - 1] },
				value);
		where.putValue(1, c);
		set = home.find(new AppAttributeSelection(), where);
		// Five or fewer matches are turned into an ID list; more than five use a text match on the
		// value.
		if (set == null || set.getEntityCount() <= 5)
		{
			attributes = AppUtilities.removeLastAttribute(attributes);
			if (set == null || set.getEntityCount() == 0)
			{
				ci =
					new AppConditionInfo(
						attributes,
						0,
						new AppOID(-999L),
						null);
			}
			else
			{
				ci =
					new AppConditionInfo(
						attributes,
						0,
						set.getIdList());
			}
		}
		else
		{
			ci =
				new AppConditionInfo(
					attributes,
					0,
					value,
					null);
		}
		return ci;
	}

	/**
	 * Returns list of criierium that involve the fill and
	 *   advanced fill options (cmd line + or *).
	 *
	 * @return
	 *   Filtered list.
	 */
	public AppCmdLineCriteria getFillCriteria()
	{
		// Each filtered list is built once and cached, the same as the where clause.
		if (fillCriteria == null)
		{
			Vector v = new Vector();
			for (int i = 0; i < critList.length; i++)
			{
				if (critList[i].fill)
				{
					v.addElement(critList[i]);
				}
			}
			// The filtered list shares its criterium objects with this list, so their flags are
			// shared too.
			fillCriteria = new AppCmdLineCriteria(v);
		}
		return fillCriteria;
	}

	/**
	 * Returns list of criierium that only involve the advanced
	 *   fill option (cmd line * only).
	 *
	 * @return
	 *   Filtered list.
	 */
	public AppCmdLineCriteria getAdvFillCriteria()
	{
		if (advFillCriteria == null)
		{
			Vector v = new Vector();
			for (int i = 0; i < critList.length; i++)
			{
				if (critList[i].advFill)
				{
					v.addElement(critList[i]);
				}
			}
			advFillCriteria = new AppCmdLineCriteria(v);
		}
		return advFillCriteria;
	}

	/**
	 * Returns child criteria list.  Returns new list with the root attribute
	 *   of each criterium removed, the operator set to = and the handled
	 *   and cached flags reset.
	 *
	 * @return
	 *   Filtered list.
	 */
	public AppCmdLineCriteria getChildCriteria()
	{
		if (childCriteria == null)
		{
			Vector v = new Vector();
			for (int i = 0; i < critList.length; i++)
			{
				v.addElement(critList[i].buildChildCriterium());
			}
			childCriteria = new AppCmdLineCriteria(v);
		}
		return childCriteria;
	}
}
