/*
 * Builds the SWT trees of an administration console from the application's object model, labels
 * and the current session's roles. buildServiceDeskTree and buildServicePagesTree fill a tree
 * whose nodes carry view infos (IAppViewInfo, FilteredView or entity info), and they add many
 * branches only for system administrators or auditors. getAuditViewAdminTree builds a second
 * layout whose nodes are keyed by AppOID values rather than view objects. All node creation goes
 * through the private addNode, addRootNode and addAuditNode overloads, which look up label text
 * and icons by label ID. The public viewAllowed(IAppViewInfo) applies the same role split when a
 * view is opened, using the ADMIN_ITEMS and AUDITOR_ITEMS lists filled in the static block.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCartridgeManager;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.AppExtenderInfo;
import com.hp.ifc.ui.AppTreeNode;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FilteredView;
import com.hp.ifc.ui.IAppCartridge;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;

/**
 * Holds only static members; every method takes the SWT Tree or parent node to fill, so the class
 * itself keeps no per-tree state.
 */
public class AdminConsoleTreeBuilder {

	/**
	 * Adds root nodes for the optional UISPViewSettingsViewInfo feature. Every failure, including
	 * that class being absent, is caught at the end and logged, so a missing feature leaves the
	 * tree without these roots rather than breaking the caller.
	 */
	public static void buildServicePagesTree(Tree treeView) {
		try {
			// Class.forName throws when the class cannot be loaded, which jumps to the Throwable
			// handler before any node is added.
			Class clSPViewSettings = Class.forName("com.hp.itsm.common.ui.sp.UISPViewSettingsViewInfo");
			boolean spInstallled = (clSPViewSettings != null);

			// Read once and reused below; it gates the template, views, display-option and system
			// panel nodes.
			boolean bSystemAdministrator = AppUIManager.getSession().getRoleInfo().isSystemAdministrator();
			
			if (spInstallled) {
				// This root and its two entity children are added for every role;
				// addNode(AppTreeNode, AppEntityInfo) still drops an entity the role may not view.
				AppTreeNode tnSPAccess = addRootNode(
						treeView, 
						639827970L);
				addNode(
						tnSPAccess, 
						AppObjectModel.getEntityInfo(281481481158664L));
				addNode(
						tnSPAccess, 
						AppObjectModel.getEntityInfo(281481769713671L));

				// This root is created for every role, but for non-administrators it stays empty.
				AppTreeNode tnSPData = addRootNode(
						treeView, 
						281478832259074L);
				if (bSystemAdministrator) {
					// Loaded by name, and the node's view is a fresh instance made through the
					// no-argument constructor.
					Class clSPTemplateSettings = Class.forName("com.hp.itsm.common.ui.sp.UISPTemplateSettingsViewInfo");
					if (clSPTemplateSettings != null)
						addNode(
							tnSPData, 
							281481384558595L, 
							(IAppViewInfo)clSPTemplateSettings.newInstance(), 
							null);
				}

				AppTreeNode tnSPPresentation = addRootNode(
						treeView, 
						281478832259073L);
				if (bSystemAdministrator) {
					AppTreeNode tnSPViews = addNode(
							tnSPPresentation, 
							281481370468353L);
					// Reflectively calls a no-argument getEntityListForSPViews on the settings
					// class and casts its result to long[]; a missing method or wrong type ends in
					// the Throwable handler.
					long[] sSpViewEntities = (long[])clSPViewSettings.getMethod("getEntityListForSPViews", null).invoke(clSPViewSettings, null);
					for (int i = 0; i < sSpViewEntities.length; i++) {
						AppEntityInfo entity = AppObjectModel.getEntityInfo(sSpViewEntities[i]);
						// Entities the role may not view are skipped, so the views folder can end
						// up with no children.
						if (!AppUIManager.getSession().getRoleInfo().viewAllowed(entity))
							continue;
						addNode(
								tnSPViews, 
								entity.getText(), 
								new AppDataViewSPViewInfo(
										281478530138201L,
										281478530138208L,
										entity.getID()), 
								AppUIManager.getImageProvider().getImage(entity, 16), 
								AppUIManager.getImageProvider().getImage(entity, 32));
					}
					// Configure display options for view
					if (clSPViewSettings != null)
						addNode(
								tnSPPresentation, 
								281481384558596L, 
								(IAppViewInfo)clSPViewSettings.newInstance(), 
								null);
					
					// The system panel root is appended after the other roots, so it appears last
					// among the nodes this method adds.
					addRootNode(treeView,
							281483750408197L,	// System Panel
							new AppSPSystemPanelViewInfo());
				}
			}
		}
		catch(Throwable t) {
			// Any failure stops building at the point it happened; nodes already added stay in the
			// tree.
			AppDebug.println(t);
		}
	}

