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
            return forName("com.hp.ifc.ui.AppCardView");
        }
    }

    private int cardWidth = 200;
    private int minRowsInCardView = 1;
    private boolean showEmptyFields = true;
    private AppFont headerFont;
    private AppFont rowFont;

    public AppCardViewInfo(AppOID entityID, AppOID viewID, AppRoleInfo role) {
        super(entityID, viewID, role);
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
