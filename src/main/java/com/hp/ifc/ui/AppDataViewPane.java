package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/** 
 * This class contains a data viewer.  The kind of data viewer depends upon
 * the View Info object it is created for.
 * 
 * When view caching is enabled, every newly created data viewer is cached so
 * it can be reused if a previous dataset needs to be redisplayed.  The cache
 * has a fixed size of 50 viewers in it.  Once the limit has been reached, the
 * oldest one is dropped from the list.
 * 
 * When setting the view for the data viewer, a filtered view object may be
 * passed to it.  This is used to "personalize" a data viewer for a specific 
 * need.
 * 
 */
public class AppDataViewPane extends Composite
{

   /** Current data viewer - this is a reference that points to the data viewer
    * that is managed by this container.  As the viewer is switched from one 
    * to the next, this reference will rotate around among the various caches
    * viewers.
    */
   private IAppDataViewer dataViewer;
   /** Reference to the view info object being used for the data viewer */
   private IAppViewInfo oViewInfo;
   /** Handles to other components of the data view pane */   
   private final Composite container;
   private final Composite viewContainer;
   private final AppTitleBar titlebar;
   private Control dataViewerControl;
   private Listener ehStatusTextChanged;

   /**
    * This method initializes a data view pane with the default data view manager.
    * 
    * @param parent <code>Composite</code> parent control of this data view pane
    */
   public AppDataViewPane(Composite parent)
   {
      this(parent, AppUIManager.getDataViewManager());
   }
   
   /**
    * This method initializes a data view pane with a specific <code>AppDataViewManager</code>.
    * 
    * @param parent <code>Composite</code> parent control of this data view pane
    * @param dataViewManager <code>AppDataViewManager</code> data view manager in use
    */
   public AppDataViewPane(Composite parent, IAppDataViewManager dataViewManager)
   {
      super(parent,SWT.NONE);
      this.dataViewManager = dataViewManager;

      titlebar = new AppTitleBar(this,SWT.RIGHT);
      if (AppUIManager.getSession().getRoleInfo().defineViewsAllowed())
         titlebar.addMouseListener(new MouseAdapter()
         {
            /**
             * Double clicking on the titlebar customizes the view of the
             * currently displayed dataviewer
             * @param e MouseEvent
             */
            public void mouseDoubleClick(MouseEvent e)
            {
               if( dataViewer != null && dataViewer.getViewInfo() != null 
                     && dataViewManager.customizeViewAllowed(
                           getCurrentDataViewer().getViewInfo() ) ) 
               {
                  getCurrentDataViewer().customize();
                  updateTitleBar(dataViewer.getViewInfo(),dataViewer);
               }
            }
         });
         
      setLayout(new RowLayout());
      titlebar.setLayoutData(new RowData(false));

      container = new Composite(this,SWT.NONE);
      container.setLayout(new FormLayout());
      
      letterChooser = new AppLetterChooser(container);
      letterChooser.addSelectionListener(new SelectionAdapter()
         {
            public void widgetSelected(SelectionEvent e)
            {
               letterChooserClick();
            }
         });
      viewContainer = new Composite(container,SWT.NONE);
      viewContainer.setLayout(new StackLayout());
      FormData fd = new FormData();
         fd.top = new FormAttachment(0,0);
         fd.bottom = new FormAttachment(100,0);
         fd.left = new FormAttachment(0,0);
         fd.right = new FormAttachment(letterChooser,-3);
      viewContainer.setLayoutData(fd);
      
      fd = new FormData();
         fd.top = new FormAttachment(0,0);
         fd.bottom = new FormAttachment(100,0);
         fd.right = new FormAttachment(100,0);
      letterChooser.setLayoutData(fd);
      
      container.setLayoutData(new RowData(true));
      
      addKeyListener(new KeyAdapter()
         {
            public void keyPressed(KeyEvent e)
            {
               if( dataViewer!=null )
               {
                  processCmdKey(e.keyCode | e.stateMask);
               }
            }
         });
      // The refresh timer's thread ends with the pane.
      addDisposeListener(new DisposeListener()
         {
            public void widgetDisposed(DisposeEvent e)
            {
               tRefresh.cancel();
            }
         });
      updateLetterChooser();
   }
   