	/**
	 * Fills the tree with reporting, business logic, data, presentation, security and system panel
	 * roots. Roots and folders for system administrators are added only when the session role says
	 * so, while Reporting, Data, Templates and Security are always added. Each entity loop checks
	 * viewAllowed for that entity, so content differs per role.
	 */
	public static void buildServiceDeskTree(Tree treeView) {
		// Fetched once and walked by several loops below (actions, rule managers, templates, forms
		// and views).
		AppEntityInfo[] allEntities = AppObjectModel.getAllEntities();

		boolean bSystemAdministrator = (AppUIManager.getSession().getRoleInfo().isSystemAdministrator());
		
		// The root has no view; it acts as a folder for the entity nodes below it.
		AppTreeNode tnReporting = addRootNode(
				treeView,
				281482637017105L);
		
		//add Analyzed Data
		addNode(tnReporting,AppObjectModel.getEntityInfo(281482637017104L));
		
		//add the report types below Analyzed Data
		AppEntityInfo analyzedDataEntityInfo = AppObjectModel.getEntityInfo(281482637017104L);
		
		// The children of that entity become siblings of it under the reporting root, not nodes
		// below it.
		if (analyzedDataEntityInfo != null) {
			AppEntityInfo [] reportTypes = analyzedDataEntityInfo.getChildren();
			for (int i = 0; i < reportTypes.length; i++) { 
				addNode(tnReporting,reportTypes[i]);
			}
		}
			
		if (bSystemAdministrator) {
			AppTreeNode tnBusinessLogic = addRootNode(
					treeView, 
					281478631063553L);
			{
				AppTreeNode tnActions = addNode(
						tnBusinessLogic, 
						2671706115L);
				AppTreeNode tnOverviewActions = addNode(
						tnActions, 
						2720268301L);
				AppTreeNode tnSmartActions = addNode(
						tnActions, 
						2720071686L);
				AppTreeNode tnSystemActions = addNode(
						tnActions, 
						2874540038L);
				for (int i = 0; i < allEntities.length;i++) {
					AppEntityInfo entity = allEntities[i];
					// Because && binds tighter than ||, the negated checks (used in designer, only
					// detail, code) apply only to the abstract-with-views case; an authorizable
					// entity, or any visible entity when the user is a kernel designer, passes
					// regardless of them.
					if (AppUIManager.getSession().getRoleInfo().viewAllowed(entity) &&
						(entity.isAuthorizable() || AppRoleInfo.isKernelDesigner() ||
						(entity.isAbstract() && AppUIManager.getDataViewManager()
								.getViews(entity).length > 0) && !entity.isUsedInDesigner() && !entity.isOnlyDetail() && !entity.isCode()
						)) {
						// The same entity gets one filtered node in each of the three action
						// folders; the second constructor argument is identical for all three.
						addNode(
								tnOverviewActions, 
								new FilteredView(
										2720202755L, 
										416189L, 
										entity.getID().longValue()));
						addNode(
								tnSmartActions, 
								new FilteredView(
										416361L, 
										416189L, 
										entity.getID().longValue()));
						addNode(
								tnSystemActions, 
								new FilteredView(
										2873688069L, 
										416189L, 
										entity.getID().longValue()));
					}
				}
				addNode(
						tnBusinessLogic, 
						AppObjectModel.getEntityInfo(415961L));
				AppTreeNode tnRuleManager = addNode(
						tnBusinessLogic, 
						4025024521L);
				AppTreeNode tnUIRuleManager = addNode(
						tnBusinessLogic, 
						281481308405948L);
				for (int i = 0; i < allEntities.length; i++) {
					AppEntityInfo ei = allEntities[i];
					// Master entities the role may view get one node in each rule manager folder;
					// the zero passed as the second FilteredView argument differs from the action
					// nodes above.
					if (ei.isMaster() && 
						AppUIManager.getSession().getRoleInfo().viewAllowed(ei)) {
						addNode(
								tnRuleManager, 
								new FilteredView(
										281481595191297L, 
										0,
										ei.getID().longValue()));
						addNode(
								tnUIRuleManager, 
								new FilteredView(
										281481206431748L, 
										0,
										ei.getID().longValue()));
					}
				}
				addNode(
						tnBusinessLogic, 
						AppObjectModel.getEntityInfo(281478464602119L));
			}
		}
		
		// The data root and the templates folder under it exist for every role; only the folders
		// between these steps need an administrator.
		AppTreeNode tnData = addRootNode(
				treeView, 
				281478832259074L);
		if (bSystemAdministrator) {
			{
				AppTreeNode tnAces = addNode(
						tnData, 
						281479426868606L);
				{
					addNode(
							tnAces, 
							AppObjectModel.getEntityInfo(281478807028183L));
					addNode(
							tnAces, 
							AppObjectModel.getEntityInfo(281478807028206L));
				}
			}
			//	copy fields
			addNode(	
					tnData, 
					281480777629712L, 
					new UICopyFieldsViewInfo(), 
					null);
	
			//	custom fields
			addNode(
					tnData, 
					1083310084L, 
					new UICustomFieldsTableViewInfo(), 
					null);
			
			//	calculated fields
			addNode(	
					tnData, 
					281484053250781L, 
					new AppCalculatedFieldsViewInfo(), 
					null);
			
			//Custom Code
			addCustomCodeNode(tnData);
			
			//	Code
			AppTreeNode tnCode = addNode(
					tnData, 
					1000073L);
			// createCodeTree groups code entities below this node by the master entity that uses
			// them and prunes empty master nodes afterwards.
			createCodeTree(tnCode);
			
			AppTreeNode tnChecklist = addNode(
					tnData,
					281483904942814L);
			addNode(
					tnChecklist,
					AppObjectModel.getEntityInfo(281483905008349L));
			addNode(
					tnChecklist,
					AppObjectModel.getEntityInfo(281483905008350L));
			addNode(
					tnChecklist,
					AppObjectModel.getEntityInfo(281483905008354L));
			

			AppTreeNode tnDataExchange = addNode(	//	Data Exchange
					tnData,
					4490985475L);
			{
				addNode(
						tnDataExchange, 
						AppObjectModel.getEntityInfo(281484122915549L));
				addNode(
						tnDataExchange, 
						AppObjectModel.getEntityInfo(281478739984466L));
				addNode(
						tnDataExchange, 
						AppObjectModel.getEntityInfo(381184L));
			}
			addNode(
					tnData, 
					AppObjectModel.getEntityInfo(281479359431141L));
			
		}
		//Templates
		AppTreeNode tnTemplates = addNode(tnData, 81705L);
		// Template nodes need all five checks: view right, insert and template creation on the
		// entity home, administrator or master entity, and template modify right.
		// Non-administrators therefore only see master entities here.
		for (int i = 0; i < allEntities.length; i++) {
			AppEntityInfo entity = allEntities[i];
			
			if (AppUIManager.getSession().getRoleInfo().viewAllowed(entity) && 
				AppUIManager.getSession().getEntityHome(entity.getID()).insertAllowed() &&
				AppUIManager.getSession().getEntityHome(entity.getID()).createTemplatesAllowed() &&
				(bSystemAdministrator || entity.isMaster()) &&
				AppUIManager.getSession().getRoleInfo().modifyTemplateAllowed(entity))
				
				addNode(
						tnTemplates, 
						new FilteredView(
								81687L, 
								81692L, 
								entity.getID().longValue()));
		}
		
		
		// Presentation holds the text, forms and views folders, built from one pass over all
		// entities.
		if (bSystemAdministrator) {
			AppTreeNode tnPresentation = addRootNode(
					treeView, 
					281478832259073L);
			{
				//	Text
				AppTreeNode tnText = addNode(
						tnPresentation, 
						281478465716318L);
				// Adds one node per text entity and, below each, one node per language found in
				// the language table.
				addLanguageNodes(tnText);
				
				//	Forms
				AppTreeNode tnForms = addNode(
						tnPresentation, 
						102160L);
				AppTreeNode tnCodeForms = addNode(
						tnForms, 
						1000073L);
				//	Views
				AppTreeNode tnViews = addNode(
						tnPresentation, 
						1000052L);
				AppTreeNode tnCodeViews = addNode(
						tnViews, 
						1000073L);
				//	Create the tree referencing each entities
				for (int j = 0; j < allEntities.length; j++) {
					// Forms and views are decided separately for each entity: forms need both role
					// and module visibility, while views may skip the module check for three
					// listed entity IDs.
					AppEntityInfo entity = allEntities[j];
					String entityName = entity.getName();
					//	both role based and module based permission checking will be done
				    //	so that only entities that are visible both in the roles and modules
					//	view screen will be displayed under the forms node.
					boolean mayViewByRole = AppUIManager.getSession().getRoleInfo().viewAllowed(entity);
					// Entities used in the designer are hidden from this module unless the user is
					// a kernel designer.
					boolean mayViewByModule = !entity.isUsedInDesigner() || AppRoleInfo.isKernelDesigner();
					
					if (mayViewByRole && mayViewByModule) {
						boolean formException = 
							//	forms of these entities are always listed
							"PriorityDurationSetting".equals(entityName) || "ServiceEventRelationEntry".equals(entityName);
										
						boolean abstractEntity = entity.isAbstract();
						// An entity with a custom form class is left out of the forms list unless
						// the user is an application designer or the entity is one of the two
						// named exceptions.
						boolean customForm = (AppDataFormManager.getCustomFormClass(entity) != null);
						boolean designer = AppRoleInfo.isApplicationDesigner();
						//	concrete entities without a custom form are listed,
						//	application designers see all of them
						if ((!abstractEntity && !customForm) || designer || formException) {
							//	Determines where to put the node, either under the generic forms folder or
							//	the Code folder
							AppTreeNode parent = (entity.isCode()) ? tnCodeForms : tnForms;
							
							// Each form node is a FilteredView over the entity's ID, so its label
							// and icons come from that entity in addNode(AppTreeNode,
							// FilteredView).
							FilteredView data = new FilteredView(
									208L, 
									2083L, 
									entity.getID().longValue());
							addNode(parent, data);
						}
					}
					//	views of these entities are listed even when the module hides them
					boolean viewException = 
						entity.getID().longValue() == 633318787317840L ||
						entity.getID().longValue() == 633318787645520L ||
						entity.getID().longValue() == 633318734364993L;
										
					// The view exception only bypasses the module check; an entity the role may
					// not view is never listed, whatever its ID.
					if (mayViewByRole && (mayViewByModule || viewException)) {
						//	Determines where to put the node, either under the generic views folder or
						//	the Code folder
						AppTreeNode parent = (entity.isCode()) ? tnCodeViews : tnViews;
						
						AppDataViewViewInfo data = new AppDataViewViewInfo(
								281478530138201L,
								281478530138208L,
								entity.getID());
						addNode(
								parent, 
								entity.getText(), 
								data, 
								AppUIManager.getImageProvider().getImage(entity, 16), 
								AppUIManager.getImageProvider().getImage(entity, 32));
					}
				}
				//Icons node customization
				addNode(tnPresentation,
						281479176585217L,
						new AppIconsViewInfo(),
						null);
				addNode(tnPresentation,
						281479176585220L,
						new AppSearchViewInfo(),
						null);
			}
		}
		
		// The security root and its access folder are added for every role; the logging and
		// prevention folders need an administrator and the enhanced auditing folder needs an
		// auditor.
		AppTreeNode tnSecurity = addRootNode(
				treeView, 
				281479174160385L);
		{
			AppTreeNode tnAccess = addNode(
					tnSecurity, 
					639827970L);
			{
				addNode(
						tnAccess,	// security/access
						AppObjectModel.getEntityInfo(281481481158663L));
				addNode(
						tnAccess,	// security/access
						AppObjectModel.getEntityInfo(202L));
			}
			if (bSystemAdministrator) {
				AppTreeNode tnAudit = addNode(
						tnSecurity, //security/logging
						596181004L);
				{
					addNode(
							tnAudit, // security/logging/audit policies
							3983933465L, 
							new UIAuditPoliciesViewInfo(), 
							null);
					addNode(
							tnAudit, 
							AppObjectModel.getEntityInfo(4046520321L));
					addNode(
							tnAudit, 
							AppObjectModel.getEntityInfo(281481144696833L));
					// Although built inside the audit block, this node's parent is the security
					// root, so it sits beside the audit folder, not under it.
					AppTreeNode tnPrevention = addNode(
							tnSecurity, //security/data prevention
							281479174160387L);
					{
						addNode(
								tnPrevention, // security/data prevention/required fields
								555679767L, 
								new UIRequiredFieldsViewInfo(), 
								null);
					}
				}
			}
			// Independent of the administrator check, so a user with both roles sees the audit
			// folder and the enhanced auditing folder.
			if (AppUIManager.getSession().getRoleInfo().isAuditor()) {
				AppTreeNode tnEnhancedAuditing = addNode(
						tnSecurity,
						633318749110350L);
				
				addNode(tnEnhancedAuditing,
						633318749110353L,
						new AppAuditConfigTreeViewInfo(),
						null);
				
				addNode(tnEnhancedAuditing,
						AppObjectModel.getEntityInfo(633318734364993L));
			}
		}
		// The System Panel root is added for auditors as well; its view class is in both
		// ADMIN_ITEMS and AUDITOR_ITEMS, and viewAllowed(IAppViewInfo) lets a user with either
		// role open it.
		if (bSystemAdministrator || 
			AppUIManager.getSession().getRoleInfo().isAuditor())
			addRootNode(
					treeView, 
					281478832259075L,
					new AppSystemPanelViewInfo());
	}

