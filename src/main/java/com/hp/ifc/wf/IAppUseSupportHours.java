package com.hp.ifc.wf;

/** Marks entities whose durations and deadlines count support hours only. */
public interface IAppUseSupportHours {
}
