/*
 * Builds the admin console navigation tree from the object model, filtered by the session's role.
 * Two root nodes are created, and groups are nested under them whose labels come from label IDs
 * and whose leaves are entity nodes. Most leaves carry an AppOID array as data, often a fixed
 * entity's ID followed by the listed entity's ID. Which groups and leaves appear depends on system
 * administrator, auditor and designer checks. Code entities are placed under their owning master
 * entity by createCodeTree. Every node is created through the addNode overloads, which end in one
 * method.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.AdminConsoleTreeIcon;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppOIDPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Class for building the AdminConsole tree
 */
public class ExportViewAdminTreeBuilder {

  /**
   * Only appends items, so calling it twice on the same tree repeats every root; the session must
   * already have role information.
   */
  public static void buildTree(Tree tree)
  {
    // The entity list is read once here and reused by each per-entity loop below.
    AppEntityInfo[] allEntities = AppObjectModel.getAllEntities();

    boolean bSystemAdministrator = AppUIManager.getSession().getRoleInfo().isSystemAdministrator();

    TreeItem tnSDRoot = addRootNode(tree, 281478584532993L, "ConsoleConfiguration");
    // Gets children only in the block at the end of this method, so it stays empty if that block
    // fails.
    TreeItem tnSPRoot = addRootNode(tree, 281481355985084L, "WebApiApplication");

    // 1. Reporting
    TreeItem tnReporting = addNode(tnSDRoot, 281482637017105L, null, null);
    addNode(tnReporting, AppObjectModel.getEntityInfo(281482637017104L));
    // For all Reporting and Analysis Report types
    AppEntityInfo analyzedDataEntityInfo = AppObjectModel.getEntityInfo(281482637017104L);
    // The child report types become siblings of the analysed data entity node, not children of it.
    if (analyzedDataEntityInfo != null)
    {
      AppEntityInfo[] reportTypes = analyzedDataEntityInfo.getChildren();
      for (int i = 0; i < reportTypes.length; i++)
      {
        addNode(tnReporting, reportTypes[i]);
      }
    }

    // 2. Business logic
    if (bSystemAdministrator)
    {
      TreeItem tnBusinessLogic = addNode(tnSDRoot, 281478631063553L, null, null);
      TreeItem tnActions = addNode(tnBusinessLogic, 2671706115L, null, null);
      TreeItem tnOverviewActions = addNode(tnActions, 2720268301L, null, null);
      TreeItem tnSmartActions = addNode(tnActions, 2720071686L, null, null);
      TreeItem tnSystemActions = addNode(tnActions, 2874540038L, null, null);
      // List actions, for all entities
      for(int i = 0; i < allEntities.length; i++)
      {
        AppEntityInfo entity = allEntities[i];

        // && binds tighter than ||, so the abstract test is one alternative: an abstract entity
        // qualifies only when it is not used in the designer, not only-detail and not a code.
        if(AppUIManager.getSession().getRoleInfo().viewAllowed(entity) &&
           (entity.isAuthorizable() || AppRoleInfo.isKernelDesigner() ||
            entity.isAbstract() && !entity.isUsedInDesigner() && !entity.isOnlyDetail() && !entity.isCode()))
        {
          // Each qualifying entity is listed three times; the same label leads to different
          // targets because the first OID in the data differs per group.
          addNode(tnOverviewActions, AppObjectModel.getEntityInfo(entity.getID().longValue()), new AppOID[]{AppObjectModel.getEntityInfo(2720202755L).getID(), entity.getID()});
          addNode(tnSmartActions, AppObjectModel.getEntityInfo(entity.getID().longValue()), new AppOID[]{AppObjectModel.getEntityInfo(416361L).getID(), entity.getID()});
          addNode(tnSystemActions, AppObjectModel.getEntityInfo(entity.getID().longValue()), new AppOID[]{AppObjectModel.getEntityInfo(2873688069L).getID(), entity.getID()});
        }
      }

      addNode(tnBusinessLogic, AppObjectModel.getEntityInfo(415961L));

      TreeItem tnRuleManager =
          addNode(tnBusinessLogic, 4025024521L, null, null);

      TreeItem tnUIRuleManager =
        addNode(tnBusinessLogic, 281481308405948L, null, null);
      // Viewable master entities appear under both rule manager groups with matching data pairs.
      for(int i=0; i<allEntities.length; i++)
      {
        AppEntityInfo ei = allEntities[i];

        if(  ei.isMaster() &&
             AppUIManager.getSession().getRoleInfo().viewAllowed(ei))
        {
          addNode(tnRuleManager, AppObjectModel.getEntityInfo(ei.getID().longValue())
            , new AppOID[]{AppObjectModel.getEntityInfo(281481595191297L).getID(), ei.getID()});

          addNode(tnUIRuleManager, AppObjectModel.getEntityInfo(ei.getID().longValue())
              , new AppOID[]{AppObjectModel.getEntityInfo(281481206431748L).getID(), ei.getID()});
        }
      }
    }

    // The Data group is always created because Templates hangs under it for every role.
    TreeItem tnData = addNode(tnSDRoot, 281478832259074L, null, null);
    if (bSystemAdministrator)
    {
      // Accounts and Roles
      TreeItem tnAces = addNode(tnData, 281479426868606L, null, null);
      addNode(tnAces, AppObjectModel.getEntityInfo(281478807028183L));
      addNode(tnAces, AppObjectModel.getEntityInfo(281478807028206L));

      // These leaves carry their own label ID wrapped as a one-element OID array.
      addNode(tnData, 281480777629712L, null, new AppOID[] { new AppOID(281480777629712L) });
      addNode(tnData, 1083310084L, null, new AppOID[] { new AppOID(1083310084L) }); // Reminder Email Message Configuration
      addNode(tnData, 281484053250781L, null, new AppOID[] { new AppOID(281484053250781L) }); // TaskGroupSeverityRelation
      addNode(tnData, 633318814646814L, null, new AppOID[] { new AppOID(633318814646814L) }); // UIActionFilter

      TreeItem tnCode = addNode(tnData, 1000073L, null, null);

      createCodeTree(tnCode);

      TreeItem tnChecklist =
          addNode(tnData, 281483904942814L, null, null);

      addNode(tnChecklist, AppObjectModel.getEntityInfo(281483905008349L));
      addNode(tnChecklist, AppObjectModel.getEntityInfo(281483905008350L));
      addNode(tnChecklist, AppObjectModel.getEntityInfo(281483905008354L));

      TreeItem tnDataExchange =
          addNode(tnData, 4490985475L, null, null);

      addNode(tnDataExchange, AppObjectModel.getEntityInfo(281484122915549L));
      addNode(tnDataExchange, AppObjectModel.getEntityInfo(281478739984466L));
      addNode(tnDataExchange, AppObjectModel.getEntityInfo(381184L));

      addNode(tnData, AppObjectModel.getEntityInfo(281479359431141L));
    }

    // Templates
    TreeItem tnTemplates =
        addNode(tnData, 81705L, null, null);

    // Non-administrators see only master entities here; all five conditions must hold, so an
    // entity whose home forbids insert or templates is skipped even for administrators.
    for(int i=0; i<allEntities.length; i++)
    {
      AppEntityInfo entity = allEntities[i];
      if(    AppUIManager.getSession().getRoleInfo().viewAllowed(entity)
          && AppUIManager.getSession().getEntityHome(entity.getID()).insertAllowed()
          && AppUIManager.getSession().getEntityHome(entity.getID()).createTemplatesAllowed()
          && (bSystemAdministrator || entity.isMaster())
          && AppUIManager.getSession().getRoleInfo().modifyTemplateAllowed(entity))
      {
        addNode(tnTemplates, AppObjectModel.getEntityInfo(entity.getID().longValue())
          , new AppOID[]{AppObjectModel.getEntityInfo(81687L).getID(), entity.getID()});
      }
    }
    if (bSystemAdministrator)
    {
      // 3. Presentation
      TreeItem tnPresentation =
          addNode(tnSDRoot, 281478832259073L, null, null);

      TreeItem tnForms = addNode(tnPresentation, 102160L, null, null);
      // Forms and Views each get a sub-group with the same label as the Data code group, holding
      // the code entities.
      TreeItem tnCodeForms = addNode(tnForms, 1000073L, null, null);

      TreeItem tnViews = addNode(tnPresentation, 1000052L, null, null);
      TreeItem tnCodeViews = addNode(tnViews, 1000073L, null, null);
      for(int index = 0; index < allEntities.length; index++)
      {
        AppEntityInfo entity = allEntities[index];
        String entityName = entity.getName();

        boolean mayViewByRole = AppUIManager.getSession().getRoleInfo().viewAllowed(entity);
        boolean mayViewByModule = !entity.isUsedInDesigner() || AppRoleInfo.isKernelDesigner();

        if (mayViewByRole && mayViewByModule)
        {
          boolean formException = "PriorityDurationSetting".equals(entityName) || "ServiceEventRelationEntry".equals(entityName);
          boolean abstractEntity = entity.isAbstract();
          boolean designer = AppRoleInfo.isApplicationDesigner();
          // Abstract entities get a form node only for application designers or for the two
          // entities named here.
          if (!abstractEntity || designer || formException)
          {
            TreeItem parent = entity.isCode() ? tnCodeForms : tnForms;
            addNode(parent, AppObjectModel.getEntityInfo(entity.getID().longValue())
                , new AppOID[]{AppObjectModel.getEntityInfo(208L).getID(), entity.getID()});
          }
        }

        // These three entities bypass the module check for views, but the role check in the next
        // condition still applies.
        boolean viewException = entity.getID().longValue() == 633318787317840L // SPInfoItem
                             || entity.getID().longValue() == 633318787645520L // SPInfoFolder
                             || entity.getID().longValue() == 633318734364993L;// UnifiedQueryEntity
        if (mayViewByRole && (mayViewByModule || viewException))
        {
          TreeItem parent = entity.isCode() ? tnCodeViews : tnViews;
          // Unlike forms, the first OID is built directly from the number rather than looked up
          // through the object model.
          addNode(parent, entity, new AppOID[]{new AppOID(1000052L), entity.getID()});
        }
      }
    }

    // Security
    TreeItem tnSecurity =
        addNode(tnSDRoot, 281479174160385L, null, null);

    TreeItem tnAccess =
                addNode(tnSecurity, 639827970L, null, null);

    addNode(tnAccess, AppObjectModel.getEntityInfo(281481481158663L));
    addNode(tnAccess, AppObjectModel.getEntityInfo(202L));

    if (bSystemAdministrator)
    {
      // audit
      TreeItem tnAudit =
         addNode(tnSecurity, 596181004L, null, null);

      addNode(tnAudit, 3983933465L, null, new AppOID[] { new AppOID(3983933465L) }); // Audit Entity Configuration

      TreeItem tnPrevention = addNode(tnSecurity, 281479174160387L, null, null);
      addNode(tnPrevention, 555679767L, null, new AppOID[] { new AppOID(555679767L) }); // SecurityProtectionRule
    }

    // Auditors reach this group without being administrators; here the image comes from an
    // explicit name instead of the label icon.
    if (bSystemAdministrator || AppUIManager.getSession().getRoleInfo().isAuditor())
    {
      // License
      TreeItem tnSystem = addNode(tnSDRoot, 281478832259075L, null, null);
      addNode(tnSystem, 2950103045L, "LicenseConfiguration", new AppOID[] { AppObjectModel.getEntityInfo(281480198029313L).getID()   });
    }

    // Class.forName throws when the class cannot be loaded; any Throwable is logged, and the
    // access nodes under the second root are skipped.
    try {
      // SP: Access
      Class clSPViewSettings = Class.forName("com.hp.itsm.common.ui.sp.UISPViewSettingsViewInfo");
      boolean spInstallled = clSPViewSettings != null;
      if (spInstallled)
      {
        TreeItem tnSPAccess =
            addNode(tnSPRoot, 639827970L, null, null);
        addNode(tnSPAccess, AppObjectModel.getEntityInfo(281481481158664L));
        addNode(tnSPAccess, AppObjectModel.getEntityInfo(281481769713671L));
      }
    } catch (Throwable t)
    {
      AppDebug.println(t);
    }
  }