	/**
	 * Builds one filter per language and attaches it to a node per text entity and language, so
	 * each node shows that entity's rows for one language code.
	 */
	private static void addLanguageNodes(AppTreeNode tnText) {
		AppEntityInfo eiLanguage = AppObjectModel.getEntityInfo(new AppOID(204L));
		AppEntityHome home = AppUIManager.getSession().getEntityHome(eiLanguage.getID());
		
		AppAttributeSelection appSelection = new AppAttributeSelection();
		appSelection.putValue(2042L);
		appSelection.putValue(2044L);
		
		// An empty AppWhere is passed, so every language row is fetched with the two selected
		// attributes.
		IAppEntitySet esLanguages = home.find(appSelection, new AppWhere());
		
		AppOID[] languageIDs = esLanguages.getIdList();
		String[] languages = new String[languageIDs.length];
		int[] languageCodes = new int[languageIDs.length];
		AppWhere[] wheres = new AppWhere[languageIDs.length];
		for(int i = 0; i < languageIDs.length; i++) {
			languages[i] = esLanguages.getAttributeValue(languageIDs[i], 2042L).toString();
			// The second attribute is cast to Integer; a row whose value is of another type or
			// null fails here and stops the method.
			languageCodes[i] = ((Integer)esLanguages.getAttributeValue(languageIDs[i], 2044L)).intValue();
			wheres[i] = new AppWhere();
			AppCriterium ac = new AppCriterium();
			// Each filter holds one criterium matching the language code on a fixed attribute; the
			// same index i ties languages[i], languageCodes[i] and wheres[i] together.
			ac.putValue(281478465716321L, new Integer(languageCodes[i]));
			wheres[i].putValue(1, ac);
		}
		AppEntityInfo ei = AppObjectModel.getEntityInfo(new AppOID(281478465716315L));
		
		// Children of this entity are the text entities; each gets a folder node even if none of
		// its language nodes end up being added.
		AppEntityInfo [] children = ei.getChildren();
		for (int i = 0; i < children.length; i++) {
			AppEntityInfo entity = children[i];
			
			Image image = AppUIManager.getImageProvider().getImage(entity, 16);
			Image limage = AppUIManager.getImageProvider().getImage(entity, 32);

			AppTreeNode tnEnt = addNode(tnText, entity.getText(), image, limage);
            for (int j = 0; j < languages.length; j++) {
            	// Returns null and adds nothing when the role may not view the entity, so the
            	// folder can stay empty.
            	addNode(tnEnt, languages[j], entity.getID().longValue(), wheres[j]);
            }
		}
	}

