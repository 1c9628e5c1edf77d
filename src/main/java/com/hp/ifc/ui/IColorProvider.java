package com.hp.ifc.ui;

import com.hp.ifc.types.AppColor;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/** Shared SWT colours. The start registers the implementation with AppUIManager. */
public interface IColorProvider {

    Color getColor(AppColor color);

    Color getColor(RGB rgb);

    Color getColor(int red, int green, int blue);
}
