/*
 * Edits an image-name value as text plus a preview icon. onFormat shows the stored name without an
 * .ico or .gif suffix and loads the matching icon. onChoose lets the user pick a new name through
 * an icon dialog, stores it and validates it.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppImageName;
import com.hp.ifc.ui.AppIconChooser;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.wf.AppSession;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public final class AppIconField extends AppChooserField
{
   private Image icon;

   public AppIconField(AppSession session, Composite parent, int style)
   {
      super(session, parent, style);
   }

   protected void postInitialize()
   {
      super.postInitialize();
      setDataType(AppDataTypes.get(AppImageName.class));
   }

   protected void onFormat()
   {
      String filename = (String) getValue();

      if (filename != null)
      {
         // Only a trailing .ico or .gif is removed, so "save.gif" becomes "save"; the shortened
         // name is both the visible text and the key passed to the image provider.
         filename = chopFileExtension(filename);

         super.getEdit().setText(filename);
         icon = AppUIManager.getImageProvider().getIcon(filename);
      }
      else
      {
         super.getEdit().setText("");
         icon = null;
      }

      setImage(icon);
   }

   private static String chopFileExtension(String filename)
   {
      // Both suffixes are four characters long, so the same cut applies; any other extension, such
      // as .png, is kept.
      if (filename.endsWith(".ico"))
         filename = filename.substring(0, filename.length() - 4);
      else if (filename.endsWith(".gif"))
         filename = filename.substring(0, filename.length() - 4);

      return filename;
   }

   protected IAppChooser getChooser()
   {
      return null;
   }

   protected void onChoose()
   {
      AppIconChooser dlg = new AppIconChooser(getShell());

      String iconName = (String) getValue();

      if (iconName != null)
      {
         File iconFile = new File(iconName);
         // Only the last path element goes to the dialog, so a stored "img/save.ico" preselects
         // "save.ico".
         iconName = iconFile.getName();
      }

      dlg.setIconName(iconName);

      // A return code of 0 is treated as confirmation; any other result leaves the value
      // untouched.
      if (dlg.open() == 0)
      {
         setChanged(true);

         // The file must exist while the value is validated; a temporary one is created if needed
         File iconFile = new File(AppSystem.getImagesFolder(), dlg.getIconName());
         // Remembered so that only a file created here is deleted after validation; an existing
         // image is left in place.
         boolean exist = iconFile.exists();

         if (!exist)
         {
            try
            {
               iconFile.createNewFile();
            }
            catch (IOException e)
            {
            }
         }

         // Only the bare file name is stored, not the images-folder path.
         setValue(iconFile.getName());
         validate();

         if (!exist)
            iconFile.delete();
      }
   }

   public static final String REVISION = "$Revision: 15 $";
}