	/**
	 * Lists code entities under the node of the master entity that uses them, with an "other"
	 * folder for the rest, then removes master nodes left without children.
	 */
	private static void createCodeTree(AppTreeNode tnCode) {
		AppEntityInfo[] allEntities = AppObjectModel.getAllEntities();
		// Maps each visible master entity's ID to its node; the placement passes below look
		// parents up here, so a master the role cannot view is never a target.
		Map<AppOID, AppTreeNode> masterEntities = new HashMap<AppOID, AppTreeNode>();
		for (int i = 0; i < allEntities.length; i++) {
			AppEntityInfo ei = allEntities[i];
			if (ei.isMaster() && 
				AppUIManager.getSession().getRoleInfo().viewAllowed(ei)) {
				
				Image image = AppUIManager.getImageProvider().getImage(ei, 16);
				Image limage = AppUIManager.getImageProvider().getImage(ei, 32);
				
				AppTreeNode tn = addNode(tnCode, ei.getText(), image, limage);
				// Master nodes are created up front in the order of getAllEntities, before any
				// code entity is placed.
				masterEntities.put(ei.getID(), tn);
			}
		}
		// Catch-all folder for code entities with no single master parent; it also gets one fixed
		// sorted table view.
		AppTreeNode tnOther = addNode(
				tnCode, 
				244514824L);
		addNode(
				tnOther, 
				281478485114974L, 
				new AppSortedTableViewInfo(AppObjectModel.getEntityInfo(new AppOID(281478485114971L))), 
				null);
		
		for (int i = 0; i < allEntities.length; i++) {
			AppEntityInfo ei = allEntities[i];
			// Keeps concrete, non-detail entities shown in the code screen, and of custom entities
			// only active ones, ones neither inherited from the listed base nor custom code, or
			// one of the listed IDs; viewAllowed(IAppViewInfo) repeats this test to block such
			// entities for non-administrators.
			if (ei.isShowInCodeScreen() && 
				!ei.isAbstract() && !ei.isOnlyDetail() && 
				(!ei.isCustomEntity() || ei.isCustomEntityActivate() || (!ei.isInheritedFrom(AppOIDPool.getOID(2918711384L)) && !ei.isCustomCode()) || 
				 ei.getID().equals(633318698189797L) || ei.getID().equals(625803273L) || ei.getID().equals(76990L)
				 || ei.getID().equals(923336711L) || ei.getID().equals(889389215L) || ei.getID().equals(887947265L)
				 || ei.getID().equals(281479039025312L) || ei.getID().equals(281478244794379L) 
				 || ei.getID().equals(281478818103408L) || ei.getID().equals(281478593839115L))) {
				AppEntityInfo[] referencedBy = ei.getUsedBy();
				AppTreeNode tnParent = null;
				boolean moreThenOneRef = false;
				
				long lCode = ei.getID().longValue();
				// Five code entities have fixed parents. If the fixed master is not visible,
				// masterEntities returns null and the entity gets no node at all.
				if (lCode == 427236L) {
					tnParent = masterEntities.get(new AppOID(563019801L));
				}
				else if (lCode == 427239L) tnParent = masterEntities.get(new AppOID(743309320L));
				
				else if (lCode == 281478448218157L) tnParent = masterEntities.get(new AppOID(281478453133419L));
				
				else if (lCode == 76759L) tnParent = masterEntities.get(new AppOID(555155488L));
				
				else if (lCode == 2662137862L) tnParent = tnOther;
				
				else if (referencedBy != null && referencedBy.length != 0) {
					// First pass over direct users. Example: usedBy [M1] gives M1's node; [M1, M2]
					// sets the flag on M2 and ends in "other"; [abstract A, M1] sets "other"
					// first, so M1 then sets the flag and the result is still "other".
					for (int j = 0; j < referencedBy.length; j++) {
						AppEntityInfo rei = referencedBy[j];
						if (rei.isAbstract()) {
							tnParent = tnOther;
						}
						else if (masterEntities.get(rei.getID()) != null) {
							// With the flag already set, later masters overwrite tnParent, but the
							// flag sends the entity to "other" after the loop anyway.
							if (moreThenOneRef || tnParent == null) {
								tnParent = masterEntities.get(rei.getID());
							}
							else moreThenOneRef = true;
						}
					}
					if (moreThenOneRef) tnParent = tnOther;
					
					// Second pass, used only when no direct user was a visible master or abstract:
					// it looks one level further, at the users of each user.
					if (tnParent == null) {
						//	check all the references variable of each references
						moreThenOneRef = false;
						for (int j = 0; j < referencedBy.length; j++) {
							AppEntityInfo rei = referencedBy[j];
							AppEntityInfo[] usedByOfRef = rei.getUsedBy();
							if (usedByOfRef != null) {
								for (int k = 0; k < usedByOfRef.length; k++) {
									AppEntityInfo usedByEntity = usedByOfRef[k];
									// Skips users that are not visible masters; once two hits are
									// found, the rest are skipped too.
									if (moreThenOneRef || masterEntities.get(usedByEntity.getID()) == null ) continue;
									
									if (tnParent == null) tnParent = masterEntities.get(usedByEntity.getID());
									else {
										moreThenOneRef = true;
										break;
									}
								}
							}
							// The first indirect hit is kept across referrers; a second hit, even
							// of the same master, sets the flag, breaks both loops and moves the
							// entity to "other".
							if (!moreThenOneRef) continue;
							else {
								tnParent = tnOther;
								break;
							}
						}
					}
					// An entity whose users lead to no visible master at either level ends in the
					// "other" folder.
					if (tnParent == null) tnParent = tnOther;
				}
				else tnParent = tnOther;
				
				// Only null here for the fixed-parent cases whose master is not visible.
				if (tnParent != null) addNode(tnParent, ei);
			}
		}
		
		Iterator<AppTreeNode> it = masterEntities.values().iterator();
		while(it.hasNext()) {
			AppTreeNode node = it.next();
			// Runs after all placements, so a master node counts as empty only if no code entity
			// was put under it.
			if (node.getTreeItem().getItemCount() == 0) {
				int index = node.getTreeItem().getParentItem().indexOf(node.getTreeItem());						
				// Master nodes were added under tnCode, so a parent item exists; the item is
				// cleared, then the wrapped SWT item is disposed to remove it from the tree.
				node.getTreeItem().getParentItem().clear(index, true);
				node.getTreeItem().dispose();
			}
		}
	}

