package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.auth.AppItemAccessForm;
import com.hp.ifc.ui.auth.AppRoleForm;
import com.hp.ifc.ui.cpl.AppDataExchangeTaskDialog;
import com.hp.ifc.ui.cpl.AppRecurrenceDialog;
import com.hp.ifc.ui.cpl.ald.AppTemplateValuesForm;
import com.hp.ifc.ui.cpl.ald.FormDesigner;
import com.hp.ifc.ui.cpl.ext.AppDataExchangeBatchDialog;
import com.hp.ifc.ui.cpl.ext.AppImportMappingDialog;
import com.hp.ifc.ui.genrel.AppGenericRelationForm;
import com.hp.ifc.ui.local.AppActionTextForm;
import com.hp.ifc.ui.local.AppApplicationTextForm;
import com.hp.ifc.ui.local.AppFormPageTextForm;
import com.hp.ifc.ui.local.AppFormTextForm;
import com.hp.ifc.ui.local.AppLabelTextForm;
import com.hp.ifc.ui.local.AppLanguageForm;
import com.hp.ifc.ui.local.AppMessageTextForm;
import com.hp.ifc.ui.local.AppPageAttributeTextForm;
import com.hp.ifc.ui.local.AppViewTextForm;
import com.hp.ifc.ui.local.AppWhatsThisHelpTextForm;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * Responsible for caching forms
 */

public final class AppDataFormManager {

	/**
	 * Maximum allows master forms opened
	 */
	protected static int maxOpenForms = 6;


	/**
	 *
	 * Counts the open master forms
	 */
	static class FormPropertyHandler {

		/**
		 * Net count of master forms made visible minus those hidden or unregistered; it can go
		 * below zero because unregister decrements without checking visibility.
		 */
		private int openedForms = 0 ;

		/**
		 * A master form adds one when it becomes visible and subtracts one when hidden, so
		 * repeated events with the same visibility skew the count.
		 */
		private void formPropertyChanged(Object sender, PropertyChangeEvent pce) {

			IAppDataWindow df = (IAppDataWindow)sender;
			if ( df.getEntityInfo().isMaster() ) {
				boolean bVisible = df.getVisible() ;
				if ( bVisible ) openedForms++ ;
				else openedForms-- ;
			}
		}

		int getOpenForms() {
			return openedForms ;
		}

		void register(IAppDataWindow df) {
		}

		void unregister(IAppDataWindow df) {

			if ( df.getEntityInfo().isMaster() ) openedForms-- ;
		}
	};



	/**
	 * Counts the open master forms
	 */
	private static final FormPropertyHandler fpHandler = new FormPropertyHandler() ;

	/**
	 * All forms
	 */
	private static final Map<Integer, List<IAppDataWindow>> htForms = new HashMap<Integer, List<IAppDataWindow>>(10) ;

	/**
	 * Associates custom form classes with entity oid
	 */
	private static final Map<AppOID, Class<?>> htCustForms = new HashMap<AppOID, Class<?>>(10);

	public static final String REVISION = "$Revision: 47 $";

	/*
	register as first parameter: the form designer
	 */
	static
	{
		// CPL window for form designer
		AppDataFormManager.registerDataWindow(208L, FormDesigner.class);

		// ACL entities
		AppDataFormManager.registerDataWindow(202L, AppRoleForm.class);
		AppDataFormManager.registerDataWindow(224L, AppItemAccessForm.class);


		// Localization entities
		AppDataFormManager.registerDataWindow(281478465716315L, AppApplicationTextForm.class);
		AppDataFormManager.registerDataWindow(73876L, AppMessageTextForm.class);
		AppDataFormManager.registerDataWindow(73949L, AppLabelTextForm.class);
		AppDataFormManager.registerDataWindow(73996L, AppWhatsThisHelpTextForm.class);
		AppDataFormManager.registerDataWindow(281478506086515L, AppFormTextForm.class);
		AppDataFormManager.registerDataWindow(281478507003995L, AppFormPageTextForm.class);
		AppDataFormManager.registerDataWindow(281478972309966L, AppPageAttributeTextForm.class);
		AppDataFormManager.registerDataWindow(281478499795042L, AppActionTextForm.class);
		AppDataFormManager.registerDataWindow(281478530138211L, AppViewTextForm.class);
		AppDataFormManager.registerDataWindow(204L, AppLanguageForm.class);

        // DataExchange frontend registration
        AppDataFormManager.registerDataWindow(
            281478739984466L, AppDataExchangeTaskDialog.class
        );
 
        AppDataFormManager.registerDataWindow(
            281484122915549L, AppDataExchangeBatchDialog.class
        );
 
		AppDataFormManager.registerDataWindow(
				81764L, 
				com.hp.ifc.ui.cpl.ald.AppTemplateValuesForm.class);		

        
       
        // custom dialogs
        AppDataFormManager.registerDataWindow(
            381184L,
            AppImportMappingDialog.class
        );
        
        AppDataFormManager.registerDataWindow(
            281478980108753L,
            AppRecurrenceDialog.class        		
        );
    
		// Generic Relations
        AppDataFormManager.registerDataWindow(
        	633318787317840L,
    		AppGenericRelationForm.class);		
        
	}

