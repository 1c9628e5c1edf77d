/*
 * Describes a card view as a table view with card settings: card width, minimum rows per card,
 * whether empty fields show, and header and row fonts. TypeInfo links the view type to its viewer
 * class, and getType reports the card type code.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppFont;
import com.hp.ifc.types.AppOID;

/** A card view: each item as a card of its fields. */
public class AppCardViewInfo extends AppTableViewInfo {

    private static final long serialVersionUID = 1L;

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        private static final long serialVersionUID = 1L;

        public Class getViewerClass() {
            // Resolves the viewer class from its fully qualified name through the inherited
            // forName helper.
            return forName("com.hp.ifc.ui.AppCardView");
        }
    }

    private int cardWidth = 5040;
    private int minRowsInCardView = 3;
    private boolean showEmptyFields = true;
    /**
     * Each call of font builds a new AppFont, so the header and row fonts are separate objects
     * that differ only in weight, and setting one leaves the other alone.
     */
    private AppFont headerFont = font(700);
    private AppFont rowFont = font(400);

    public AppCardViewInfo(AppOID entityID, AppOID viewID, AppRoleInfo role) {
        super(entityID, viewID, role);
    }

    private static AppFont font(int weight) {
        AppFont f = new AppFont();
        f.setName("Tahoma");
        f.setSize(8);
        f.setWeight(weight);
        return f;
    }

    public int getType() {
        return AppViewTypeEnum.CARD;
    }

    public int getCardWidth() {
        return cardWidth;
    }

    public void setCardWidth(int cardWidth) {
        this.cardWidth = cardWidth;
    }

    public int getMinRowsInCardView() {
        return minRowsInCardView;
    }

    public void setMinRowsInCardView(int minRowsInCardView) {
        this.minRowsInCardView = minRowsInCardView;
    }

    public boolean getShowEmptyFields() {
        return showEmptyFields;
    }

    public AppFont getHeaderFont() {
        return headerFont;
    }

    public void setHeaderFont(AppFont headerFont) {
        this.headerFont = headerFont;
    }

    public AppFont getRowFont() {
        return rowFont;
    }

    public void setRowFont(AppFont rowFont) {
        this.rowFont = rowFont;
    }
}
