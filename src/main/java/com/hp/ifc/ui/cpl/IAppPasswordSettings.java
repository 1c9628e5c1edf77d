/*
 * Declares getters for password policy values: minimum length, uppercase and digit requirements,
 * validity restriction, validity period and warning period, each returned as long.
 */
package com.hp.ifc.ui.cpl;

/**
 * Interface defining application password settings
 */
interface IAppPasswordSettings
{
	public static final String REVISION = "$Revision: 1 $"; //$NON-NLS-1$
	
	public long getPWMinLength();
	public long getPWOneUppercase();
	public long getPWOneNumber();

	public long getPWRestrictValidity();

	public long getPWValidityPeriod();
	public long getPWWarningPeriod();

}