	/**
	 * Builds three top-level nodes in the given tree: the product root with business logic, data,
	 * presentation, security and system panel branches, a deletion root, and a root for the
	 * optional settings classes. Nodes carry AppOID keys or AppAudit constants instead of views,
	 * and no role checks are made.
	 */
	public static void getAuditViewAdminTree(Tree tree) {
		Image sdProductImage = AppUIManager.getImageProvider().getImage("ConsoleConfiguration",16);

		// Root nodes are created directly on the Tree with the product name from the version info
		// and no view.
		AppTreeNode tnRoot = new AppTreeNode(
				tree,
				null,	//	IAppViewInfo view,
				AppSystem.getVersionInfo().getProductName(),
				sdProductImage,
				null);	//	Image
		
		//	add the business logic tree

		AppTreeNode tnBusinessLogic = addAuditNode(
				tnRoot,
				null,
				AppUIManager.getLabelProvider().getLabelText(281478631063553L),
				getIconForLabel(281478631063553L));
		
		// Folders pass a null key with explicit text and icon, so addAuditNode takes its else
		// branch with those values.
		AppTreeNode tnActions = addAuditNode(
				tnBusinessLogic,
				null,
				AppUIManager.getLabelProvider().getLabelText(2671706115L),
				getIconForLabel(2671706115L));
		
		// Here the key and the label come from different IDs: the key is the view OID used in the
		// action FilteredView above, the text is the folder label.
		addAuditNode(
				tnActions,
				new AppOID(2720202755L),
				AppUIManager.getLabelProvider().getLabelText(2720268301L),
				null);
		
		addAuditNode(
				tnActions,
				new AppOID(416361L),
				AppUIManager.getLabelProvider().getLabelText(2720071686L),
				null);
		
		// With null text and icon, an entity found for this key supplies its own text and icon
		// name.
		addAuditNode(
				tnBusinessLogic,
				new AppOID(415961L),
				null,
				null);

		addAuditNode(
				tnBusinessLogic,
				new AppOID(281481595191297L),
				AppUIManager.getLabelProvider().getLabelText(4025024521L),
				null);
		addAuditNode(
				tnBusinessLogic,
				new AppOID(281481206431748L),
				AppUIManager.getLabelProvider().getLabelText(281481308405948L),
				null);
		
		//	add the data tree
		AppTreeNode tnData = addAuditNode(
				tnRoot,
				null,
				AppUIManager.getLabelProvider().getLabelText(281478832259074L),
				getIconForLabel(281478832259074L));
		AppTreeNode tnACES = addAuditNode(
				tnData,
				null,
				AppUIManager.getLabelProvider().getLabelText(281479426868606L),
				getIconForLabel(281479426868606L));
		
		addAuditNode(
				tnACES,
				new AppOID(281478807028206L),
				null,
				null);
		addAuditNode(
				tnACES,
				new AppOID(281478807028183L),
				null,
				null);
		
		addAuditNode(
				tnData,
				AppAudit.CalculatedFieldSetting,
				AppUIManager.getLabelProvider().getLabelText(281484053250781L),
				null);
	
		AppTreeNode tnCheckList = addAuditNode(
				tnData,
				null,
				AppUIManager.getLabelProvider().getLabelText(281483904942814L),
				getIconForLabel(281483904942814L));
	
		addAuditNode(
				tnCheckList,
				AppAudit.ClassificationChecklistSetting,
				AppUIManager.getLabelText(281483905008355L),
				null);
		
		addAuditNode(
				tnCheckList,
				AppAudit.GeneralChecklistSetting,
				AppUIManager.getLabelProvider().getLabelText(281483904942818L),
				null);
		
		addAuditNode(
				tnCheckList,
				AppAudit.ServiceChecklistSetting,
				AppUIManager.getLabelProvider().getLabelText(281483905008351L),
				null);

		// custom code node
		addAuditNode(
				tnData,
				new AppOID(633318814646814L),
				AppUIManager.getLabelProvider().getLabelText(633318814646814L),
				null);

		addAuditNode(
				tnData,
				AppAudit.CodeSetting,
				AppUIManager.getLabelProvider().getLabelText(1000073L),
				null);
		
		addAuditNode(
				tnData,
				AppAudit.CopyFieldSetting,
				AppUIManager.getLabelProvider().getLabelText(281480777629712L),
				null);
		
		addAuditNode(
				tnData,
				AppAudit.CustomFieldSetting,
				AppUIManager.getLabelProvider().getLabelText(1083310084L),
				null);
	
		AppTreeNode tnDataExchange = addAuditNode(
				tnData,
				null,
				AppUIManager.getLabelProvider().getLabelText(4490985475L),
				getIconForLabel(4490985475L));
	
		
		addAuditNode(
				tnDataExchange,
				new AppOID(281478739984466L),
				null,
				null);
		
		addAuditNode(
				tnDataExchange,
				new AppOID(281484122915549L),
				null,
				null);
		
		addAuditNode(
				tnDataExchange,
				new AppOID(381184L),
				null,
				null);

		addAuditNode(
				tnData, 
				new AppOID(81687L),
				AppUIManager.getLabelProvider().getLabelText(81705L),
				null);

		addAuditNode(
				tnData, 
				new AppOID(281479359431141L),
				null,
				null);
		
		//	add the presentation tree
		AppTreeNode tnPresentation = addAuditNode(
				tnRoot,
				null,
				AppUIManager.getLabelProvider().getLabelText(281478832259073L),
				getIconForLabel(281478832259073L));
		
		addAuditNode(
				tnPresentation,
				new AppOID(208L),
				AppUIManager.getLabelProvider().getLabelText(102160L),
				null);
		
		addAuditNode(
				tnPresentation,
				AppAudit.IconSetting,
				AppUIManager.getLabelProvider().getLabelText(281479176585217L),
				null);
	
		AppTreeNode tnText = addAuditNode(
				tnPresentation,
				null,
				AppUIManager.getLabelProvider().getLabelText(281478465716318L),
				null);	//	Image
	
		// One node per child of this entity, each labelled by its entity text, with no
		// per-language nodes as in addLanguageNodes.
		AppEntityInfo ei = AppObjectModel.getEntityInfo(new AppOID(281478465716315L));
		
		AppEntityInfo [] children = ei.getChildren();
		for (int i = 0; i < children.length; i++) {
			AppEntityInfo entity = children[i];
			addAuditNode(
					tnText,
					entity.getID(),
					null,
					null);
		}
		addAuditNode(
				tnPresentation,
				AppAudit.SearchSetting,
				AppUIManager.getLabelProvider().getLabelText(281479176585220L),
				null);
		// Shortcut Bar custom node
		addAuditNode(
				tnPresentation,
				AppAudit.ShortcutBarSetting,
				AppUIManager.getLabelProvider().getLabelText(4787208205L),
				null);
		//	add the views tree
		addAuditNode(
				tnPresentation,
				new AppOID(281478530138201L),
				AppUIManager.getLabelText(1000052L),
				null);
		
		//	add the security tree
		AppTreeNode tnSecurity = addAuditNode(
				tnRoot,
				null,
				AppUIManager.getLabelProvider().getLabelText(281479174160385L),
				getIconForLabel(281479174160385L));
		
		AppTreeNode tnAccess = addAuditNode(
				tnSecurity,
				null,
				AppUIManager.getLabelProvider().getLabelText(639827970L),
				getIconForLabel(639827970L));
		
		addAuditNode(
				tnAccess,	// security/access
				new AppOID(281481481158663L),
				null,
				null);
		addAuditNode(
				tnAccess,	// security/access
				new AppOID(202L),
				null,
				null);
		
		AppTreeNode tnAudit = addAuditNode(
				tnSecurity,
				null,
				AppUIManager.getLabelProvider().getLabelText(596181004L),
				getIconForLabel(596181004L));
				
		addAuditNode(
				tnAudit,
				new AppOID(1053032449L),
				null,
				null);

		addAuditNode(
				tnAudit,
				new AppOID(4046520321L),
				null,
				null);
		
		AppTreeNode tnPrevention = addAuditNode(
				tnSecurity,
				null,
				AppUIManager.getLabelProvider().getLabelText(281479174160387L),
				getIconForLabel(281479174160387L));
		
		addAuditNode(
				tnPrevention,
				new AppOID(281481099018241L),
				AppUIManager.getLabelText(555679767L),
				null);
	
		AppTreeNode tnSystemPanel = addAuditNode(
				tnRoot,
				null,
				AppUIManager.getLabelProvider().getLabelText(281478832259075L),
				getIconForLabel(281478832259075L));
		
		addAuditNode(
				tnSystemPanel,
				AppAudit.GeneralSettingsSetting,
				AppUIManager.getLabelProvider().getLabelText(155817L),
				AppUIManager.getImageProvider().getImage("General",16));
		
		addAuditNode(
				tnSystemPanel,
				new AppOID(281480198029313L),
				null,
				null);
		
		addAuditNode(
				tnSystemPanel,
				AppAudit.RegionalSettingsSetting,
				AppUIManager.getLabelProvider().getLabelText(1000117L),
				AppUIManager.getImageProvider().getImage("RegionConfiguration",16));
		
		addAuditNode(
				tnSystemPanel,
				AppAudit.AttachmentSettingsSetting,
				AppUIManager.getLabelProvider().getLabelText(281479345733635L),
				AppUIManager.getImageProvider().getImage("AttachConfiguration",16));
		
		addAuditNode(
				tnSystemPanel,
				AppAudit.SDPasswordSettingsSetting,
				AppUIManager.getLabelProvider().getLabelText(281483750408194L),
				AppUIManager.getImageProvider().getImage("PasswordConfiguration",16));
		
		addAuditNode(
				tnSystemPanel,
				AppAudit.AcesSettingsSetting,
				AppUIManager.getLabelProvider().getLabelText(281479476020624L),
				AppUIManager.getImageProvider().getImage("ExportSettingsGroup",16));		

		//Cartridges nodes are added here
		IAppCartridge[] carts = AppCartridgeManager.getAllCartridges();
		for (int i = 0; i < carts.length; i++) {
			AppExtenderInfo[] exts = carts[i].getExtensions();
			// A cartridge may return null extensions, which is skipped; each extension adds a node
			// keyed by its label ID with its own text and icon.
			if (exts != null)
				for (int j = 0; j < exts.length; j++) {
					addAuditNode(tnSystemPanel,
							new AppOID(exts[j].getLabelID()),
							exts[j].getText(),
							AppUIManager.getImageProvider().getImage(exts[j].getIconName(),16));
				}			
		}

		//create the tree - Item deletion settings 
		AppTreeNode tnItemDeletion = new AppTreeNode(
				tree,
				null, //IAppViewInfo view,
				AppSystem.getVersionInfo().getProductName() + " - deletion",
				sdProductImage,
				null);
		// The deletion root gets two children: one entity keyed node and one AppAudit setting.
		addAuditNode(
				tnItemDeletion,
				new AppOID(555155499L),
				AppUIManager.getLabelProvider().getLabelText(633318770868303L),
				null);
		addAuditNode(
				tnItemDeletion,
				AppAudit.ItemsDeletionSetting,
				AppUIManager.getLabelProvider().getLabelText(70821L),
				null);

		// a separate tree for Service Pages
		Image spProductImage = AppUIManager.getImageProvider().getImage("WebApiApplication",16);
		// This root is always created; only its children depend on the class lookup below, so it
		// stays empty when the lookup fails.
		AppTreeNode tnSPRoot = new AppTreeNode(
				tree,
				null,	//	IAppViewInfo view,
				AppUIManager.getCaptionText(281481355985084L, false),
				spProductImage,
				null);	//	Image

		try {
			// Only ClassNotFoundException is caught here, unlike the Throwable catch in
			// buildServicePagesTree, so other failures reach the caller.
			Class clSPViewSettings = Class.forName("com.hp.itsm.common.ui.sp.UISPViewSettingsViewInfo");
			if (clSPViewSettings != null) {
				AppTreeNode tnSPAccess = addAuditNode(
						tnSPRoot,
						null,
						AppUIManager.getLabelText(639827970L),
						getIconForLabel(639827970L));
				addAuditNode(
						tnSPAccess,	// service pages/access
						new AppOID(281481481158664L),
						null,
						null);
				addAuditNode(
						tnSPAccess,	// service pages/access
						AppAudit.SPMailSettingsSetting,
						null,
						null);
				
				AppTreeNode tnSPData = addAuditNode(
						tnSPRoot,
						null,
						AppUIManager.getLabelText(281478832259074L),
						getIconForLabel(281478832259074L));
				addAuditNode(	// templates
						tnSPData,	// service pages/data
						AppAudit.SPTemplateSetting,
						AppUIManager.getLabelText(281481384558595L),
						getIconForLabel(281481384558595L));

				AppTreeNode tnSPPresentation = addAuditNode(
						tnSPRoot,
						null,
						AppUIManager.getLabelText(281478832259073L),
						getIconForLabel(281478832259073L));
				addAuditNode(// views
						tnSPPresentation,	// service pages/presentation
						AppAudit.SPViewSetting,
						AppUIManager.getLabelText(281481370468353L),
						getIconForLabel(281481370468353L));
				addAuditNode(// view settings
						tnSPPresentation,	// service pages/presentation
						AppAudit.SPViewSettingsSetting,
						AppUIManager.getLabelText(281481384558596L),
						getIconForLabel(281481384558596L));

				AppTreeNode tnSPSystemPanel = addAuditNode(
						tnSPRoot,
						null,
						AppUIManager.getLabelText(281483750408197L),	// System Panel
						getIconForLabel(281483750408197L));
				addAuditNode(	// SP Password Settings
						tnSPSystemPanel,
						AppAudit.SPPasswordSetting,
						AppUIManager.getLabelText(281483750408194L),
						AppUIManager.getImageProvider().getImage("PasswordConfiguration",16));
			}
		}
		catch (ClassNotFoundException e) {
			// no Service Pages installed
		}
	}