	/**
	 * Register a form as cached form
	 */
	@SuppressWarnings("unchecked")
	private static final void register( IAppDataWindow df ) {

		if(df != null) {

			AppFormInfo fi = df.getFormInfo();
			if(fi != null) {
				fpHandler.register(df);
				// Forms are grouped by form hash ID, so several windows of the same form (one per
				// item) share one list.
				if(htForms.containsKey(fi.getHashID())) {
					List<IAppDataWindow> l = htForms.get(fi.getHashID());
						l.add(df);
				} else {
					List<IAppDataWindow> l = new ArrayList<IAppDataWindow>(5) ;
					l.add(df);
					htForms.put(fi.getHashID(), l);
				}
			}
		}
	}


	/**
	 * Unregister from cache too, returns true if item was cached
	 * or false if not
	 */
	static final boolean unregister( IAppDataWindow df ) {
		
		// A form without form info was never registered, so it is reported as not cached.
		if ( df.getFormInfo() == null ) return false ; 

		return ! _unregister(df) ;
	}

	/**
	 * Don't cache the Dialog.  Destroy the dialog.
	 * returns true if it removed the dialog (i.e. didn't cache)
	 * and false if it cached the dialog.
	 */
	@SuppressWarnings("unchecked")
	private static final boolean _unregister( IAppDataWindow df ) {

		AppFormInfo fi = df.getFormInfo();
		if(fi != null) {
			// The master count is decremented before the cache decision, so a form kept in the
			// cache no longer counts as open.
			fpHandler.unregister(df);
			if(htForms.containsKey(fi.getHashID())) {
				List<IAppDataWindow> l = htForms.get(fi.getHashID()) ;

				// check to see if it contains more than the allowed number of "cached" dialogs
				int cacheSize =
					df.getEntityInfo().isMaster()?
							CACHE_SIZE_MASTER :
								CACHE_SIZE_NOT_MASTER ;
				// With the form cache off both limits are 0, so any list with an entry drops this
				// form; with it on, a list of three or more sheds the closing form and up to two
				// stay for reuse.
				if ( l.size() > cacheSize ) {
					// if it does, then it removes this form and returns true,
					// indicating it deleted something.
					l.remove(df);
					return true;
				} else {
					// if it doesn't it keeps the form and returns false,
					// indicating it didn't delete something
					return false;
				}
			}
		}

		// A form whose hash ID has no list is treated as removed.
		return true ;
	}


	/**
	 * Completely eliminate the dialog from the ui cache.
	 */
	public static final boolean unregisterDirect( IAppDataWindow df ) {

		AppFormInfo fi = df.getFormInfo();
		if(fi != null) {
			fpHandler.unregister(df);
			if(htForms.containsKey(fi.getHashID())) {
				List<IAppDataWindow> l = htForms.get(fi.getHashID()) ;
				l.remove(df);
			}
		}
		return true ;
	}


	/**
	 * Register a data form class which will be shown for an item
	 */
	public static final void registerDataWindow( long id, Class dw ) {
		// Wraps the raw numeric ID in an AppOID so both overloads share one map key type.
		registerDataWindow(new AppOID(id), dw);
	}

	/**
	 * Register a data form class which will be shown for an item
	 */
	public static final void registerDataWindow( AppOID id, Class dw ) {

		// A second registration for the same ID replaces the earlier class.
		htCustForms.put(id, dw);
	}

	public static Class getCustomFormClass(AppEntityInfo ei) {

		return (Class<?>)htCustForms.get(ei.getID());

	}

