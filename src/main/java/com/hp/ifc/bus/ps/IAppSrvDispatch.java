package com.hp.ifc.bus.ps;

/** Runs a named server-side operation and returns its result. */
public interface IAppSrvDispatch {

    Object invoke(String className, String method, Object[] args);

    /**
     * Like invoke, but for a static method of the named class.
     */
    Object invokeStatic(String className, String method, Object[] args);
}