	/**
	 * Plain folder node with a label and no view or icons.
	 */
	private static AppTreeNode addNode(AppTreeNode parent, String label) {
		return new AppTreeNode(
				parent,
				null,	//	IAppViewInfo view,
				label,
				null,	//	Image
				null);	//	Image
	}
	/**
	 * Folder node with both icon sizes; the last constructor argument is passed as null, unlike
	 * the filtered language nodes.
	 */
	private static AppTreeNode addNode(AppTreeNode parent, String label, Image icon, Image largeIcon) {
		return new AppTreeNode(
				parent,
				null,	//	IAppViewInfo view,
				label,
				icon,	
				largeIcon,	
				null);
		
	}
	/**
	 * Creates a top-level node on the Tree itself; only the small icon is given, so roots have no
	 * large icon.
	 */
	private static AppTreeNode addRootNode(Tree tree, String label, Image icon, IAppViewInfo info) {
		return new AppTreeNode(
				tree,
				info,
				label,
				icon,	//	Image
				null);	//	Image
	}
	
	/**
	 * Resolves the label text and 16-pixel icon from the same label ID before delegating.
	 */
	private static AppTreeNode addRootNode(Tree tree, long labelID, IAppViewInfo info) {
		return addRootNode(
				tree,
				AppUIManager.getLabelProvider().getLabelText(labelID),
				getIconForLabel(labelID, 16),
				info);
	}

