/*
 * SWT event that carries a form event type, an optional data payload and the data window it
 * concerns. The three-argument constructor checks the type with FormEventTypeEnum.valid and throws
 * InvalidEnumException for anything outside 0 to 12, so every instance holds a valid type.
 */
package com.hp.ifc.ui;

import org.eclipse.swt.widgets.Event;

/**
 * An object used to manage events and semantics between a form and a workflow.
 */
public final class FormEvent extends Event
{
	public final IAppDataWindow form;
	public final Object data;
	public final int type;

	public static final int MOVE_FIRST = 0;
	public static final int MOVE_PREVIOUS = 1;
	public static final int MOVE_NEXT = 2;
	public static final int MOVE_LAST = 3;
    public static final String REVISION = "$Revision: 4 $";

	public FormEvent(int type, IAppDataWindow form)
	{
		this(type, null, form);
	}
	public FormEvent(int type, Object data, IAppDataWindow form)
	{
		if(FormEventTypeEnum.valid(type))
		{
			this.type = type;
			this.data = data;
			this.form = form;
			
		}
		else
		{
			throw new InvalidEnumException("type",type, FormEventTypeEnum.class);
		}
	}
}