   /**
    * This method dispatches F5 and also allows the dataviewers to dispatch
    * their own keyboard logic in the processCmdKey method.  They simply must
    * be sure to dispatch the parent's implementation before their own.
    * @param key int the key that was pressed
    */
   protected void processCmdKey(int key)
   {
      // The key carries the modifier state too: the key code alone must be F5, and Shift+F5
      // additionally discards the user's customized view before reloading.
      if( (key & SWT.KEY_MASK) == SWT.F5 )
      {
         if( (key & SWT.SHIFT)==SWT.SHIFT && dataViewer.getViewInfo()!=null )
         {
            IAppViewInfo vi = dataViewer.getViewInfo();
            AppUIManager.getDataViewManager().clearUserView(vi);
         }
         
         // Refresh runs before reload; subclasses that override this method must call this
         // implementation first so F5 keeps working.
         dataViewer.refresh();
         dataViewer.reload();
      }
   }
   
   /**
    * Set the text value of this data view pane.  This text value will be displayed in the
    * data view pane's title bar.  To provide more information about the user view, subclasses
    * should override this method.
    * 
    * @param text <code>String</code> value used to set the text that will be displayed on 
    * the data view pane's title bar.
    */
   public void setText(String text)
   {
      titlebar.setText(text);
   }

   /**
    * Return the text value of this data view pane.  This value corresponds to the value used
    * to set the text that will be displayed on the data view pane's title bar.
    * 
    * @return <code>String</code> the text value of this data view pane.  
    * @see #setText
    */
   public String getText()
   {
      return(titlebar.getText());
   }
   
   /**
    * Set the listener for this data view pane that will be notified when the text in the status bar
    * has been changed.
    * 
    * @param listener <code>Listener</code> the listener to be notified when the status text changes.   
    */
   public void setOnStatusTextChanged(Listener listener)
   {
      ehStatusTextChanged = listener;
   }
   
   /**
    * This method is called indirectly anytime the data viewer is changed. It updates 
    * the title bar to reflect the current view.
    * 
    * @param vi <code>IAppViewInfo</code> the view to show in the title bar
    */
   private void updateTitleBar(IAppViewInfo vi,IAppDataViewer dataViewer)
   {
      if( vi!=null )
      {
         AppEntityInfo def = vi.getEntityInfo();
         if( def!=null )
         {
            IEntityInfoView eiView = dataViewer instanceof IEntityInfoView ? (IEntityInfoView)dataViewer : null;
            if( eiView!=null )
            {
               titlebar.setImage(eiView.getImage());
               titlebar.setText(eiView.getText());
            }
            else
            {
               titlebar.setImage(def.getIconName());
               titlebar.setText(def.getText());
            }

            if( (vi.getFilterInfo()==null) 
                  || vi.getFilterInfo().getWhere(AppUIManager.getSession()).isEmpty() )
            {
               titlebar.setExtraText("");   
            }
            else
            {
               titlebar.setExtraText(
                     "("
                   + AppUIManager.getLabelText(281478295912449L)
                   + ")"
                     );
            }
         }
         else
         {
            titlebar.setText(null);
            titlebar.setImage((Image)null);
         }
      }
      else
      {
         titlebar.setText(null);
         titlebar.setImage((Image)null);
      }
      
   }

   /**
    * Intentionally does nothing.
    */
   public void dispose()
   {
   }
   
   /**
    * Control the title bar visibility through a call to this method.  Pass true to show the title bar and false to hide it.
    *
    * @param visible boolean true to show the title bar, false to hide it
    */
   public void setTitleBarVisible(boolean visible)
   {
      if( visible!=titlebar.getVisible() )
      {
         titlebar.setVisible(visible);
         ((RowData)titlebar.getLayoutData()).exclude = !visible;
         titlebar.getParent().layout(true);
      }
   }
   
   /**
    * This method sets the data viewer to use to display a specific set of data.
    * 
    * @param viewInfo <code>AppViewInfo</code> contains the data viewer settings
    * and the entity fields to include into the view.
    * @return the data view or null if the control could not be created
    */
   public IAppDataViewer setView(IAppViewInfo viewInfo,AppWhere where)
   {
      return setView(viewInfo,where,false);
   }
   
   public IAppDataViewer setView(IAppViewInfo viewInfo,AppWhere where,boolean bSetActive)
   {
      return setView(viewInfo,where,null,bSetActive);
   }
   
   public IAppDataViewer setView(IAppViewInfo viewInfo,AppWhere where, FilteredView filteredView)
   {
      return setView(viewInfo, where, filteredView, true);      
   }
   