	/**
	 * Root without a view, used as a folder.
	 */
	private static AppTreeNode addRootNode(Tree tree, long labelID) {
		return addRootNode(
				tree,
				labelID,
				null);
	}

	/**
	 * Label ID folder: text, 16-pixel and 32-pixel icons all come from the one ID.
	 */
	private static AppTreeNode addNode(AppTreeNode parent, long labelID) {
		return addNode(
				parent,
				AppUIManager.getLabelProvider().getLabelText(labelID),
				getIconForLabel(labelID, 16),
				getIconForLabel(labelID, 32));
	}
	
	private static void addCustomCodeNode(AppTreeNode parent) {
		IAppViewInfo view = AppUIManager.getDataViewManager().getActiveView(AppOIDPool.getOID(633318814646814L));
		AppTreeNode customCodesNode = addNode(parent,633318814646814L,view,null);
		// The node keeps both the active view (as its view) and the OID as data; isCustomCodeNode
		// relies on both.
		customCodesNode.setData(new AppOID(633318814646814L));
	}

	/**
	 * Returns null without creating a node when parent is null. An entity found for the key fills
	 * in missing text and icon; otherwise the node uses the given text, and a missing icon falls
	 * back to the key's label icon and then to the application acronym icon.
	 */
	private static AppTreeNode addAuditNode(AppTreeNode parent, AppOID key, String defaultText, Image defaultIcon) {
		AppEntityInfo entityInfo = null;
		AppTreeNode node = null;
		if (parent != null) {
			entityInfo = AppObjectModel.getEntityInfo(key);
			if (entityInfo != null) {
				String label = defaultText;
				Image icon = defaultIcon;
				
				// Explicit text and icon win over the entity's own; each is replaced only when
				// null.
				if (defaultText == null)
					label = entityInfo.getText();
				if (defaultIcon == null)
					icon = AppUIManager.getImageProvider().getImage(entityInfo.getIconName(), 16);
				node = new AppTreeNode(
						parent,
						key,
						label,
						icon,
						null);
			}
			else {
				Image defaultImg = defaultIcon;
				if (defaultIcon == null) {
					if (key != null)
						defaultImg = getIconForLabel(key.longValue(), 16);

					// Reached when no icon was given and either the key is null or no icon exists
					// for its label ID.
					if (defaultImg == null)
						defaultImg = AppUIManager.getImageProvider().getImage(AppVersionInfo.getApplAcronym(),16);
				}
				node = new AppTreeNode(
						parent,
						key,
						defaultText,
						defaultImg,
						null);
			}
		}
		return node;
	}

	/**
	 * Recognises a node by two checks: its key must be a view info and its data must equal, by
	 * equals, the pooled custom code OID set by addCustomCodeNode.
	 */
	private static boolean isCustomCodeNode(AppTreeNode node) {
		Object view = node.getKey();
		Object data = node.getData();
		
		if (view instanceof IAppViewInfo &&
			data instanceof AppOID &&
			data.equals(AppOIDPool.getOID(633318814646814L))) {
			return true;
		}
		return false;
	}
	
	private static AppTreeNode addNode(
			AppTreeNode parent, 
			long labelID, 
			IAppViewInfo viewInfo,
			Image icon) {

		// A supplied small icon is kept, while the large icon is always taken from the label ID.
		if (icon == null)
			icon = getIconForLabel(labelID, 16);
		Image licon = getIconForLabel(labelID, 32);
		
		return addNode(
				parent,
				AppUIManager.getLabelProvider().getLabelText(labelID),
				viewInfo,
				icon,	//	Image
				licon);	//	Image
	}
	/**
	 * Node carrying a view info; opening it shows that view.
	 */
	private static AppTreeNode addNode(AppTreeNode parent, String label, IAppViewInfo viewInfo, Image icon, Image licon) {
		return new AppTreeNode(
				parent,
				viewInfo,	//	IAppViewInfo view,
				label,
				icon,	//	Image
				licon,	//	Image
				null);
	}
	/**
	 * Returns null and adds nothing when the role may not view the entity; callers that add
	 * children to the result must expect that.
	 */
	private static AppTreeNode addNode(AppTreeNode parent, String label, long entityID, AppWhere where) {
		AppTreeNode node = null;
		AppEntityInfo ei = AppObjectModel.getEntityInfo(new AppOID(entityID));
		// The node carries the entity info as its key and the where clause as filter; a null
		// where, as from the overload below, means unfiltered.
		if (viewAllowed(ei)) {
			Image image = AppUIManager.getImageProvider().getImage(ei, 16);
			Image limage = AppUIManager.getImageProvider().getImage(ei, 32);
			node = new AppTreeNode(
					parent,
					ei,
					label,
					image,
					limage,
					where);
		}
		return node;
	}
	/**
	 * Entity node labelled with the entity text and unfiltered; hidden entities give null.
	 */
	private static AppTreeNode addNode(AppTreeNode parent, AppEntityInfo ei) {
		return addNode(
				parent, 
				ei.getText(), 
				ei.getID().longValue(), 
				null);
	}
	private static AppTreeNode addNode(AppTreeNode parent, FilteredView filteredView) {
		// Label and icons come from the entity named by the filtered value, so callers pass an
		// entity ID as the third FilteredView argument.
		AppEntityInfo filteredEntInfo = AppObjectModel.getEntityInfo(filteredView.getFilteredValue());
		Image image = AppUIManager.getImageProvider().getImage(filteredEntInfo, 16);
		Image limage = AppUIManager.getImageProvider().getImage(filteredEntInfo, 32);
		AppTreeNode node = new AppTreeNode(
				parent,
				filteredView,
				filteredEntInfo.getText(),
				image,
				limage,
				null);
		return node;
	}

