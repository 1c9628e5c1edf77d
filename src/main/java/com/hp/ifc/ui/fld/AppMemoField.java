/*
 * Multi-line, wrapping, vertically scrolling text field for memo values. Its preferred height
 * comes from a line count, which is either set explicitly or derived once from the attribute's
 * maximum length and then cached.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppMemoText;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class AppMemoField extends AppEditField implements IExpandable
{
   public AppMemoField(AppSession session, Composite parent, int style)
   {
      super(session, parent, style);
   }

   protected void initialize()
   {
      super.initialize();

      orientation = 1;
   }

   protected void postInitialize()
   {
      super.postInitialize();

      setDataType(AppDataTypes.get(AppMemoText.class));
   }

   protected int getAdditionalTextStyle()
   {
      return SWT.MULTI | SWT.V_SCROLL | SWT.WRAP;
   }

   /**
    * -1 means not yet computed; getLineNumber fills it on first use, and setLineNumber can
    * override it.
    */
   private int lineNumber = -1;

   public int getLineNumber()
   {
      if (lineNumber == -1)
      {
         if (getAttributeInfo() != null)
         {
            int maxLen = getAttributeInfo().getMaxLength();

            // For example, a maximum length of 100 gives 4 lines and 80 or less gives 2; more than
            // 255, or no attribute info, gives 8.
            if (maxLen <= 80)
               lineNumber = 2;
            else if (maxLen <= 255)
               lineNumber = 4;
            else
               lineNumber = 8;
         }
         else
            lineNumber = 8;
      }

      return lineNumber;
   }

   public void setDataType(IAppDataType dataType)
   {
      // Skips reapplying an unchanged type, so repeated calls do not rerun the superclass setter.
      if (!Utils.equals(getDataType(), dataType))
         super.setDataType(dataType);
   }

   public void setLineNumber(int lineNumber)
   {
      this.lineNumber = lineNumber;
   }

   public int getPreferedHeight()
   {
      return SWTUtils.getHeightByLines(getDelegate(), getLineNumber());
   }

   public void setReadonly(boolean flag)
   {
      super.setReadonly(flag);

      if (readonly)
      {
         // While read-only, the limit is raised to 0xFFFF only for the format call, so the
         // original limit does not cut off the formatted text; the limit is then restored.
         int originalLimit = edit.getTextLimit();

         edit.setTextLimit(0xFFFF);

         format();

         edit.setTextLimit(originalLimit);
      }
   }
}
