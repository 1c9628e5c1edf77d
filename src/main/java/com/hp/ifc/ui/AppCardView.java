/*
 * Shows the records of an entity set as cards in a CardViewer, driven by an AppCardViewInfo.
 * setViewInfo stores the view info and runs preLoadAutoFormat, which picks the caption attribute
 * and icon, sets card width, fonts, empty-field display and format conditions, and adds a column
 * for each usable attribute. Entity-set events then patch or rebuild gridRecordset, where each
 * card gets its caption, icon, and color and font from CardViewFormatProvider. A nested dialog
 * edits fonts, card width and minimum memo rows, and static helpers convert between twips,
 * character counts and pixels.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppCardViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.card.AbstractFormatProvider;
import com.hp.ifc.ui.widgets.card.CardViewer;
import com.hp.ifc.ui.widgets.card.ICardColumn;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppCardView extends AppGridView {
	private AppCardViewInfo oViewInfo;
	/**
	 * Attribute whose value becomes each card's caption; it is set only when the attribute is one
	 * of the view's columns, otherwise it stays null and cards get no caption value.
	 */
	private AppOID cardCaptionAttrib;
	private AppOID cardCaptionIconAttrib;
	private CardViewFormatProvider formatProvider;

	public AppCardView(Composite parent) {
		this(parent, true);
	}

	public AppCardView(Composite parent, boolean multipleSelection) {
		super(parent, multipleSelection, true);
	}

	public String getText() {
		if (oViewInfo == null)
			return null;
		AppEntityInfo ei = oViewInfo.getEntityInfo();
		if (ei == null)
			return oViewInfo.toString();
		else
			return ei.getText();
	}

	/**
	 * rem: Invoke Customize Dialog
	 */
	public final void customize() {
		if (AppUIManager.getDataViewManager().customizeViewAllowed(getViewInfo())) {
			AppTableView.customize(this, this);
			viewChanged();
		}
	}

	public void preLoadAutoFormat() {
		if (oViewInfo != null && getPreAutoFormat()) {
			clearPreLoadAutoFormat();
			AppEntityInfo ed = oViewInfo.getEntityInfo();
			// card caption
			if (ed != null) {
				AppOID attrib = ed.getIconAttributeID();
				if (attrib != null) {
					// Only a positive index counts as present; the index is 1-based, as
					// postLoadAutoFormat subtracts 1 from the same lookup.
					int index = oViewInfo.getColumnIndexForAttribute(new AppOID[]{attrib});
					if (index > 0)
						cardCaptionIconAttrib = attrib;
				}
				// The caption is reset before choosing, so a stale attribute from an earlier view
				// info cannot survive. The functional ID attribute wins and gets the "# " prefix;
				// only if it is not a column is the default show attribute tried, with no prefix.
				cardCaptionAttrib = null;
				((CardViewer)gCtrl).setCardCaptionPrefix("");

				if (setCardCaption(ed.getFunctionalIDAttributeID())) {
					((CardViewer)gCtrl).setCardCaptionPrefix("# ");
				} else
					setCardCaption(ed.getDefaultShowAttributeID());

			}
			//set initial grid layout
			((CardViewer)gCtrl).setShowEmptyFields(oViewInfo.getShowEmptyFields());
			((CardViewer)gCtrl).setCardItemWidth(pixelsFromTwips(((CardViewer)gCtrl), oViewInfo.getCardWidth()));
			((CardViewer)gCtrl).setCardHeaderFont(SWTUtils.toSWTFont(oViewInfo.getHeaderFont()));
			// The provider must exist before cards are built, because buildGridRecordSet evaluates
			// its conditions; setFmtConditions is handed the provider, whose addFormat fills the
			// condition map.
			formatProvider = new CardViewFormatProvider(oViewInfo);
			ViewUtils.setFmtConditions(this, oViewInfo, formatProvider);
			((CardViewer)gCtrl).setFormatProvider(formatProvider);
			//build columns
			setFields(oViewInfo);

			// Clearing the flag makes further calls do nothing until setViewInfo sets it again.
			setPreAutoFormat(false);
		}
	}

	/**
	 * One caption is produced per selected attribute. Positions beyond the view's field list get a
	 * hidden placeholder field, and fields without attribute info are skipped, so the viewer can
	 * end up with fewer columns than captions.
	 */
	private void setFields(IAppViewInfo vi) {
		AppAttributeSelection as = vi.toAttributeSelection();
		AppOID[] attribs = as.getAttributesArray();
		AppFieldInfo[] fis = vi.getFields();
		String[] captions = AppDictionary.getInstance().translateAttributeSelection(as);
		for (int i = 0; i < captions.length; i++) {
			AppFieldInfo fi;
			if (i < fis.length)
				fi = fis[i];
			else {
				fi = new AppFieldInfo(new AppOID[]{attribs[i]});
				fi.setVisible(false);
			}
			AppOID[] attrib = fi == null ? null : fi.getAttribute();
			AppAttributeInfo ai = fi == null ? null : fi.getAttributeInfo();

			if (attrib == null || ai == null) {
				//field refers to no existing attribute, skip it
			} else {
				ICardColumn column = (ICardColumn)formatColumn(captions[i], vi.getEntityInfo(), fi, as);
				((CardViewer)gCtrl).addColumns(new IColumn[]{column});
			}
		}
	}

	public AppOID getCardCaption() {
		return cardCaptionAttrib;
	}

	protected void postLoadAutoFormat() {
		if (oViewInfo != null && getPostAutoFormat()) {
			ViewUtils.setSortKeys(this, oViewInfo);
			AppOrderInfo[] ois = oViewInfo.getSortKeys();
			if (ois != null && ois.length > 0) {
				// Only the first sort key is applied to the recordset; the 1-based column index is
				// turned into a 0-based one, and a key whose attribute is not a column is ignored.
				int index = oViewInfo.getColumnIndexForAttribute(ois[0].getFieldInfo().getAttribute()) - 1;
				if (index >= 0)
					getEntitySet().getRecordset().setSort(new int[]{index});
			}
		}
	}

	public void addOnSelectedIdChanged(SelectionListener listener) {
		((CardViewer)gCtrl).addSelectionListener(listener);
	}

	protected MenuManager createContextMenu() {
		MenuManager menuManager = super.createContextMenu();
		menuManager.add(new Separator());
		final IAction custViewAction = DataViewerActionFactory.createCustomizeViewAction(this);
		menuManager.add(custViewAction);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(final IMenuManager manager) {
				IAppViewInfo viewInfo = getViewInfo();
				custViewAction.setEnabled(viewInfo != null && AppUIManager.getDataViewManager().customizeViewAllowed(viewInfo));
			}
		});
		return menuManager;
	}

	/**
	 * The sentinels -1 for a missing argument and -2 for no selection make sure the two ids never
	 * compare equal by accident.
	 */
	public void trueEntitySetEvent(IAppEntitySet source, Integer iEventReason, Object arg) {
		int eventReason = iEventReason.intValue();
		//
		long id = (AppOID)arg == null ? -1 : ((AppOID)arg).longValue();
		long selID = getSelectedID() == null ? -2 : getSelectedID().longValue();

		try {
			switch (eventReason) {
				case 1:
					if (id > -1) {
						addNew(id);
						refreshData();
						moveToID(new AppOID(id));
					}
					break;
				// The selection is moved to the affected id first; only if that move lands on it
				// is the row removed, with deletion forced on and then restored to its earlier
				// setting.
				case 2:
					if (id != selID || getSelectedItems().length > 1)
						moveToID(new AppOID(id));
					selID = getSelectedID() == null ? -2 : getSelectedID().longValue();
					if (id == selID) {
						boolean flag = getAllowDelete();
						setAllowDelete(true);
						removeRow(id);
						refreshData();
						setAllowDelete(flag);
					} else {
						refreshData();
					}
					break;
				// If the changed record is selected and has a positive id, its row is read again
				// so the card and its caption are refreshed; otherwise only a refresh runs.
				case 4:
					if (id != selID)
						moveToID(new AppOID(id));
					selID = getSelectedID() == null ? -2 : getSelectedID().longValue();
					if (id == selID) {
						//reload selected row
						if (selID > 0) {
							getRow(selID);
							refreshData();
						}
					} else {
						refreshData();
					}
					break;
				case 64:
					// The whole card list is rebuilt from the entity set's current recordset.
					gridRecordset = buildGridRecordSet(getEntitySet().getRecordset());
					refreshData();
					break;
				default:
					break;
			}
		} catch (Throwable t) {
			// Any failure while handling the event is shown to the user instead of being passed to
			// the caller.
			AppMessageBox.showError(t);
		}
	}

	/**
	 * Builds one card for the new id from the fields returned by moveToSDrs, copying one value per
	 * viewer column, then appends it at the end of the list.
	 */
	protected void addNew(long oid) {
		int colCount = gCtrl.getColumnCount();
		CardRecordSet newGr = new CardRecordSet(colCount);
		newGr.setOid(new AppOID(oid));

		AppField[] fields = moveToSDrs(new AppOID(oid));
		for (int i = 0; i < colCount; i++)
			copyValue(newGr, fields, i);
		setCardCaption(newGr);
		gridRecordset.add(newGr);
	}

	protected GridRecordSet getRow(long oid) {
		// The row from the base class is cast to a card record so its caption and icon can be
		// refreshed as well.
		CardRecordSet cr = (CardRecordSet)super.getRow(oid);
		setCardCaption(cr);
		return cr;
	}

	/**
	 * Walks the recordset from its first record, building one card per record with one value per
	 * viewer column. When a format provider exists, the first matching condition sets the card's
	 * color and a font derived from the row font with the condition's bold, italic, underline and
	 * strike-through settings; with no match the color is cleared and the plain row font is used.
	 * An empty recordset gives an empty list.
	 */
	protected List<GridRecordSet> buildGridRecordSet(AppRecordset rs) {
		List<GridRecordSet> cardRecords = new ArrayList<GridRecordSet>();
		if (rs.getRecordCount() > 0) {
			rs.moveFirst();
			AppField[] fields = rs.getFields();
			int row = rs.getRecordCount();
			int colcount = gCtrl.getColumnCount();
			for (int i = 0; i < row; i++) {
				CardRecordSet cr = new CardRecordSet(colcount);
				for (int j = 0; j < colcount; j++)
					copyValue(cr, fields, j);
				setCardCaption(cr);
				cardRecords.add(cr);
				if (formatProvider != null) {
					AppFormatInfo fi = formatProvider.evaluateCondition(cr);
					if (fi != null) {
						cr.setForeColor(SWTUtils.toSWTColor(fi.getColor()));
						FontData fd = SWTUtils.newFontData(((AppCardViewInfo)formatProvider.tinfo).getRowFont(), fi.getFontBold(), fi.getFontItalic(), fi.getFontUnderline(), fi.getFontStrikeThru());
						cr.setFont((AppUIManager.getFontProvider().getFont(fd)));
					} else {
						cr.setForeColor(null);
						cr.setFont(formatProvider.rowFont);
					}
				}
				rs.moveNext();
			}
			return cardRecords;
		} else
			return cardRecords;
	}

	/**
	 * The caption icon is looked up by the icon attribute's value used as a name; without that
	 * attribute each card shows the entity's 16-pixel image.
	 */
	private void setCardCaption(CardRecordSet cr) {
		if (cardCaptionAttrib != null)
			cr.setCaptionValue(getEntitySet().getAttributeValue(cr.oid, cardCaptionAttrib));

		if (cardCaptionIconAttrib != null) {
			cr.setCaptionIcon(AppUIManager.getImageProvider().getIcon((String)getEntitySet().getAttributeValue(cr.oid, cardCaptionIconAttrib)));
		} else
			cr.setCaptionIcon(AppUIManager.getImageProvider().getImage(oViewInfo.getEntityInfo(), 16));
	}

	protected void onBeforeRefresh() {
		super.onBeforeRefresh();
		if (getViewInfo() != null) {
			// Fetches the latest stored view info by id, falling back to the current one;
			// oViewInfo is cleared so that setViewInfo's equality check passes and formatting is
			// redone.
			IAppViewInfo vi = AppUIManager.getDataViewManager().getView(getViewInfo().getID());//get new info
			vi = vi == null ? getViewInfo() : vi;
			oViewInfo = null;
			setViewInfo(vi);
		}
	}

	public void reload() {
		AppWhere w = new AppWhere();
		// The view's own filter is merged unless filtering is switched off, and any where clause
		// set on the viewer is merged on top.
		if (oViewInfo.getFilterInfo() != null && !getIgnoreFilter())
			w.merge(oViewInfo.getFilterInfo().getWhere(AppUIManager.getSession()));
		if (getWhere() != null)
			w.merge(getWhere());

		getEntitySet().refresh(oViewInfo.toAttributeSelection(), w);
	}

	public void setViewInfo(IAppViewInfo vi) {
		// Passing an equal view info does nothing. A filtered attribute restricts the viewer to
		// that value and switches it to single selection.
		if (!Utils.equals(oViewInfo, vi)) {
			if (vi instanceof AppCardViewInfo) {
				oViewInfo = (AppCardViewInfo)vi;
				if (oViewInfo.getFilteredAttributeID() != null) {
					setFilter(oViewInfo.getFilteredAttributeID(), oViewInfo.getFilteredAttributeValue());
					setMultiSelect(false);
				}
				setPreAutoFormat(true);
				preLoadAutoFormat();
			} else if (vi != null)
				throw new RuntimeException("ViewInfo type not supported by this viewer");
			else
				oViewInfo = null;
		}
	}

	public final IAppViewInfo getViewInfo() {
		return oViewInfo;
	}

	private void viewChanged() {
		AppUIManager.getDataViewManager().registerUserView(oViewInfo);
	}

	/**
	 * Returns true only when the attribute is one of the view's columns, in which case it becomes
	 * the caption attribute; otherwise the current caption attribute is left unchanged.
	 */
	private boolean setCardCaption(AppOID attrib) {
		boolean flag = false;
		if (attrib != null) {
			int index = oViewInfo.getColumnIndexForAttribute(new AppOID[]{attrib});
			if (index > 0) {
				cardCaptionAttrib = attrib;
				flag = true;
			}
		}
		return flag;
	}

	public void moveTo(String f) {
		find(f);
	}

	/**
	 * Case-insensitive prefix search over each card's caption labels, in card order and then
	 * column order; the first hit is selected. For example "ab" matches a caption "Abc". Returns
	 * false when there is no entity set, the text is null, or nothing matches.
	 */
	public boolean find(String s) {
		if (getEntitySet() != null && s != null) {
			IColumn[] columns = gCtrl.getColumns();
			for (GridRecordSet gr : gridRecordset) {
				for (IColumn column : columns) {
					if (column instanceof ICardColumn) {
						String caption = ((ICardColumn)column).getCardCaptionLabel(gr);
						if (caption != null && caption.toLowerCase().startsWith(s.toLowerCase())) {
							gCtrl.setSelected(new Object[]{gr});
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}

	//CUSTOMIZATION
	public static class CustomizerInfo extends IAppViewCustomizer.CustomizerInfo {
		/**
		 * Category 3 has no customizer, category 6 uses the card dialog, and every other category
		 * falls back to the inherited choice.
		 */
		public Class getCustomizer(int category) {
			switch (category) {
				case 3:
					return null;
				case 6:
					return CardViewDialog.class;
				default:
					return super.getCustomizer(category);
			}
		}
	}

	public static class CardViewDialog extends AppDialog implements IAppViewCustomizer {
		private AppFontCustomizer fcHeaderFont;
		private AppFontCustomizer fcRowFont;
		private AppEditField oCardWidth;
		private AppEditField oMemoLineHeight;
		private AppCardViewInfo oViewInfo;
		private boolean sysMode = false;

		public CardViewDialog(Shell shell) {
			super(shell);
			setHelpContextID(32);
			setText(AppUIManager.getCaptionText(1000077L, false));
			setResizable();
		}

		/**
		 * Lays out separators, font pickers and two integer fields, then fills them in init, so
		 * setViewInfo must be called before the dialog is opened.
		 */
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite)super.createDialogArea(parent);
			RowLayout layout = new RowLayout();
			layout.spacing = 10;
			layout.marginHeight = 5;
			layout.marginWidth = 5;

			composite.setLayout(layout);
			AppSeparator sep1 = new AppSeparator(AppUIManager.getSession(), composite, 16388);
			sep1.setLabelText(1000013L);
			fcHeaderFont = new AppFontCustomizer(composite, 0);
			AppSeparator sep2 = new AppSeparator(AppUIManager.getSession(), composite, 16388);
			sep2.setLabelText(1000014L);
			fcRowFont = new AppFontCustomizer(composite, 0);
			AppSeparator sep3 = new AppSeparator(AppUIManager.getSession(), composite, 16388);
			sep3.setLabelText(1000086L);
			oCardWidth = new AppEditField(AppUIManager.getSession(), composite, 16384);
			oCardWidth.setDataType(AppDataTypes.get(AppInteger.class));
			oCardWidth.setLabelText(AppUIManager.getLabelText(1000087L));
			oMemoLineHeight = new AppEditField(AppUIManager.getSession(), composite, 16384);
			oMemoLineHeight.setDataType(AppDataTypes.get(AppInteger.class));
			oMemoLineHeight.setLabelText(AppUIManager.getLabelText(1000088L));
			init();
			return composite;
		}

		private void init() {
			fcHeaderFont.setFont(SWTUtils.toSWTFont(oViewInfo.getHeaderFont()));
			fcRowFont.setFont(SWTUtils.toSWTFont(oViewInfo.getRowFont()));
			// Card width is stored in twips but edited as a character count.
			oCardWidth.setValue(new Integer(toChartCount(oViewInfo.getCardWidth())));
			oMemoLineHeight.setValue(new Integer(oViewInfo.getMinRowsInCardView()));
		}

		protected void okPressed() {
			oViewInfo.setHeaderFont(SWTUtils.fromSWTFont(fcHeaderFont.getFont()));
			oViewInfo.setRowFont(SWTUtils.fromSWTFont(fcRowFont.getFont()));
			Integer n = (Integer)oMemoLineHeight.getValue();
			// An empty field falls back to 3 rows and to 42 characters, which is stored as 5040
			// twips.
			oViewInfo.setMinRowsInCardView(n == null ? 3 : n.intValue());
			n = (Integer)oCardWidth.getValue();
			oViewInfo.setCardWidth(twipsFromCharCount(n == null ? 42 : n.intValue()));
			super.okPressed();
		}

		public void dispose() {
		}

		public IAppViewInfo getViewInfo() {
			return oViewInfo;
		}

		public void setSysMode(boolean flag) {
			sysMode = flag;
		}

		public void setViewInfo(IAppViewInfo vi) {
			oViewInfo = (AppCardViewInfo)vi;
		}

		public int showDialog() {
			return super.open();
		}
	}

	/**
	 * 120 twips are counted per character and integer division drops the remainder, so 5000 twips
	 * give 41 characters.
	 */
	static int toChartCount(int width) {
		return width / 120; //<---to chars count
	}

	static int twipsFromCharCount(int charCount) {
		return charCount * 120;
	}

	/**
	 * Pixels are the character count times the width of "G" in the control's font; with 5040 twips
	 * and an 8-pixel "G" this gives 42 × 8 = 336 pixels.
	 */
	static int pixelsFromTwips(Control control, int twips) {
		return toChartCount(twips) * SWTUtils.getTextSize(control, "G").x;
	}

	class CardViewFormatProvider extends AbstractFormatProvider implements IAppFormatProvider {
		private final IAppViewInfo tinfo;
		/**
		 * Insertion order is kept, so conditions are tested in the order they were added.
		 */
		private final Map<AppFormatInfo, FormatConditionEvaluator> fmc = new LinkedHashMap<AppFormatInfo, FormatConditionEvaluator>();
		private final Font rowFont;

		public CardViewFormatProvider(IAppViewInfo tinfo) {
			this.tinfo = tinfo;
			rowFont = SWTUtils.toSWTFont(((AppCardViewInfo)tinfo).getRowFont());
		}

		public Font getFont(Object element) {
			if (element == null) {
				// A null element gets the view's plain row font; otherwise the font stored on the
				// card is used.
				return rowFont;
			} else {
				GridRecordSet gr = (GridRecordSet)element;
				return gr.getFont();
			}
		}

		public Color getForeground(Object element) {
			GridRecordSet gr = (GridRecordSet)element;
			return gr.getForeColor();
		}

		/**
		 * Returns the first condition that matches, or null. A column index of -1 is resolved from
		 * the attribute once and cached in the evaluator; code values are compared by their id,
		 * and columns outside the card's fields or with no field are skipped.
		 */
		private AppFormatInfo evaluateCondition(GridRecordSet grs) {
			for (FormatConditionEvaluator tvf : fmc.values()) {
				if (tvf.colIndex == -1) {
					tvf.colIndex = AppCardView.this.getIColumnIndexForAttribute(tvf.ai);
				}
				if (tvf.colIndex < grs.fields.length && tvf.colIndex >= 0 && grs.fields[tvf.colIndex] != null) {
					Object actualValue = grs.fields[tvf.colIndex].data;
					if (actualValue instanceof GridRecordSet.CodeValue) {
						actualValue = ((GridRecordSet.CodeValue)actualValue).id;
					}
					if (tvf.evaluate(actualValue))
						return tvf.fi;
				}
			}
			return null;
		}

		public void addFormat(AppFormatInfo fi, AppOID[] ai, int operator, Object value1, Object value2) {
			// Adding the same format info again replaces its evaluator but keeps its original
			// place in the testing order.
			fmc.put(fi, new FormatConditionEvaluator(fi, ai, operator, value1, value2));
		}
	}
}