	/**
	 * Role check of the current session for one entity.
	 */
	private static boolean viewAllowed(AppEntityInfo ei) {
		return AppUIManager.getSession().getRoleInfo().viewAllowed(ei); 
	}
	
	/**
	 * Both overloads delegate to AdminConsoleTreeIcon; the one-argument form is used for audit
	 * tree folders.
	 */
	private static Image getIconForLabel(long labelID) {
		return AdminConsoleTreeIcon.getIconForLabel(labelID);
	}
	private static Image getIconForLabel(long labelID, int size) {
		return AdminConsoleTreeIcon.getIconForLabel(labelID, size);
	}

	/**
	 * Decides whether the current session may open a view, in this order: entity view right,
	 * system panel special case, auditor-only items, then administrator-only items and code-screen
	 * entities for non-administrators. Anything not rejected is allowed.
	 */
	public static boolean viewAllowed(IAppViewInfo viewInfo) {
		
		AppEntityInfo ei = viewInfo.getEntityInfo();
		// The entity ID as a string, matched against the numeric entries of the lists; with no
		// entity only class names can match.
		String id = ei != null ? String.valueOf(ei.getID().longValue()) : "";
		if (ei != null && !viewAllowed(ei))
			return false;
		
		// Must come before the list checks: this class is in both lists, so an administrator who
		// is not an auditor, or an auditor who is not an administrator, would otherwise be
		// refused.
		if ("com.hp.ifc.ui.cpl.AppSystemPanelViewInfo".equals(viewInfo.getClass().getName()))
			return AppUIManager.getSession().getRoleInfo().isAuditor() ||
				AppUIManager.getSession().getRoleInfo().isSystemAdministrator();
		
		// Items in AUDITOR_ITEMS, by view class name or entity ID, are refused to anyone without
		// the auditor role.
		if (!AppUIManager.getSession().getRoleInfo().isAuditor() && 
			(AUDITOR_ITEMS.contains(viewInfo.getClass().getName()) ||
			 AUDITOR_ITEMS.contains(id)))
			return false;
		// Administrators skip both checks below and are allowed anything that passed the earlier
		// ones.
		if (!AppUIManager.getSession().getRoleInfo().isSystemAdministrator()) {
			if (ADMIN_ITEMS.contains(viewInfo.getClass().getName()) ||
				ADMIN_ITEMS.contains(id))
				return false;
			// Same entity test as the code placement in createCodeTree, so entities listed in the
			// code tree cannot be opened by non-administrators.
			if (ei != null && ei.isShowInCodeScreen() && 
					!ei.isAbstract() && !ei.isOnlyDetail() && 
					(!ei.isCustomEntity() || ei.isCustomEntityActivate() || (!ei.isInheritedFrom(AppOIDPool.getOID(2918711384L)) && !ei.isCustomCode()) || 
					 ei.getID().equals(633318698189797L) || ei.getID().equals(625803273L) || ei.getID().equals(76990L)
					 || ei.getID().equals(923336711L) || ei.getID().equals(889389215L) || ei.getID().equals(887947265L)
					 || ei.getID().equals(281479039025312L) || ei.getID().equals(281478244794379L) 
					 || ei.getID().equals(281478818103408L) || ei.getID().equals(281478593839115L)))
				return false;
		}
		return true;
	}

	/**
	 * Entries are view class names or entity IDs as decimal strings; matching is by exact string
	 * equality.
	 */
	private static final List<String> ADMIN_ITEMS = new ArrayList<String>();
	/**
	 * Same format as ADMIN_ITEMS; entries here need the auditor role.
	 */
	private static final List<String> AUDITOR_ITEMS = new ArrayList<String>();
	
	static {
		// Filled once when the class is initialised, before any of its methods runs; the lists are
		// never changed afterwards in this class.
		ADMIN_ITEMS.add(String.valueOf(102L));
		ADMIN_ITEMS.add(String.valueOf(2720202755L));
		ADMIN_ITEMS.add(String.valueOf(416361L));
		ADMIN_ITEMS.add(String.valueOf(2873688069L));
		ADMIN_ITEMS.add(String.valueOf(415961L));
		ADMIN_ITEMS.add(String.valueOf(281481595191297L));
		ADMIN_ITEMS.add(String.valueOf(281481206431748L));
		ADMIN_ITEMS.add(String.valueOf(281478464602119L));
		ADMIN_ITEMS.add(String.valueOf(281483905008349L));
		ADMIN_ITEMS.add(String.valueOf(281483905008350L));
		ADMIN_ITEMS.add(String.valueOf(281483905008354L));
		ADMIN_ITEMS.add(String.valueOf(281484122915549L));
		ADMIN_ITEMS.add(String.valueOf(281478739984466L));
		ADMIN_ITEMS.add(String.valueOf(381184L));
		ADMIN_ITEMS.add(String.valueOf(281479359431141L));
		ADMIN_ITEMS.add(String.valueOf(204L));
		ADMIN_ITEMS.add(String.valueOf(281478465716315L));
		ADMIN_ITEMS.add(String.valueOf(102L));
		ADMIN_ITEMS.add(String.valueOf(281478530138201L));
		ADMIN_ITEMS.add(String.valueOf(4046520321L));
		ADMIN_ITEMS.add(String.valueOf(281481144696833L));
		ADMIN_ITEMS.add(String.valueOf(281481481158664L));
		ADMIN_ITEMS.add(String.valueOf(281481769713671L));
		ADMIN_ITEMS.add("com.hp.itsm.common.ui.sp.UISPTemplateSettingsViewInfo");	// templates
		ADMIN_ITEMS.add("com.hp.itsm.common.ui.sp.UISPViewSettingsViewInfo");	// display options for views
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.UICopyFieldsViewInfo");	// copy fields
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.UICustomFieldsTableViewInfo");	// Custom fields
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.AppCalculatedFieldsViewInfo");	// CalcFields
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.AppIconsViewInfo");	// Icons
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.AppSearchViewInfo");	// Search
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.UIAuditPoliciesViewInfo");	// Audit policies
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.UIRequiredFieldsViewInfo");	// required fields
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.AppSystemPanelViewInfo");	// system panel
		ADMIN_ITEMS.add("com.hp.ifc.ui.cpl.AppSPSystemPanelViewInfo");	// SP system panel
		
		// The entity ID here matches one of the IDs whose views are listed even when the module
		// hides them, and the enhanced auditing entity node.
		AUDITOR_ITEMS.add(String.valueOf(633318734364993L));
		AUDITOR_ITEMS.add("com.hp.ifc.ui.cpl.AppAuditConfigTreeViewInfo");	// audit settings (EA)
		// The system panel is listed here and in ADMIN_ITEMS; viewAllowed lets a user who is
		// an auditor or a system administrator open it.
		AUDITOR_ITEMS.add("com.hp.ifc.ui.cpl.AppSystemPanelViewInfo");	// system panel
	}
}
