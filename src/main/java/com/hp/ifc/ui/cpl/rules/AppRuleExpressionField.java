/*
 * Builds a composite for editing a nested rule condition: a checkbox tree of compound and
 * criterium nodes sits above a read-only text that shows the whole condition, with add, modify and
 * remove buttons beside the tree. The tree nodes hold the expression objects themselves, so the
 * dialogs edit conditions and compounds in place, and getExpression writes the current tree order
 * back into each compound's child array. ConditionTree keeps a key index of its nodes, turns
 * checkbox clicks into blocked flags, and moves nodes by drag and drop onto compounds. After each
 * edit the text is rebuilt, and the lines that belong to the selected checked node are highlighted
 * by counting newlines. getExpression returns the caller's compound only after setExpression has
 * run; before that it returns the default compound the tree creates.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.rules.IRuleExpression;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTreeNode;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 <p>
 <code>AppRuleExpressionField</code> implements a UI component for building complex
 rule conditions.<br>
 There are three components which forms a <code>AppRuleExpressionField</code>. First, a tree
 which shows all conditions in a hierarchically order, secondly some push buttons for
 modifying the expression and third, a read only text field which displays the visible
 representation of the expression.
 <p>
 <code>AppRuleExpressionField</code> has a attribute named <code>{@link AppEntityInfo}</code>.
 This attribute shall be set by method <code>{@link #setEntityInfo}</code>.<br>
 The Entityinfo is passed to the <code>{@link AppRuleConditionDialog}</code>.
 <br><br>
 There are two types of nodes for the expression tree, the top node
 (<code>{@link ConditionTree#getTopCompoundNode()}</code>) being a compound node.<p>
 <ul>
 <li><code>{@link CriteriumNode}</code></li>
 <li><code>{@link CompoundNode}</code></li>
 </ul>
 A checkbox for every node displays the status of the condition. To active this feature
 <code>{@link #isTreeCheckEnabled}</code> must be enabled.

 @see AppRuleConditionDialog
 */
public class AppRuleExpressionField extends Composite
{
    /**
     * ID of the criterium whose getWhen is non-zero, or null if there is none. It decides whether
     * a condition dialog offers the time field: a new criterium gets the field only while this is
     * null, and an edited one gets it only when it is this criterium.
     */
    private AppOID              scheduledCondition;
    /**
     * Handed to every AppRuleConditionDialog opened from addCriterium and modify. It stays null
     * until setEntityInfo is called.
     */
    private AppEntityInfo       entityInfo;
    /**
     * Only takes effect together with scheduledCondition, when the time field of a condition
     * dialog is shown.
     */
    private boolean             showTimeField = false;
    /**
     * When false, addCriterium also forces the new condition's triggerOnThisAttribute to false.
     */
    private boolean             triggerOnThisFieldVisible = false;
    
    /**
     * Created in the constructor with SWT.CHECK, so each tree item carries the checkbox that marks
     * a node as active or blocked.
     */
    protected ConditionTree     oTree;
    private Composite           oButtonPanel;
    protected Button            bAddCriterium;
    protected Button            bAddCompound;
    protected Button            bModify;
    protected Button            bRemove;
    protected Text              oCondition;
    /**
     * Vertical split between the tree-and-buttons composite and the condition text, weighted 65 to
     * 35.
     */
    protected SashForm          sp;

