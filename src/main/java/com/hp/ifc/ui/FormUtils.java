/*
 * Writes a data window's entity as XML under an OpenView root, with an info element built from the
 * print header and footer and a data element holding one entity. Fields are walked page by page
 * from the window's form info, and each page becomes a group. An attribute becomes a field
 * element, a nested table when it is a grid shown in an AppGridView, or the fields of the
 * referenced entity for a dependent reference. Without form info the entity element is written
 * with no groups.
 */
package com.hp.ifc.ui;

import com.hp.ifc.io.AppXmlWriter;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppPageInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.print.AppPrintInfo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * some helpful features for exporting data window data
 *
 */
public final class FormUtils
{

	private FormUtils()
	{
	}

    public static final String REVISION = "$Revision: 21 $";

	/**
	 * export data window data to xml
	 * @param frm
	 * @param os
	 * @param pi
	 * @throws IOException
	 */
	public static void toXML(IAppDataWindow frm, OutputStream os,
		AppPrintInfo pi) throws IOException
	{
		AppXmlWriter xml = new AppXmlWriter(os);
		xml.startElement("OpenView");
		xml.write("\n");
			xml.startElement("info");
				// The header's centre and right text and the footer's centre text become
				// attributes, and the header style always carries the control background colour.
				xml.attribute("header", pi.getHeader().getCenterText());
				xml.attribute("headerright", pi.getHeader().getRightText());
				xml.attribute("footer", pi.getFooter().getCenterText());
				xml.startAttribute("headerStyle");
					xml.write("background:"+AppXmlWriter.toString(AppColor.CONTROL));
				xml.endAttribute();
			xml.endElement("info");
			xml.write("\n");
			xml.startElement("data");
			xml.write("\n");
				xml.startElement("entity");
				xml.attribute("key", frm.getEntityInfo().getID());
				xml.attribute("caption", frm.getEntityInfo().getText());

				xml.write("\n");

				AppFormInfo formInfo = frm.getFormInfo();
				
				AppPageInfo page;
				if(formInfo != null)
				{					
					AppPageInfo[] pages = formInfo.getPages();
					for(int pageID = 0; pageID < pages.length; pageID++)
					{
						page = pages[pageID];
						xml.startElement("group");
						xml.attribute("caption", page.toString());					

						AppAttributeInfo[] attributes = page.getAttributeInfos();
						for(int i = 0; i < attributes.length; i++)
						{
							AppAttributeInfo attribute = attributes[i];
							// Entries without an attribute or without an ID are skipped, so a page
							// can produce an empty group.
							if(attribute != null && attribute.getID() != null)
							{
								// table grid attribute
								if(attribute.getSystemType() == 372965378L)
								{
									// The entity's value is first set into the window's field, and
									// the grid view behind it is then exported; a missing field,
									// or a delegate that is not an AppGridView, writes nothing for
									// this attribute.
									IAppDataField field = frm.getDataField(attribute.getID());
									if (field != null)
									{
										field.setValue(frm.getEntity().getValue(attribute.getID()));

										if (field.getDelegate() instanceof AppGridView)
										{
											AppGridView gv = (AppGridView)field.getDelegate();
											xml.write("\n");
												xml.startElement("table");
												xml.attribute("caption", attribute.getText());
												xml.write("\n");
												ViewUtils.fieldsToXML(gv, xml);
												xml.endElement("table");
										}
									}
								}
								// dependent object reference: export the referenced entity's fields
								else if (attribute.getSystemType() == 372965377L && attribute.isDependent())
								{
									// The role's default form for the referenced entity decides
									// which sub-attributes are written and in what order; with no
									// default form, every attribute of the referenced entity is
									// used instead.
									AppEntityInfo entityTo = attribute.getEntityToInfo();
									AppFormInfo fi = AppUIManager.getSession().getRoleInfo().getDefaultForm(entityTo);
									if(fi != null)
									{
										AppOID[] aggrAttributes = fi.getAttributeIds();
										for(int j = 0; j < aggrAttributes.length; j++)
										{
											AppAttributeInfo subAttribute = AppObjectModel.getAttributeInfo(aggrAttributes[j]);
											// Grid-typed sub-attributes are skipped in both
											// branches; each value is read through a two-step
											// path, the reference ID followed by the sub-attribute
											// ID, and a null value is written as empty text.
											if(subAttribute != null && subAttribute.getSystemType() != 372965378L)
											{
												xml.write("\n");
												xml.startElement("field");
												xml.attribute("key", subAttribute.getID());
												xml.attribute("caption", subAttribute.getText());
												xml.attribute("type", subAttribute.getAttributeTypeName());
												String sValue = frm.getEntity().getValueAsString(new AppOID[]{attribute.getID(), subAttribute.getID()});
												xml.write(sValue == null ? "" : sValue);
												xml.endElement("field");
											}
										}
									}
									else
									{
										AppAttributeInfo[] aggrAttributes = entityTo.getAttributes();
										for(int j = 0; j < aggrAttributes.length; j++)
										{
											AppAttributeInfo subAttribute = aggrAttributes[j];
											if(subAttribute != null && subAttribute.getSystemType() != 372965378L)
											{
												xml.write("\n");
												xml.startElement("field");
												xml.attribute("key", subAttribute.getID());
												xml.attribute("caption", subAttribute.getText());
												xml.attribute("type", subAttribute.getAttributeTypeName());
												String sValue = frm.getEntity().getValueAsString(new AppOID[]{attribute.getID(), subAttribute.getID()});
												xml.write(sValue == null ? "" : sValue);
												xml.endElement("field");
											}
										}
									}

								}
								else
								{
									xml.write("\n");
									xml.startElement("field");
									xml.attribute("key", attribute.getID());
									xml.attribute("caption", attribute.getText());
									xml.attribute("type", attribute.getAttributeTypeName());
									// Only this plain-field branch passes the value through
									// ViewUtils.filter; the dependent-reference branches write the
									// string as returned by the entity.
									String sValue = ViewUtils.filter(frm.getEntity().getValueAsString(attribute.getID()));
									xml.write(sValue == null ? "" : sValue);
									xml.endElement("field");
								}
							}
						}
						xml.write("\n");
						xml.endElement("group");
					}
				}
				xml.write("\n");
				xml.endElement("entity");
				xml.write("\n");
			xml.endElement("data");
		xml.write("\n");
		xml.endElement("OpenView");
		xml.flush();
		xml.close();
	}

}
