package com.hp.ifc.ui;

import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.types.AppOID;

/** Collects the format conditions of a view: how rows matching a condition are shown. */
public interface IAppFormatProvider {

    void addFormat(AppFormatInfo format, AppOID[] attribute, int operator, Object value1, Object value2);
}