	/**
	 * Returns a custom form for the given entity type, if there is one, null otherwise
	 */
	public static final IAppDataWindow getCustomForm(AppEntityInfo ei, Shell shell) {

		Class<?> dw = getCustomFormClass(ei) ;
		if (dw != null) {
			try {
				// Custom form classes must have a public constructor taking a single Shell,
				// otherwise the exception is logged and null is returned.
				Constructor<?> constructor = dw.getConstructor(new Class[]{Shell.class}) ;
				Object oDw ;
				// The parent shell is passed only when it or an ancestor shell is modal; otherwise
				// the form gets a null parent and opens as its own top-level window.
				if(isShellModal(shell))
				{
					oDw = constructor.newInstance(new Object[] { shell });
				}
				else
				{
					oDw = constructor.newInstance(new Object[] { null });
				}

				if (!(oDw instanceof IAppDataWindow))
					return null;

				if(oDw instanceof AppDataForm)
				{
					((AppDataForm) oDw).setParentOfForm((AppAbstractForm) shell.getData("sd.form.current"));
				}

				return (IAppDataWindow)oDw;
			} catch (Throwable t) {
				AppLog.log(t);

				return null;
			}
        } else if(ei.getInheritedFromInfo() != null) {
            return getCustomForm(ei.getInheritedFromInfo(), shell);
        } else {
            return null;
        }
	}


	/**
	 * Selects and returns an IAppDataWindow for the given entity info and item ID
	 *
	 * @throws AppMsg if operation is not permitted
	 */
	public static final IAppDataWindow get(Composite parent, AppEntityInfo ei, AppOID itemID) {
		return get(parent, ei, itemID, 0);
	}

	/**
	 * Selects and returns an IAppDataWindow for the given entity info and item ID
	 *
	 * @throws AppMsg if operation is not permitted
	 */
	public static final IAppDataWindow get(Composite parent, AppEntityInfo ei, AppOID itemID, int formStyle) {

		//
		// try custom forms
		//
		Shell shell = (parent instanceof Shell) ? (Shell)parent : parent.getShell();

		IAppDataWindow custForm = getCustomForm(ei, shell);

		if (custForm != null)
			return custForm;

		//
		// normal form - get the default form of the current role
		//

		AppFormInfo formInfo = AppUIManager.getSession().getRoleInfo().getDefaultForm(ei);

		if (formInfo != null) {
			return get(parent, formInfo, itemID, formStyle);
		} else {
			// Thrown when neither a custom form nor a default form of the current role exists for
			// the entity.
			throw AppMsg.create(347144193L, ei.getID()) ;
		}

	}

	/**
	 * Computed once at class load, so changing the form cache setting later has no effect here.
	 */
	static private final int CACHE_SIZE_MASTER = AppConsole.getFormCache() ? 2 : 0 ;

	static private final int CACHE_SIZE_NOT_MASTER = AppConsole.getFormCache() ? 2 : 0 ;


	/**
	 * Returns IAppDataWindow for the given form descriptor and item OID;
	 * throws AppMsg when trying to open more than the
	 * maximum allowed master forms
	 */
	public static final IAppDataWindow get(Composite parent, AppFormInfo fi, AppOID itemID) {
		return get(parent,fi,itemID,0);
	}

	/**
	 * Returns IAppDataWindow for the given form descriptor and item OID;
	 * throws AppMsg when trying to open more than the
	 * maximum allowed master forms
	 */
	@SuppressWarnings("unchecked")
	public static final IAppDataWindow get(Composite parent, AppFormInfo fi, AppOID itemID, final int formStyles) {

		// more than maximum allowed forms?
		if ( fi.getEntityInfo().isMaster() &&
				 ! AppConsole.getFormCache() &&
				 fpHandler.getOpenForms() >= maxOpenForms)
		{
			throw AppMsg.create(281480094416897L,  fi.getEntityInfoID(), "" + maxOpenForms);
		}


		if(htForms.containsKey(fi.getHashID())) {
			List<IAppDataWindow> l = htForms.get(fi.getHashID()); // get forms - Map is not thread safe

			// A null item ID never matches a cached form, so a new window is always created for
			// it.
			if ( l != null && itemID != null) {
				// return already open cached form of correct item
				for ( int i = l.size()-1; i>=0; --i )
				{
					IAppDataWindow frm = (IAppDataWindow)l.get(i);
					
					if(frm instanceof Dialog)
					{
						Shell shell = ((Dialog) frm).getShell();
						// Dialogs whose shell is gone are evicted while scanning rather than
						// returned.
						if(shell == null || shell.isDisposed()) 
						{
							unregisterDirect(frm);
							continue;
						}
					}
					
					AppOID id = frm.getEntity()!=null ? frm.getEntity().getID() : null ;
					if ( Utils.equals(itemID, id) ) {
						if ( AppCompilerDirectives.CACHEDEBUG ) AppDebug.println("======" + fi.getEntityInfo().getText() + ": cached equals id");
						// Reused forms transfer all values on save, the same as a newly created
						// non-dialog form.
						frm.setOnlyTransferChangesWhenSave(false) ;
						return frm ;
					}
				}
			}
		}

		IAppDataWindow dw = null ;
		Shell shell = (parent instanceof Shell) ? (Shell)parent : parent.getShell();
		// create new window
		if (  !fi.getEntityInfo().isOnlyDetail() ) {

			final int formStyle = formStyles;
			
			if(isShellModal(shell))
			{
				dw = new AppDataForm(shell, fi)
				{
					@Override
					protected int getDefaultStyle() {
						return super.getDefaultStyle() | formStyle;
					}
				} ;
			}
			else
			{
				dw = new AppDataForm(null, fi)
				{
					@Override
					protected int getDefaultStyle() {
						return super.getDefaultStyle() | formStyle;
					}
				} ;
			}
			if ( AppCompilerDirectives.CACHEDEBUG ) AppDebug.println("======" + fi.getEntityInfo().getText() + ": new");
		} else {
			if ( AppCompilerDirectives.CACHEDEBUG ) AppDebug.println("==DLG==" + fi.getEntityInfo().getText() + ": new");
			dw = new AppDataDialog(shell, fi) ;
		}
		
		((AppDataForm)dw).setParentOfForm((AppAbstractForm) shell.getData("sd.form.current"));
		
		
		// Dialogs send only changed values on save; full forms send everything.
		if ( dw instanceof AppDataDialog ) dw.setOnlyTransferChangesWhenSave(true) ;
		else
		dw.setOnlyTransferChangesWhenSave(false) ;

		// Every new window is cached, so repeated calls for the same item return the same window
		// until it is unregistered.
		register(dw); // add the new form to the cache

		return dw;
	}