   /**
    * This method sets the data viewer to use to display a specific set of data, 
    * with the view having been personalized using the <code>FilteredView</code> object. 
    * 
    * @param viewInfo <code>AppViewInfo</code> contains the data viewer settings
    * and the entity fields to include in the view.
    * @param filteredView <code>FilteredView</code> contains the personalized data viewer. A value of
    * null will be ignored but will not cause an exception.
    * @param bSetActive <code>boolean</code> indicates whether the view is made the active view
    * of the data view manager.
    * @return the data view or null if the view could not be set
    */
   public IAppDataViewer setView(IAppViewInfo viewInfo, AppWhere where, 
         FilteredView filteredView, boolean bSetActive)
   {
   	return setView(viewInfo, where, filteredView, 0, bSetActive);
   }

   public IAppDataViewer setView(IAppViewInfo viewInfo, AppWhere where, 
         FilteredView filteredView, int style, boolean bSetActive)
   {
      // The old viewer is hidden first, even when viewInfo is null and the method returns without
      // showing anything else.
      viewDeactivated();
      if( viewInfo==null ) 
         return null;
      
      // The status listener is detached from the outgoing viewer so the listener is never attached
      // to two viewers at once.
      if( dataViewer!=null && ehStatusTextChanged!=null )
          dataViewer.removeOnStatusTextChanged(ehStatusTextChanged);
      
      
      // get the data viewer from the cache if it has already been built
      ViewKey viewKey = new ViewKey(viewInfo, filteredView);
      // A copy, since the caller's where is merged into below.
      viewKey.where = where == null ? null : where.clone();
      // With view caching off the lookup is skipped, so a new viewer is always built and every
      // cached one is disposed further down.
      IAppDataViewer nDataViewer = AppConsole.getViewCache()
            ? dataViewerCache.get(viewKey)
            : null;

      try
      {
         if( nDataViewer==null )
         {
            nDataViewer = dataViewManager.getDataViewer(viewInfo, 
                  viewContainer, style);
            if( nDataViewer!=null )
            {
               if( filteredView!=null )
               {
                  if (filteredView.getFilteredValue() != null)
                  {
                     // if there is a valid filteredValue value, then update
                     // the filtered view with this value
                     viewInfo.setFilter(filteredView.getAttribute(), filteredView.getFilteredValue());
                  }
                  if (filteredView.getWhere() != null)
                  {
                     nDataViewer.setWhere( filteredView.getWhere() );
                  }
               }
               // The caller's where clause is merged with the viewer's own where clause and then
               // replaces it, so both sets of conditions apply.
               if( null != where )
               {
                  where.merge(nDataViewer.getWhere());
                  nDataViewer.setWhere(where);
               }
                 
               dataViewer = nDataViewer;
               if( ehStatusTextChanged!=null )
                  dataViewer.addOnStatusTextChanged(ehStatusTextChanged);
               // The view info has to be set before load, because load runs against it.
               dataViewer.setViewInfo(viewInfo);
               dataViewer.load();
               dataViewerControl = dataViewer.getControl();
               
               // Dispose all of the controls in the cache if view caching is disabled.
               // If view caching is enabled, dispose the first entry in the 
               // cache if the cache has already reached the limit of viewers.
               if(!AppConsole.getViewCache()) {
                  
                  // The map keys are removed one at a time rather than with clear, so each evicted
                  // viewer's control can be disposed.
                  while(!dataViewerCache.isEmpty()) {
                     ViewKey vKey = dataViewerCache.keySet().iterator().next();
                     IAppDataViewer oldViewer = dataViewerCache.remove(vKey);
                     if(oldViewer != null && !oldViewer.getControl().isDisposed()) {
                        oldViewer.getControl().dispose();
                     }
                  }
               } else {
                  // The map keeps insertion order, so the first key is the oldest viewer. Once 50
                  // viewers are cached, that one is disposed before the new one is added, and the
                  // cache never grows past 50.
                  if (dataViewerCache.size() >= VIEW_CACHE_SIZE) {
                     ViewKey vKey = dataViewerCache.keySet().iterator().next();
                     IAppDataViewer oldViewer = dataViewerCache.remove(vKey);
                     if(oldViewer != null && !oldViewer.getControl().isDisposed()) {
                        oldViewer.getControl().dispose();
                     }
                  }
               }
               
               dataViewerCache.put(viewKey, nDataViewer);
            }
         }
         else
         {
            // A cached viewer is reused without load or where merging; only the filter value is
            // reapplied to the view info.
            if (filteredView != null)
            {
              if (filteredView.getFilteredValue() != null)
              {
                 viewInfo.setFilter(filteredView.getAttribute(), filteredView.getFilteredValue());
              }  
            }
            dataViewer = nDataViewer;
            if( ehStatusTextChanged!=null )
               dataViewer.addOnStatusTextChanged(ehStatusTextChanged);
            dataViewerControl = dataViewer.getControl();
         }
         
         oViewInfo = viewInfo;
         if( bSetActive )
            AppUIManager.getDataViewManager().setActiveView(oViewInfo);
         
         // The notice is shown when the loaded row count reaches the entity's query restriction. A
         // restriction of -1, or a missing entity info, turns the check off.
         IAppEntitySet es = dataViewer.getEntitySet();
         if( es!=null )
         {
            int n = es.getEntityCount();
            final AppEntityInfo ei = es.getEntityInfo();
            final int qs = ei == null ? -1 : ei.getQueryRestriction();
            if( (n>=qs) && qs>-1 )
            {
               AppResourceManager rm = AppUIManager.getUserResources();
            	if( rm.getProperty("QueryRestriction.ShowDialogWhenExceeded",true) )
            	{
                  // The dialog is posted asynchronously so it opens after the view has been laid
                  // out and this method has returned.
                  getShell().getDisplay().asyncExec(new Runnable(){
                     public void run()
                     {
                        MessageDialog.openInformation(getShell(),
                              AppUIManager.getLabelText(350521L),
                              AppMsg.create(281478931218500L,ei.getID(),new Integer(qs)).getMessage());
                     }
                  });
            	}
            }
         }         
         
         updateLetterChooser();
         updateTitleBar(oViewInfo,dataViewer);
         ((StackLayout)viewContainer.getLayout()).topControl = dataViewerControl;
         viewContainer.layout();
      }
      catch (Exception exp)
      {
         // On failure the view is dropped from the cache and unregistered, and the pane is left
         // with no current viewer, so null is returned.
         unCache(viewInfo);
         // Unregister the view in the data view manager.
         AppUIManager.getDataViewManager().unRegisterView(viewInfo);
         MessageDialog.openError(getShell(),viewInfo.toString(),exp.getMessage());
         dataViewer = null;
      }
      finally
      {
         {
            // This always runs, even after a failure, and restarts the refresh timer from the
            // Console.PollingRate setting in minutes. For example, a rate of 2 refreshes every
            // 120000 ms.
            AppResourceManager rm = AppUIManager.getUserResources();
            int iPollingRate = 0;
            try 
            {
               final Integer sPollingRate = rm.getProperty("Console.PollingRate",0);
               final boolean enableRefresh = AppGeneralSettings.getValueAsBoolean(
            		   281478305087811L);
               iPollingRate = enableRefresh && sPollingRate != null ? 
            		   sPollingRate.intValue() : 0;
               
               // Any earlier task is cancelled first, so only one refresh timer is ever active per
               // pane.
               if (timerTask != null) {
                  timerTask.cancel();
                  timerTask = null;
               }

               if (iPollingRate > 0) {
                  timerTask = new TimerTask() {
                     @Override
                     public void run() {
                        if(AppDataViewPane.this.isDisposed())
                           return;
                        // The task runs on the Timer thread, so the reload is marshalled onto the
                        // UI thread with syncExec.
                        getDisplay().syncExec(new Runnable() {
                           public void run() {
                              if(!enableRefresh)
                              {
                                 timerTask.cancel();
                                 return;
                              }
                              AppDataViewPane.this.reload();
                           }
                        });
                     }
                  };
                  tRefresh.schedule(timerTask, iPollingRate * 60000,
                                               iPollingRate * 60000);
               }
            } 
            catch (Throwable t) 
            {
               t.printStackTrace();
            }
         }      
      }
      
      return dataViewer;
   }
   
