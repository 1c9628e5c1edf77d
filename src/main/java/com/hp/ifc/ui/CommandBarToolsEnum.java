/*
 * Lists the commands of the command bars, menus and tool bars, grouped by prefix: file, edit,
 * view, insert, page, tools, actions and help.
 */
package com.hp.ifc.ui;

/** The commands of the command bars, menus and tool bars; toString() is the action id. */
public enum CommandBarToolsEnum {
    /**
     * Each constant's ordinal follows its place in this list. Inserting or reordering constants
     * changes ordinal() and compareTo for every constant after it.
     */
    cbFileNew, cbFileOpen, cbFileClose, cbFileSave, cbFileSaveAndClose, cbFileSaveAndNew, cbFileSaveAs,
    cbFileSaveAsTemplate, cbChooseTemplate, cbFileDelete, cbFileOpenSearch, cbFileSaveSearch, cbFileExport,
    cbFilePageSetup, cbFilePrintPreview, cbFilePrint, cbFilePublish, cbFileReportStyle, cbFileProperties,
    cbEditUndo, cbEditCut, cbEditCopy, cbEditPaste, cbEditPasteSpecial, cbEditClear, cbEditSelectAll,
    /**
     * The view commands cover stepping through items (first, previous, next, last) and moving an
     * item up or down.
     */
    cbViewToolBars, cbViewFirstItem, cbViewPreviousItem, cbViewNextItem, cbViewLastItem, cbViewMoveUp,
    cbViewMoveDown, cbInsertAttachment, cbPageAdd, cbPageRemove, cbPageRename, cbPageMoveLeft, cbPageMoveRight,
    cbToolsQuickFind, cbToolsAdvancedFind, cbToolsRefresh, cbToolsOptions, cbToolsSpellCheck,
    cbToolsCheckReferences, cbToolsSelectiveDeletion, cbToolsBlockUnblockSelection, cbActionsReferences,
    cbHelpHelp, cbHelpWhatsThis, cbHelpContentsAndIndex, cbHelpOnTheWeb, cbHelpEcareSupport, cbHelpAbout
}