  /**
   * Fill the given tree item with all relevant custom codes
   */
  private static void createCodeTree(TreeItem tnCode)
  {
    // The first pass creates one node per viewable master entity and records it by ID, so later
    // codes can find their parent node.
    AppEntityInfo[] allEntities = AppObjectModel.getAllEntities();

    // Entity ID to TreeItem map
    Map masterEntities = new HashMap();

    for(int i=0; i<allEntities.length; i++)
    {
      AppEntityInfo ei = allEntities[i];

      if(  ei.isMaster() &&
           AppUIManager.getSession().getRoleInfo().viewAllowed(ei)
        )
      {
        TreeItem tn = addNode(tnCode, ei);

        masterEntities.put(ei.getID(), tn);
      }
    }

    TreeItem tnOther =
        addNode(tnCode, 244514824L, null, null);

    // Unlike the other leaves, this one carries a single AppOID, not an array.
    addNode(tnOther, 281478485114974L, null, AppObjectModel.getEntityInfo(new AppOID(281478485114971L)).getID());

    for(int i=0; i<allEntities.length; i++)
    {
      AppEntityInfo ei = allEntities[i];

      // potential add to extensible code tree?
      if(  ei.isShowInCodeScreen() && !ei.isAbstract() && !ei.isOnlyDetail()
        && (!ei.isCustomEntity() || ei.isCustomEntityActivate() || (!ei.isInheritedFrom(AppOIDPool.getOID(2918711384L)) && !ei.isCustomCode()
                  || ei.getID().equals(633318698189797L) // BusinessEntity
                  || ei.getID().equals(625803273L) // GroupByEntity
                  || ei.getID().equals(76990L) // Source
                  || ei.getID().equals(923336711L) // UIApplication
                  || ei.getID().equals(889389215L) // SupportApplication
                  || ei.getID().equals(887947265L) // HintEntryInfo
                  || ei.getID().equals(281479039025312L) // TimeGTEntity
                  || ei.getID().equals(281478244794379L) // ProblemTypeEntity
                  || ei.getID().equals(281478818103408L) // PublishedForEntity
                  || ei.getID().equals(281478593839115L) // PublicationEntity

          )))  //add extensible codes, but no abstract entities
      {
        AppEntityInfo[] referencedBy = ei.getUsedBy();
        TreeItem tnParent = null;
        boolean moreThenOneRef = false;
        long lCode = ei.getID().longValue();
        // Fixed parents for some codes
        if (lCode == 427236L) // (SLATarget)
          tnParent = (TreeItem) masterEntities.get(new AppOID(563019801L)); //SLA
        else if (lCode == 427239L) // (ServiceSLAAssignment)
          tnParent = (TreeItem) masterEntities.get(new AppOID(743309320L)); //AffectedServiceCI
        else if (lCode == 281478448218157L) // (ServiceGroupSLAAssgnmt)
          tnParent = (TreeItem) masterEntities.get(new AppOID(281478453133419L)); //AffectedServiceGroup
        else if (lCode == 76759L) // (QueueMapping)
          tnParent = (TreeItem) masterEntities.get(new AppOID(555155488L)); // Queue
        else if (lCode == 2662137862L) // (SLAType)
          tnParent = tnOther;
        else {
          // Parent choice by direct referrers. An abstract referrer sends the code to Other at
          // once. A single master referrer becomes the parent, so a code used only by master A
          // goes under A. A second master referrer sets moreThenOneRef, so a code used by masters
          // A and B goes to Other.
          if (referencedBy != null && referencedBy.length != 0) {
            for (int j = 0; j < referencedBy.length; j++) {
              AppEntityInfo rei = referencedBy[j];

              // only non-abstract master
              if (rei.isAbstract()) {
                tnParent = tnOther;
                break;
              }
              else if (masterEntities.get(rei.getID()) != null) {
                if (moreThenOneRef || tnParent == null)
                  tnParent = (TreeItem) masterEntities.get(rei.getID());
                else
                  moreThenOneRef = true;
              }
            }
            if (moreThenOneRef)
              tnParent = tnOther;
            // check 2nd level
            if (tnParent == null) {
              moreThenOneRef = false;
              for (int j = 0; j < referencedBy.length; j++) {
                AppEntityInfo rei = referencedBy[j];
                AppEntityInfo[] referencedBy2 = rei.getUsedBy();
                if (referencedBy2 != null) {
                  for (int k = 0; k < referencedBy2.length; k++) {
                    AppEntityInfo rei2 = (AppEntityInfo) referencedBy2[k];
                    if (masterEntities.get(rei2.getID()) != null) {
                      if (moreThenOneRef || tnParent == null)
                        tnParent = (TreeItem) masterEntities.get(rei2.getID());
                      else
                        moreThenOneRef = true;
                    }
                  }
                }
              }
              if (moreThenOneRef) // no more then 2 levels and not tree, so Other
                tnParent = tnOther;
            }
          }

          if (tnParent == null)
            tnParent = tnOther;
        }
        // Catches a fixed-parent branch whose master node was not found.
        if (tnParent == null)
          tnParent = tnOther;
        addNode(tnParent, ei);
      }
    }

    // Masters that received no codes are removed again; each node's parent is the code group node.
    for (Iterator iter = masterEntities.values().iterator(); iter.hasNext();) {
      TreeItem node = (TreeItem) iter.next();
      if (node.getItemCount() == 0) {
        int index = node.getParentItem().indexOf(node);
        node.getParentItem().clear(index, true);
        node.dispose();
      }
    }

  }