   private void updateLetterChooser()
   {
      boolean flag = false;
      if( dataViewer instanceof AppCardView )
      {
         AppCardView cv = (AppCardView)dataViewer;
         // The letter chooser is shown only for a card view whose caption is the entity's default
         // show attribute, so letter lookups match what the user sees.
         flag = Utils.equals(cv.getCardCaption(), dataViewer.getViewInfo().getEntityInfo().getDefaultShowAttributeID());
      }
      
      if( flag!=letterChooser.getVisible() )
      {
         letterChooser.setVisible(flag);
         
         if( !flag )
         {
            ((FormData)viewContainer.getLayoutData()).right = new FormAttachment(100,0);
         }
         else
         {
            ((FormData)viewContainer.getLayoutData()).right = new FormAttachment(letterChooser,-3);
         }
         
         viewContainer.getParent().layout();
      }
   }
   private void letterChooserClick()
   {
      if( dataViewer instanceof AppCardView )
      {
         AppCardView cv = (AppCardView)dataViewer;
         char[] selection = letterChooser.getSelection();
         // The letters are tried in order, and the search stops at the first one that finds a
         // card.
         for( int i=0; i<selection.length; i++ )
         {
            if( cv.find(String.valueOf(selection[i])) ) return;
         }
      }
   }
   
