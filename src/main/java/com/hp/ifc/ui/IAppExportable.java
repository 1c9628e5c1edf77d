package com.hp.ifc.ui;

import java.io.File;

import com.hp.ifc.rep.AppEntityInfo;

/** A view whose rows can be exported to a file. */
public interface IAppExportable {

    AppEntityInfo getEntityInfo();

    void export(File file, AppExportFileTypeInfo eftInfo, AppProgressBox pb);
}