    public AppRuleExpressionField( Composite parent, int style )
    {
        super( parent, style );
        setLayout( new FillLayout() );

        // The sash is maximized to the tree composite before the text exists, and postCreate later
        // clears that, so subclasses can keep the text hidden by overriding postCreate.
        sp = new SashForm( this, SWT.VERTICAL );

        Composite comp = new Composite( sp, SWT.NONE );
        comp.setLayout( new RowLayout() );

        oTree = new ConditionTree( comp, SWT.CHECK
                | SWT.SINGLE
                | SWT.BORDER );
        oTree.getTree()
            .setLayoutData( new RowData( true ) );

        // A double-click runs the same modify path as the Modify button, on whatever node the tree
        // has selected.
        oTree.getTree().addMouseListener( new MouseAdapter(){
            public void mouseDoubleClick(MouseEvent e)
            {
                AppRuleExpressionField.this.modify();
            }              
        });
        // Each selection change refreshes the button states and moves the highlight in the
        // condition text.
        oTree.getTree().addSelectionListener( new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                AppRuleExpressionField.this.enableButtons();
            }
        });

        oButtonPanel = new Composite( comp, SWT.NONE );

        oButtonPanel.setLayout( new GridLayout( 4, false ) );

        bAddCriterium = new Button( oButtonPanel, SWT.PUSH );
        bAddCriterium.setText( AppUIManager.getCaptionText( 281478350831699L ,
                true ) + "..." );
        bAddCriterium.addSelectionListener( new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                AppRuleExpressionField.this.addCriterium();
            }
        });

        bAddCompound = new Button( oButtonPanel, SWT.PUSH );
        bAddCompound.setText( AppUIManager.getCaptionText( 281478350831697L ,
                true )
                + "..." );
        bAddCompound.addSelectionListener( new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                AppRuleExpressionField.this.addCompound();
            }
        });

        bModify = new Button( oButtonPanel, SWT.PUSH );

        bModify.setText( AppUIManager.getCaptionText( 2245L, true ) );
        bModify.addSelectionListener( new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                AppRuleExpressionField.this.modify();
            }
        });

        bRemove = new Button( oButtonPanel, SWT.PUSH );

        bRemove.setText( AppUIManager.getCaptionText( 1000037L, true ) );
        bRemove.addSelectionListener( new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e)
            {
                AppRuleExpressionField.this.remove();
            }
        });
        
        // All four buttons get the widest button's width, so the grid of four columns shows
        // equal-sized buttons.
        int width = SWTUtils.getMaximumWidth( new Control[]{ bAddCriterium,
                bAddCompound, bModify, bRemove } );
        bAddCriterium.setLayoutData( new GridData( width, SWT.DEFAULT ) );
        bAddCompound.setLayoutData( new GridData( width, SWT.DEFAULT ) );
        bModify.setLayoutData( new GridData( width, SWT.DEFAULT ) );
        bRemove.setLayoutData( new GridData( width, SWT.DEFAULT ) );

        sp.setMaximizedControl( comp );

        oCondition = new Text( sp, SWT.MULTI | SWT.WRAP
                | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER | SWT.LEFT );
        oCondition.setEditable( false );
        oCondition.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        // Weights are set after the text is added, because the sash needs both children to take
        // two weights.
        sp.setWeights( new int[]{ 65, 35 } );

        postCreate();
        enableButtons();
    }

    /**
     * Protected hook run at the end of the constructor. This version shows both halves of the
     * sash. computeSize asks for a smaller minimum height while a control stays maximized.
     */
    protected void postCreate()
    {
        sp.setMaximizedControl( null );
    }

    /**
     * Sets the entityInfo passed to the condition dialog.
     */
    public void setEntityInfo( AppEntityInfo entityInfo )
    {
        this.entityInfo = entityInfo;
    }
    /**
     * Gets the Entityinfo component.<br>
     * <b>May return null!</b>
     */
    public AppEntityInfo getEntityInfo()
    {
        return entityInfo;
    }
    
    public void setShowTimeField( boolean visible )
    {
        showTimeField = visible;
    }
    
    public final void setTriggerOnThisFieldVisible( boolean visible )
    {
        triggerOnThisFieldVisible = visible;
    }
    
    /**
     * <code>setExpression</code> sets the condition
     * and updates the tree
     * @param expression the rule condition
     */
    public void setExpression( AppRuleConditionCompound expression )
    {
        // The key index is cleared together with the items so no lookup can return a node from the
        // previous expression.
        oTree.getTree().removeAll();
        oTree.htNodes.clear();
        CompoundNode topNode = new CompoundNode( oTree.getTree(), expression );
        oTree.initNode( topNode );
        topNode.setChecked( true );
        // Reset before the nodes are rebuilt; addExpressionNodes then sets it again from any
        // criterium with a non-zero getWhen.
        scheduledCondition = null;
        addExpressionNodes( topNode );
        updateConditionText();
        // Selects the first child of the top compound if it has one, otherwise the top compound,
        // so the buttons start enabled.
        TreeItem tn = oTree.getTopCompoundNode().getTreeItem();
        if ( tn.getItemCount() > 0 )
            tn = tn.getItem( 0 );
        oTree.getTree().setSelection( tn );

        onSetExpression( expression );
    }

    /**
     * Empty hook that subclasses can override to react after a new expression has been loaded and
     * shown.
     */
    protected void onSetExpression( AppRuleConditionCompound expression )
    {}

    /**
     * <code>getExpression</code> collect all informations of the tree and
     * returns this.
     * @return the condition
     */
    public AppRuleConditionCompound getExpression()
    {
        // Before returning, the compound objects are rewritten from the tree, so moves and
        // removals made in the tree reach the returned model.
        CompoundNode topNode = oTree.getTopCompoundNode();
        setExpressions( topNode );
        return topNode.getCompound();
    }

    /**
     * Depth-first, it replaces each compound's expression array with its child nodes in tree
     * order. A child compound with no tree items is left out of its parent's array, while blocked
     * (unchecked) nodes stay in. Example: a top compound holding criterium A and an empty compound
     * gets an array holding only A.
     */
    private void setExpressions( CompoundNode node )
    {
        List v = new ArrayList();
        AppTreeNode[] nodes = node.getNodes();
        for ( AppTreeNode child : nodes )
        {
            IRuleExpression expression = ( ( ExpressionNode )child ).getExpression();
            if ( child instanceof CompoundNode )
            {
                CompoundNode cn = ( CompoundNode )child;
                setExpressions( cn );
                if ( child.getTreeItem().getItemCount() > 0 )
                    v.add( expression );
            }
            else
                v.add( expression );
        }
        IRuleExpression[] expressions = ( IRuleExpression[] )v.toArray( new IRuleExpression[v.size()] );
        node.getCompound().setExpressions( expressions );
    }

    /**
     * Recursively creates one node per expression under the given compound. Expressions of other
     * types get no node, and a null array adds nothing. If several criteria have a non-zero
     * getWhen, the last one visited becomes scheduledCondition.
     */
    private void addExpressionNodes( CompoundNode node )
    {
        IRuleExpression[] expressions = node.getCompound().getExpressions();
        if ( expressions != null )
        for ( int i=0;i < expressions.length;i++ )
        {
            if ( expressions[i] instanceof AppRuleConditionCompound )
            {
                AppRuleConditionCompound compound = ( AppRuleConditionCompound )expressions[i];
                CompoundNode newNode = new CompoundNode( node, compound );
                oTree.initNode( newNode );
                addExpressionNodes( newNode );
            }
            else
            if ( expressions[i] instanceof AppRuleConditionInfo )
            {
                AppRuleConditionInfo info = ( AppRuleConditionInfo )expressions[i];
                if ( info.getWhen() != 0l )
                    scheduledCondition = info.getID();
                
                CriteriumNode newNode = new CriteriumNode( node, info );
                oTree.initNode( newNode );
            }
        }
    }

    /**
     * Add and Modify need a selection. Remove also requires that the selection is not the top
     * compound, because the tree must keep its root.
     */
    protected void enableButtons()
    {
        ExpressionNode selectedNode = oTree.getSelectedNode();
        bAddCriterium.setEnabled( selectedNode != null );
        bAddCompound.setEnabled( selectedNode != null );
        bModify.setEnabled( selectedNode != null );
        boolean bTopNode = selectedNode != null && selectedNode.equals( oTree.getTopCompoundNode() );
        bRemove.setEnabled( selectedNode != null && !bTopNode );

        selectNodesInConditionView();
    }

    /**
     * Runs only for a checked node, because unchecked nodes are skipped when lines are counted. If
     * either boundary cannot be found, the selection collapses to 0.
     */
    private void selectNodesInConditionView()
    {
        ExpressionNode selectedNode = oTree.getSelectedNode();
        if ( selectedNode == null || !selectedNode.getTreeItem().getChecked() )
            return;

        int start = getStartSelectPosition( selectedNode ), end = getEndSelectPosition( selectedNode );

        if ( start > -1 && end > -1 )
            oCondition.setSelection( start, end );
        else
            oCondition.setSelection( 0, 0 );
    }

    /**
     * The search starts at the line given by the number of checked criteria before the node in
     * pre-order; a criterium's own count is cancelled by the -1 offset. For a criterium, the start
     * then moves to where its item text appears from that line on. For a compound, it moves to the
     * start of its first checked child, found by text search or by recursion.
     */
    private int getStartSelectPosition( ExpressionNode selectedNode )
    {
        int positionOfNode = getPositionOfNode( selectedNode );
        int compound = selectedNode instanceof CompoundNode ? 0 : -1;

        String text = oCondition.getText();
        int start = getPositionOfNewline( text, positionOfNode + compound );
        if ( selectedNode instanceof CriteriumNode )
        {
            int startCrit = text.indexOf( selectedNode.getTreeItem()
                    .getText(), start );
            if ( startCrit > -1 )
                start = startCrit;
        }
        else if ( ( selectedNode instanceof CompoundNode )
                && selectedNode.getNodesExclusiveBlocked().length > 0 )
            {
                if ( selectedNode.getNodesExclusiveBlocked()[0] instanceof CriteriumNode )
                    start = text.indexOf( selectedNode.getNodesExclusiveBlocked()[0].getTreeItem()
                        .getText(), start );
                else if ( selectedNode.getNodesExclusiveBlocked()[0] instanceof CompoundNode )
                    start = getStartSelectPosition( ( ExpressionNode )selectedNode.getNodesExclusiveBlocked()[0] );

                if ( selectedNode.getNodesExclusiveBlocked().length > 1 )
                    start -= 9; // step back over the compound's opening text
                if ( selectedNode.isNegator() )
                    start -= 4; // step back over the negation prefix
            }
        return start;
    }

    /**
     * The end is the newline after the last line the node covers: its position plus its criterium
     * count, less 1 for a criterium. Example: a top compound with checked criteria C1 and C2 gives
     * C2 position 2 and count 1, so amount 2; the top compound gets position 0 and count 2, so
     * also amount 2.
     */
    private int getEndSelectPosition( ExpressionNode selectedNode )
    {
        int positionOfNode = getPositionOfNode( selectedNode );
        int criteriumCount = getCriteriumCound( selectedNode );
        int compound = ( selectedNode instanceof CompoundNode ) ? 0 : -1;

        String text = oCondition.getText();
        int end = getPositionOfNewline( text, positionOfNode + criteriumCount
                + compound );
        return end;
    }

    /**
     * Appends the checked descendants in pre-order, parent before children. Unchecked nodes and
     * all nodes below them are left out.
     */
    private void getAllNodes( Vector vnodes, ExpressionNode topNode )
    {
        AppTreeNode[] nodes = topNode.getNodesExclusiveBlocked();
        for (int i=0;i < nodes.length;i++ )
        {
            vnodes.addElement( nodes[i] );
            if ( nodes[i] instanceof CompoundNode )
                getAllNodes( vnodes, ( CompoundNode )nodes[i] );
        }
    }

    /**
     * Counts criterium nodes in the pre-order list of checked nodes up to and including the given
     * node. Example: for the top compound with C1 and C2, C1 gives 1 and C2 gives 2. It returns -1
     * when the node is not in the list, for example when it or one of its ancestors is unchecked.
     */
    private int getPositionOfNode( ExpressionNode node )
    {
        Vector vnodes = new Vector();
        vnodes.addElement( oTree.getTopCompoundNode() );
        getAllNodes( vnodes, oTree.getTopCompoundNode() );
        int count = 0;
        for ( int i=0;i < vnodes.size();i++ )
        {
            if ( vnodes.elementAt( i ) instanceof CriteriumNode )
                count++;
            if ( vnodes.elementAt( i ) == node )
                return count;
        }
        return -1;
    }

    /**
     * A node with no checked children counts as one line, so both a criterium and an empty
     * compound return 1. Otherwise the result is the sum over the checked children, with compounds
     * counted recursively.
     */
    private int getCriteriumCound( ExpressionNode node )
    {
        AppTreeNode[] nodes = node.getNodesExclusiveBlocked();
        if ( nodes.length == 0 )
            return 1;

        int count = 0;
        for (int i=0;i < nodes.length;i++ )
        {
            if ( nodes[i] instanceof CriteriumNode )
                count++;
            else
            if ( nodes[i] instanceof CompoundNode )
                count += getCriteriumCound( ( CompoundNode )nodes[i]
                        );
        }
        return count;
    }

    /**
     * The text is padded with a newline at each end, and the method returns the index, in the
     * padded string, of the newline numbered amount, counting from 0. Example: "A\nB" becomes
     * "\nA\nB\n", so amounts 0, 1 and 2 give 0, 2 and 4. Amount 3 gives -1, and a negative amount
     * gives 0.
     */
    private int getPositionOfNewline( String text, int amount )
    {
        text = "\n" + text + "\n";
        int occ = text.indexOf( "\n" );
        int counter = 0;
        while ( occ > -1 && counter < amount )
        {
            occ = text.indexOf( "\n", occ + 1 );
            counter++;
        }
        return occ;
    }

    /**
     * Calls getExpression, so each refresh also writes the tree back into the compound objects
     * before the text is rendered.
     */
    private void updateConditionText()
    {
        if ( oCondition != null )
        {
            String s = getExpression().toString(
                    AppUIManager.getSession(), true );
            oCondition.setText( s );
        }
        selectNodesInConditionView();
    }

    protected void addCompound()
    {
        // The dialog opens with operator 1 and no negation preset. Only a show result of 0 adds
        // the node.
        CompoundDialog compoundDialog = new CompoundDialog( this.getShell(),
                1, false );
        if ( compoundDialog.show() == 0 )
        {
            ExpressionNode selectedNode = oTree.getSelectedNode();

            // When a criterium is selected, the new node goes into that criterium's parent
            // compound, because only compounds hold children.
            if ( selectedNode instanceof CriteriumNode )
                selectedNode = ( ExpressionNode )selectedNode.getParentNode();

           // Built fresh with the third constructor flag false, so initNode leaves the new node
           // checked. It reaches its parent's expression array only at the next getExpression.
           AppRuleConditionCompound aCompound = new AppRuleConditionCompound
                   ( compoundDialog.getOperator(), compoundDialog.isNegator(), false);
            
            ExpressionNode newNode = new CompoundNode( selectedNode, aCompound );
            oTree.initNode( newNode );
            ( ( AppTreeNode )selectedNode ).getTreeItem()
                .setExpanded( true );
            oTree.setSelectedNode( newNode );
            updateConditionText();
        }
        compoundDialog = null;
    }

    protected void addCriterium()
    {
        // The time field is offered only when showTimeField is set and no criterium is scheduled
        // yet, so at most one new condition can be given a time this way.
        AppRuleConditionDialog dlg = new AppRuleConditionDialog( getShell(),
                showTimeField && scheduledCondition == null );
        
        dlg.setEntityInfo( entityInfo );
                
        // Passing null makes the dialog start with a new, empty condition; the result is read back
        // through getRuleConditionInfo.
        dlg.setRuleConditionInfo( null, false );
        dlg.setTriggerOnThisFieldVisible( triggerOnThisFieldVisible );
        
        if ( dlg.show() == 0 )
        {
            AppRuleConditionInfo resultConditionInfo = dlg.getRuleConditionInfo();
            
            if ( ! triggerOnThisFieldVisible )
            {
                resultConditionInfo.setTriggerOnThisAttribute( false );
            }
            
            if ( resultConditionInfo.getWhen()!= 0l )
                scheduledCondition = resultConditionInfo.getID();
            
            ExpressionNode selectedNode = oTree.getSelectedNode();

            if ( selectedNode instanceof CriteriumNode )
                selectedNode = ( ExpressionNode )selectedNode.getParentNode();

            ExpressionNode newNode = new CriteriumNode( selectedNode,
                    resultConditionInfo );
            oTree.initNode( newNode );
            ( ( AppTreeNode )selectedNode ).getTreeItem()
                .setExpanded( true );
            oTree.setSelectedNode( newNode );
            updateConditionText();
        }
        dlg = null;
    }

    protected void modify()
    {
        ExpressionNode selectedNode = oTree.getSelectedNode();
        if ( selectedNode instanceof CriteriumNode )
        {
            CriteriumNode currentNode = ( CriteriumNode )selectedNode;
            AppRuleConditionInfo condition = ( AppRuleConditionInfo )currentNode
                    .getExpression();

            // The time field is also offered when this criterium is the scheduled one, so its time
            // can be edited or cleared.
            boolean showTime = showTimeField && ( 
                    scheduledCondition == null || scheduledCondition.equals( condition.getID() ));
            AppRuleConditionDialog dlg = new AppRuleConditionDialog( getShell(), showTime );
            
            dlg.setEntityInfo( entityInfo );
            
            dlg.setRuleConditionInfo( condition, false );
            dlg.setTriggerOnThisFieldVisible( triggerOnThisFieldVisible );
            
            if ( dlg.show() == 0 )
            {
                AppRuleConditionInfo resultConditionInfo = dlg.getRuleConditionInfo();
                
                // A condition that now has a time becomes the scheduled one. If the edited
                // condition was scheduled and lost its time, the schedule is cleared, so other
                // criteria can be given the time field again.
                if ( resultConditionInfo.getWhen()!= 0l ) 
                    scheduledCondition = resultConditionInfo.getID();
                else
                if ( scheduledCondition != null && scheduledCondition.equals( condition.getID() ))
                    scheduledCondition = null;
                
                // Replaces the node's data and item text. The node keeps its key and stays in the
                // index under the old condition's ID.
                currentNode.setExpression( resultConditionInfo );
            }
            dlg = null;
        }
        else
        if ( selectedNode instanceof CompoundNode )
        {
            CompoundNode currentNode = ( CompoundNode )selectedNode;
            CompoundDialog compoundDialog = new CompoundDialog( this.getShell(),
                    currentNode.getOperator(), currentNode.isNegator() );
            if ( compoundDialog.show() == 0 )
            {
                // Both setters write into the compound object and refresh the item text. Nothing
                // changes when the dialog is cancelled.
                currentNode.setOperator( compoundDialog.getOperator() );
                currentNode.setNegator( compoundDialog.isNegator() );
            }
            compoundDialog = null;
        }
        updateConditionText();
    }

    /**
     * Only a confirm result of 3 removes the node. The label chosen for the prompt depends on
     * whether a compound or a criterium is selected.
     */
    protected void remove()
    {
        ExpressionNode selectedNode = oTree.getSelectedNode();
        String type = ( selectedNode instanceof CompoundNode ) ? AppUIManager
                .getLabelText( 281478350897233L )
                : AppUIManager.getLabelText( 281478350831703L );

        int result = AppMessageBox.showConfirm( 1000037L
                , 17L,
                new Object[]{type} );
        if ( result == 3 )
        {
            oTree.removeNode( selectedNode );
            updateConditionText();
        }
    }
    
    /**
     * Protected switches that subclasses may override. fieldAfterCheck reverts checkbox clicks
     * when this returns false, and onTreeDragDrop ignores drops when isTreeDragDropEnabled returns
     * false.
     */
    protected boolean isTreeCheckEnabled()
    {
        return true;
    }
    
    protected boolean isTreeDragDropEnabled()
    {
        return true;
    }

    /**
     * Enforces a minimum size for dimensions without a size hint.
     */
    @Override
    public Point computeSize( int wHint, int hHint, boolean changed )
    {
        // Height floor is 200 while the sash keeps one control maximized and 300 when both halves
        // show. Width floor is 400. A floor applies only to a dimension passed as SWT.DEFAULT.
        Point pt = super.computeSize( wHint, hHint, changed );
        if ( wHint == SWT.DEFAULT )
        {
            pt.x = Math.max( pt.x, 400 );
        }
        if ( hHint == SWT.DEFAULT )
        {
            pt.y = Math.max( pt.y, ( sp.getMaximizedControl() != null ? 200
                    : 300 ));
        }
        return pt;
    }

    /**
     * Tree node whose data is the IRuleExpression it shows. The item's checkbox mirrors the
     * expression's blocked flag: checked means not blocked.
     */
    public static abstract class ExpressionNode extends AppTreeNode
    {
        public ExpressionNode( Tree parentTree, AppOID oid, String	icon,
                IRuleExpression expression )
        {
            super( parentTree, oid, null , AppUIManager.getImageProvider()
                    .getImage( icon ), expression );
        }

        public ExpressionNode( ExpressionNode parent, AppOID oid, String	icon,
                IRuleExpression expression )
        {
            super( parent, oid, null , AppUIManager.getImageProvider()
                    .getImage( icon ), expression );
        }

        public void setExpression( IRuleExpression expression )
        {
            setData( expression );
            updateText();
        }

        public IRuleExpression getExpression()
        {
            return ( IRuleExpression )getData();
        }

        /**
         * Keeps the model flag and the checkbox in step: blocking unchecks the item, and
         * unblocking checks it.
         */
        public void setBlocked( boolean blocked )
        {
            getExpression().setBlocked( blocked );
            setChecked( !blocked );
        }

        public boolean isBlocked()
        {
            return getExpression().isBlocked();
        }

        public void setNegator( boolean negator )
        {
            getExpression().setNegator( negator );
            updateText();
        }

        /**
         * Returns only the direct children whose checkbox is checked. The line-counting methods
         * use it so that blocked parts, which they assume the text leaves out, are skipped.
         */
        public AppTreeNode[] getNodesExclusiveBlocked()
        {
            Vector v = new Vector();
            AppTreeNode[] nodes = getNodes();
            for ( AppTreeNode node : nodes )
                if ( node.getTreeItem().getChecked() )
                    v.add( node );
            AppTreeNode[] newNodes = new AppTreeNode[v.size()];
            v.copyInto( newNodes );
            return newNodes;
        }

        public boolean isNegator()
        {
            return getExpression().isNegator();
        }

        /**
         * The item text is the expression's own rendering, which getStartSelectPosition later
         * searches for in the condition text.
         */
        public void updateText()
        {
            getTreeItem().setText( getExpression().toString(
                    AppUIManager.getSession() ));
        }
    }

    /**
     * Each construction takes a fresh OID from AppOIDFactory, so a compound gets a new ID when it
     * is copied by drag and drop.
     */
    public static class CompoundNode extends ExpressionNode
    {
        public CompoundNode( Tree parentTree, AppRuleConditionCompound
                expression )
        {
            super( parentTree, AppOIDFactory.create(), "Relation", expression );
            updateText();
        }

        public CompoundNode( ExpressionNode parent, AppRuleConditionCompound
                expression )
        {
            super( parent, AppOIDFactory.create(), "Relation", expression );
            updateText();
        }

        public void setOperator( int operator )
        {
            getCompound().setOperator( operator );
            updateText();
        }

        /**
         * Cascades the flag to every descendant. Each child's setBlocked sets its checkbox last,
         * to the opposite of blocked, after the line just before it has set it.
         */
        @Override
        public void setBlocked( boolean blocked )
        {
            super.setBlocked( blocked );
            AppTreeNode[] nodes = getNodes();
            for ( AppTreeNode child : nodes )
            {
                child.getTreeItem().setChecked( blocked );
                ( ( ExpressionNode )child ).setBlocked( blocked );
            }
        }

        public AppRuleConditionCompound getCompound()
        {
            return ( AppRuleConditionCompound )getData();
        }

        public int getOperator()
        {
            return getCompound().getOperator();
        }
    }

    /**
     * Unlike a compound, a criterium uses its condition's ID as its OID, so a copy made during a
     * drag shares that ID with its source until the source is removed.
     */
    public static class CriteriumNode extends ExpressionNode
    {
        public CriteriumNode( Tree parentTree, AppRuleConditionInfo expression )
        {
            super( parentTree, expression.getID(), "Stop", expression );
        }

        public CriteriumNode( ExpressionNode parent, AppRuleConditionInfo expression )
        {
            super( parent, expression.getID(), "Stop", expression );
        }
    }

    /**
     * Edits a compound's operator and negation. The rbAnd radio is preselected for operator 1 and
     * rbOr for 2.
     */
    public static class CompoundDialog extends AppDialog
    {
        private Button negatorField;
        private Button rbAnd;
        private Button rbOr;
        private int operator;
        private boolean negator;

        public CompoundDialog( Shell shell, int operator, boolean negator )
        {
            super( shell );
            this.operator = operator;
            this.negator = negator;
            setHelpContextID( 21 );
            setText( 281478350897233L );
        }

        @Override
        protected Control createDialogArea( Composite parent )
        {
            Composite top = ( Composite )super.createDialogArea( parent );
            FormLayout layout = new FormLayout();
            layout.marginLeft = 10;
            layout.marginBottom = 10;
            layout.marginRight = 10;
            layout.marginTop = 10;
            layout.spacing = 5;
            top.setLayout( layout );
            Composite rbParent = new Composite( top, SWT.NONE );
            rbParent.setLayout( new GridLayout( 2, true ));
            rbAnd = new Button( rbParent, SWT.RADIO );
            rbAnd.setText(AppUIManager.getLabelText( 281479615610882L ).toUpperCase());
            rbAnd.setSelection( operator == 1 );
            rbOr = new Button( rbParent, SWT.RADIO);
            rbOr.setText( AppUIManager.getLabelText( 281478306988136L ).toUpperCase() );
            rbOr.setSelection( operator == 2 );
            negatorField = new Button( top, SWT.CHECK );
            negatorField.setText(
                    AppUIManager.getLabelProvider().getLabelText( 281478350831701L ));
            negatorField.setSelection( negator );
            FormData fd = new FormData();
            fd.left = new FormAttachment( 0, 0 );
            fd.right = new FormAttachment( 100, 0 );
            fd.top = new FormAttachment( 0, 0 );
            rbParent.setLayoutData( fd );
            fd = new FormData();
            fd.left = new FormAttachment( 0, 5 );
            fd.top = new FormAttachment( rbParent, 10 );
            negatorField.setLayoutData( fd );
            return top;
        }

        @Override
        protected void okPressed()
        {
            // The choices are stored in fields before super.okPressed, and the caller reads them
            // through getOperator and isNegator once show has returned. With rbAnd unselected the
            // operator is always stored as 2.
            operator = rbAnd.getSelection() ? 1
                    : 2;
            negator = negatorField.getSelection();
            super.okPressed();
        }

        public int getOperator()
        {
            return operator;
        }

        public boolean isNegator()
        {
            return negator;
        }
    }

    /**
     * Inner class, so its handlers call the enclosing field's updateConditionText and its enable
     * switches. The first tree item is always taken as the top compound node.
     */
    public class ConditionTree
    {
        private Tree                tree;
        /**
         * Maps each node key to a list of nodes, so nodes that share a key can be indexed side by
         * side. Nodes are added by initNode and removed by removeNode; all lookups scan every
         * list.
         */
        private Map                 htNodes = new HashMap();

        public ConditionTree( Composite parent, int style )
        {
            tree = new Tree( parent, style );
            // Default top compound (operator 1, not negated) so the tree has a root before
            // setExpression is called.
            ExpressionNode topNode = new CompoundNode( tree,
                    new AppRuleConditionCompound( 1
                            , false ,false) );
            initNode( topNode );
            topNode.setChecked( true );
            tree.setSelection( topNode.getTreeItem() );

            tree.addSelectionListener( new SelectionAdapter(){
                public void widgetSelected(SelectionEvent e)
                {
                    // Only checkbox toggles are handled here. Plain selection is handled by the
                    // listener the enclosing field adds.
                    if ( e.detail == SWT.CHECK )
                    {
                        TreeItem item = ( TreeItem )e.item;
                        ExpressionNode node = getNode( item );
                        if ( node != null )
                            fieldAfterCheck( node );
                    }
                }
            });

            setDragDrop();
        }

        public Tree getTree()
        {
            return tree;
        }

        private void setDragDrop()
        {
            Transfer[] types = new Transfer[]{ TextTransfer.getInstance() };
            int operations = DND.DROP_MOVE;

            DragSource source = new DragSource( tree, operations );
            source.setTransfer( types );

            // One-element array so the anonymous listener can keep the dragged node between
            // dragStart and dragSetData. It is cleared in dragFinished.
            final ExpressionNode[] dragSourceItem = new ExpressionNode[1];
            source.addDragListener( new DragSourceListener(){
                public void dragStart(DragSourceEvent event)
                {
                    ExpressionNode node = getSelectedNode();
                    if ( node != null )
                    {
                        event.doit = true;
                        dragSourceItem[0] = node;
                    } else
                        event.doit = false;
                }

                public void dragSetData(DragSourceEvent event)
                {
                    // The dragged node's ID is sent as text, and checkForDrag parses it back into
                    // a long on drop.
                    event.data = dragSourceItem[0].getID().toString();
                }

                public void dragFinished(DragSourceEvent event)
                {
                    dragSourceItem[0] = null;
                }
            });

            DropTarget target = new DropTarget( tree, operations );
            target.setTransfer( types );

            target.addDropListener( new DropTargetAdapter(){
                public void dragOver( DropTargetEvent event )
                {
                    onTreeDragOver( event );
                }

                public void drop( DropTargetEvent event )
                {
                    onTreeDragDrop( event );
                }
            });
        }

        /**
         * With SWT.SINGLE at most one item is selected, so the first selected item decides.
         */
        public ExpressionNode getSelectedNode()
        {
            TreeItem[] items = tree.getSelection();
            if ( items != null && items.length > 0 )
                return getNode( items[0] );
            return null;
        }

        private AppOID getSelectedID()
        {
            ExpressionNode node = getSelectedNode();
            if ( node != null )
                return node.getID();
            return null;
        }

        public CompoundNode getTopCompoundNode()
        {
            return ( CompoundNode )getNode( tree.getItem( 0 ) );
        }

        /**
         * Finds the node equal to the item's data by scanning every list in the index. It returns
         * null for a null item or for an item that is not indexed.
         */
        private ExpressionNode getNode( TreeItem item )
        {
            if ( item == null )
                return null;

            for ( List nodes : ( Collection<List> ) htNodes . values () )
            {
                for ( ExpressionNode node : ( Iterable<ExpressionNode> ) nodes )
                    if ( node.equals( item.getData() ) )
                        return node;
            }
            return null;
        }

        /**
         * Matches a node by the numeric value of its key. IDs of 0 or less, including the -1 from
         * checkForDrag, return null at once.
         */
        private ExpressionNode getNode( long oid )
        {
            if ( oid <= 0 )
                return null;

            for ( List nodes : ( Collection<List> ) htNodes . values () )
            {
                for ( ExpressionNode node : ( Iterable<ExpressionNode> ) nodes )
                    if ( ( ( AppOID )node.getKey() ).longValue() == oid )
                        return node;
            }
            return null;
        }

        /**
         * Every node must pass through here to be found by getNode. The checkbox is set from the
         * expression's blocked flag before the node is indexed under its key.
         */
        public void initNode( ExpressionNode child )
        {
            child.setChecked( !child.isBlocked() );
            child.updateText();

            List v = ( List )htNodes.get( child.getKey() );
            if ( v == null )
                v = new Vector();
            v.add( child );
            htNodes.put( child.getKey(), v );
        }

        /**
         * SWT has already toggled the checkbox when this runs, so reverting means toggling it
         * back.
         */
        private void fieldAfterCheck( AppTreeNode node )
        {
            if ( node.getParentNode() == null )
                // cann't deactive first node
                node.setChecked( !node.getChecked() );
            else
            if ( !isTreeCheckEnabled() )
                // field is marked to no active tree (check box)
                node.setChecked( !node.getChecked() );
            else
            if ( !node.getParentNode().getChecked() )
                // node cant be active because his parent is inactive
                node.setChecked( false );
            else
            {
                ( ( ExpressionNode )node ).setBlocked( !node.getChecked() );
                // The checkbox state has just been turned into the blocked flag, so the text is
                // rebuilt with the node counted in or left out.
                updateConditionText();
            }
        }

        /**
         * Removes the node's items and drops it and its descendants from the key index. The
         * expression is not changed here; it leaves the model on the next getExpression.
         */
        public void removeNode( ExpressionNode child )
        {
            unindexDescendants( child );
            child.removeAll();
            List v = ( List )htNodes.get( child.getKey() );
            if ( v != null )
                v.remove( child );
        }

        /**
         * Removes every descendant from the index, deepest first, before the node's items are
         * removed.
         */
        private void unindexDescendants( ExpressionNode node )
        {
            for ( AppTreeNode c : node.getNodes() )
            {
                unindexDescendants( ( ExpressionNode )c );
                List v = ( List )htNodes.get( c.getKey() );
                if ( v != null )
                    v.remove( c );
            }
        }

        public void setSelectedNode( ExpressionNode node )
        {
            getTree().setSelection( node.getTreeItem() );
        }

        /**
         * A null payload also marks the event as DROP_NONE. Text that is not a number returns -1
         * and leaves the event unchanged.
         */
        protected long checkForDrag( DropTargetEvent event )
        {
            if ( event.data == null )
            {
                event.detail = DND.DROP_NONE;
                return -1;
            }

            String text = ( String )event.data;
            try
            {
                return Long.valueOf( text ).longValue();
            } catch ( NumberFormatException exc )
            {
                return -1;
            }
        }

        /**
         * Only a compound under the cursor accepts the drop. The hovered compound is selected so
         * that the drop handler can take the selection as its destination.
         */
        protected void onTreeDragOver( DropTargetEvent event )
        {
            event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
            if ( event.item != null )
            {
                TreeItem item = ( TreeItem )event.item;
                ExpressionNode tnCurrent = getNode( item );
                if ( tnCurrent instanceof CompoundNode )
                {
                    setSelectedNode( tnCurrent );
                    event.feedback |= DND.FEEDBACK_SELECT;
                    event.detail = DND.DROP_MOVE;
                    return;
                }
            }
            event.detail = DND.DROP_NONE;
        }

        protected void onTreeDragDrop( DropTargetEvent event )
        {
            if ( event.data == null )
            {
                event.detail = DND.DROP_NONE;
                return;
            }

            if ( !isTreeDragDropEnabled() )
                // field is marked to no active tree drop&drop
                return;

            // The destination is the compound selected during dragOver, not the item under the
            // drop point.
            AppOID selectedID = getSelectedID();
            if ( selectedID == null )
                return;

            long oid = checkForDrag( event );
            // A drop onto the node itself does nothing. Dropping onto a descendant of the source
            // is refused through isChildOf, and the error goes to the message box.
            if ( oid > 0 && oid != selectedID.longValue() )
                try
                {
                    ExpressionNode tnSource = getNode( oid );
                    ExpressionNode tnDestination = getNode( selectedID
                            .longValue() );
                    if ( tnSource == null || tnDestination == null ||
                            isChildOf( tnDestination, oid ) )
                        throw AppMsg.create( 281479198146561L );

                    // The move is skipped when the source's parent has the selected ID, since the
                    // source is already a direct child there.
                    if ( tnSource.getParentNode().getID() != selectedID )
                    {
                        AppCursor.openWaitCursor( tree );
                        // Copy first, then remove: the copied subtree reuses the same expression
                        // objects under new nodes, and the old nodes are dropped from the index.
                        ExpressionNode tnNew = copyTreeNode( tnSource,
                                tnDestination );
                        removeNode( tnSource );
                        if ( tnNew != null )
                        {
                            // Checkboxes of the new subtree are reset from the expressions'
                            // blocked flags after the copy.
                            updateCheckboxRecursive( tnNew );
                            tnDestination.getTreeItem().setExpanded( true );
                            tnNew.getTreeItem().setExpanded( true );
                            updateConditionText();
                        }
                    }
                } catch ( Throwable t )
                {
                    AppMessageBox.showError( t );
                } finally
                {
                    AppCursor.closeWaitCursor( tree );
                }
        }

        /**
         * Recursively rebuilds the subtree under the destination, sharing the expression objects
         * rather than copying them. Expressions of other types return null and their children are
         * not copied.
         */
        private ExpressionNode copyTreeNode( ExpressionNode from, ExpressionNode to )
        {
            if ( from == null )
                return null;
            ExpressionNode node = null;
            IRuleExpression expr = from.getExpression();
            if ( expr instanceof AppRuleConditionCompound )
                node = new CompoundNode( to ,( AppRuleConditionCompound )expr );
            else
            if ( expr instanceof AppRuleConditionInfo )
                node = new CriteriumNode( to ,( AppRuleConditionInfo )expr );
            if ( node != null )
            {
                initNode( node );
                for (AppTreeNode child :  from.getNodes() )
                    if ( child instanceof ExpressionNode )
                        copyTreeNode( ( ExpressionNode )child, node);
                return node;
            } else
                return node;
        }

        /**
         * Walks from the node up through its ancestors and returns true if any of them, or the
         * node itself, has the given ID.
         */
        private boolean isChildOf( ExpressionNode node, long oid )
        {
            if ( node.getID().longValue() == oid )
                return true;

            AppTreeNode parentNode = node.getParentNode();
            if ( parentNode instanceof ExpressionNode )
                return isChildOf( ( ExpressionNode )parentNode, oid );

            return false;
        }

        /**
         * Sets each node's checkbox from its own blocked flag, down through all descendants.
         */
        private void updateCheckboxRecursive( ExpressionNode node )
        {
            node.setChecked( !node.isBlocked() );
            if ( node instanceof CompoundNode )
                for ( AppTreeNode child : node.getNodes() )
                    updateCheckboxRecursive( ( ExpressionNode )child );
        }
    }
}