  /**
   * The label text comes from the label provider and the image is loaded by name at 16 pixels.
   */
  private static TreeItem addRootNode(Tree tree, long lblID, String imageName)
  {
    TreeItem ti = new TreeItem(tree, SWT.NONE);
    ti.setText(AppUIManager.getLabelProvider().getLabelText(lblID));
    ti.setImage(AppUIManager.getImageProvider().getImage(imageName, 16));
    return ti;
  }

  private static TreeItem addNode(TreeItem parentTreeItem, AppEntityInfo ei)
  {
    // The data is a one-element array with the entity's own ID.
    return addNode(parentTreeItem, ei, new AppOID[]{ei.getID()});
  }

  private static TreeItem addNode(TreeItem parentTreeItem, AppEntityInfo ei, final Object data)
  {
    return addNode(parentTreeItem, ei.getText(),
        AppUIManager.getImageProvider().getImage(ei, 16),
        data);
  }


  private static TreeItem addNode(TreeItem parentTreeItem, long lblID,
      String imageName, final Object data)
  {
    Image image = null;
    // Without an image name the icon is chosen by label ID.
    if (imageName == null)
      image = AdminConsoleTreeIcon.getIconForLabel(lblID);
    else
      image = AppUIManager.getImageProvider().getImage(imageName, 16);
    return addNode(parentTreeItem, AppUIManager.getLabelProvider().getLabelText(lblID),
        image,
        data);
  }


  private static TreeItem addNode(TreeItem parentTreeItem, String lblTxt,
      Image image, final Object data)
  {
    // All tree nodes are created here and appended at the end of their parent, so the order of
    // calls is the display order.
    TreeItem ti = new TreeItem(parentTreeItem, SWT.NONE);
    ti.setText(lblTxt);
    ti.setImage(image);
    ti.setData(data);
    return ti;
  }
}