   /**
    * Refresh the contents of the current data viewer, if there is one.
    */
   public void reload()
   {
      if( dataViewer!=null )
         dataViewer.refresh();
   }
   
   /**
    * Perform any additional processing that needs to be done when the this data view pane has been deactivated. 
    */
   protected void viewDeactivated()
   {
      if( dataViewerControl!=null )
         dataViewerControl.setVisible(false);
   }
   
   public void unCache (IAppViewInfo vi)
   {
      // This key has no filtered view and no where, so only the unpersonalized viewer for this
      // view info is removed. Its control is not disposed here.
      ViewKey key = new ViewKey(vi);
      Object value = dataViewerCache.get(key);
      if(value != null)
         dataViewerCache.remove(key);
      
      if(vi.equals(oViewInfo))
         oViewInfo = null;
   }
   
   public IAppDataViewer getCurrentDataViewer()
   {
      return dataViewer;
   }
   
   /**
    * This is the upper bound for the cache in setView when view caching is enabled.
    */
   private final int VIEW_CACHE_SIZE = 50;
   // Insertion ordered, so the oldest viewer is evicted first; synchronized
   // for thread safety.
   private Map<ViewKey, IAppDataViewer> dataViewerCache = 
         Collections.synchronizedMap(new LinkedHashMap<ViewKey, IAppDataViewer>());
   private TimerTask timerTask; 
   private final Timer tRefresh = new Timer();
   private AppLetterChooser letterChooser;
   private final IAppDataViewManager dataViewManager;
   
   /**
    * The class <code>ViewKey</code> uniquely identifies a data viewer by the
    * view info object and the personalization filter.  This allows the data 
    * viewer objects to be reused instead of recreated when possible.
    * 
    *
    */
   private static class ViewKey
   {
      
      /** Public properties used to build the unique cache key */
      public IAppViewInfo viewInfo;
      public FilteredView filteredView;
      /**
       * The caller's where clause; a viewer is reused only for an equal one.
       */
      public AppWhere where;
      
      /**
       * Constructor method.  This initializes the cache key for a data viewer
       * that is not personalized.
       * 
       * @param viewInfo <code>IAppViewInfo</code> view info object
       */
      public ViewKey(IAppViewInfo viewInfo)
      {
         this.viewInfo = viewInfo;
      }
      
      /**
       * Constructor method.  This initializes the cache key for a personalized
       * data viewer.
       * 
       * @param viewInfo <code>IAppViewInfo</code> view info object
       * @param filteredView <code>FilteredView</code> the filtered view or null if 
       * not a personalized data viewer
       */
      public ViewKey(IAppViewInfo viewInfo, FilteredView filteredView)
      {
         this.viewInfo = viewInfo;
         this.filteredView = filteredView;
      }
      
      /**
       * Generate the hash code for the cache index.
       * 
       * @return int the hash code for the cache index
       */
      public int hashCode()
      {
         final int PRIME = 31;
         int result = 1;
         // The hash combines the filtered view, the view info and the where, matching equals.
         result = PRIME * result + 
            ((filteredView == null) ? 0 : filteredView.hashCode());
         result = PRIME * result + 
            ((where == null) ? 0 : where.hashCode());
         result = PRIME * result + 
            ((viewInfo == null) ? 0 : viewInfo.hashCode());
         return result;
      }
      
      /**
       * Compare this cache key to another key to determine if they are the
       * same.
       * 
       * @param obj <code>Object</code> must be a data viewer cache key
       * @return boolean true if the keys are equal, false otherwise
       */
      public boolean equals(Object obj)
      {
         if (this == obj)
            return true;
         if (obj == null)
            return false;
         if (getClass() != obj.getClass())
            return false;
         final ViewKey other = (ViewKey) obj;
         if (viewInfo == null)
         {
            if (other.viewInfo != null)
               return false;
         }
         else if (!viewInfo.equals(other.viewInfo))
            return false;
         if (filteredView == null)
         {
            if (other.filteredView != null)
               return false;
         }
         else if (!filteredView.equals(other.filteredView))
            return false;
         if (where == null)
         {
            if (other.where != null)
               return false;
         }
         else if (!where.equals(other.where))
            return false;
         return true;
      }
   }
}