	private static boolean isShellModal(Shell shell)
	{
		// A shell counts as modal if any of these three SWT modality bits is set on it or on any
		// parent shell.
		final int modal = SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL;
		
		Composite p = shell;
		while(p instanceof Shell)
		{
			int style = ((Shell)p).getStyle();
			if((style & modal) != 0) return true;
			p = p.getParent();
		}
		
		return false;
	}

	/**
	 * @return Returns all open forms
	 */
	public static final IAppDataWindow[] getOpenedForms() {

		List<IAppDataWindow> lOpenedForms = new ArrayList<IAppDataWindow>(htForms.size()) ;

		Iterator<List<IAppDataWindow>> it = htForms.values().iterator() ;
		while ( it.hasNext() ) {
			List<?> list = (List<?>)it.next() ;

			Iterator<?> frmList = list.iterator() ;
			while ( frmList.hasNext() ) {
				IAppDataWindow frm = (IAppDataWindow)frmList.next() ;
				// Only visible Dialog instances with a live shell are listed; other IAppDataWindow
				// kinds are skipped.
				if (frm.getVisible() && frm instanceof Dialog )
				{
					Dialog dialog = (Dialog) frm;
					if (dialog.getShell() != null && !dialog.getShell().isDisposed())
					{
						lOpenedForms.add(frm) ;
					}
				}
			}
		}

		IAppDataWindow[] forms = new IAppDataWindow[lOpenedForms.size()] ;
		int n = forms.length ;
		for ( int i=0; i<n; i++ ) forms[i] = (IAppDataWindow)lOpenedForms.get(i) ;
		return forms ;
	}

	/**
	 * Closes all open forms and return true if closed
	 */
	public static final boolean closeAll() {

		IAppDataWindow[] forms = getOpenedForms() ;

		for ( int i=0; i<forms.length; i++ ) {
			forms[i].close() ;
			// Stops at the first form that is still visible after close, leaving the rest open.
			if ( forms[i].getVisible() ) return false ;
		}

		return true ;
	}

	/**
	 * Clears all cached forms
	 */
	public static final void clearCache() {
		// Drops the references only; windows are neither closed nor disposed and the open master
		// count is not reset.
		htForms.clear() ;
	}

	/**
	 * Disposes all forms.
	 *
	 */
	public static void disposeAllForms() {

		for (List<IAppDataWindow> forms : htForms.values()) {

			if (forms == null || forms.isEmpty()) {
				continue;
			}

			// Walks backwards through each list so later forms are disposed first.
			for (int i = forms.size() - 1; i >= 0 ; --i) {
				IAppDataWindow form = forms.get(i);

				if (!(form instanceof Dialog)) {
					continue;
				}
				Shell shell = ((Dialog) form).getShell();
				if (shell != null && !shell.isDisposed()) {
					shell.dispose();
				}
			}
		}
		clearCache();
	}


}
