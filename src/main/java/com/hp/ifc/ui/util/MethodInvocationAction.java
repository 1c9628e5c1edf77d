/*
 * Wraps a reflective method call as a JFace action whose label is the method name. Construction
 * looks up the Method once, searching the given class and then its superclasses. Each run() asks
 * the instance resolver for a target and the parameter resolver for arguments, then invokes the
 * method. The nested resolvers supply a fixed target or a fixed argument array, and the shorter
 * constructors build them and chain down to the last constructor.
 */
package com.hp.ifc.ui.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.action.Action;

public class MethodInvocationAction extends Action implements Runnable{

	public static interface ParameterResolver{
		public Object[] getParameters();
	}
	/**
	 * Called on every run, so an implementation can hand back a different target object each time.
	 */
	public static interface InstanceResolver{
		public Object getInstance();
	}
	
	/**
	 * Zero-length argument array, matching the empty parameter type array used by the no-argument
	 * constructors.
	 */
	public static class EmptyParameterResolver extends ConstantParameterResolver{
		public EmptyParameterResolver(){
			super(new Object[0]);
		}
	}
	public static class ConstantParameterResolver implements ParameterResolver{

		private Object[] parameters;
		
		public ConstantParameterResolver(Object[] parameters){
			this.parameters = parameters;
		}
		@Override
		public Object[] getParameters() {
			return parameters;
		}
		
	}
	public static class ConstantInstanceResolver implements InstanceResolver{

		private Object instance;
		
		public ConstantInstanceResolver(Object instance){
			this.instance = instance;
		}
		@Override
		public Object getInstance() {
			return instance;
		}
		
	}
	private Method method;
	private InstanceResolver instance;
	private ConstantParameterResolver arguments;
	
	/**
	 * Searches the runtime class of instance, so a null instance fails here with a
	 * NullPointerException.
	 */
	public MethodInvocationAction(Object instance, String methodName){
		this(instance.getClass(), new ConstantInstanceResolver(instance), methodName);
	}
	
	public MethodInvocationAction(Object instance, String methodName, Class<?>[] paramTypes,Object[] arguments){
		this(instance.getClass(), new ConstantInstanceResolver(instance), methodName, paramTypes, arguments);
	}
	
	public MethodInvocationAction(Class<?> clazz, InstanceResolver instance, String methodName){
		this(clazz, instance, methodName, new Class[]{}, new EmptyParameterResolver());
	}
	
	public MethodInvocationAction(Class<?> clazz, Object instance, String methodName){
		this(clazz, new ConstantInstanceResolver(instance), methodName, new Class[]{}, new EmptyParameterResolver());
	}
	
	public MethodInvocationAction(Class<?> clazz, InstanceResolver instance, String methodName, Class<?>[] paramTypes, Object[] arguments){
		this(clazz,instance,methodName,paramTypes,new ConstantParameterResolver(arguments));
	}
	
	/**
	 * Lookup failures become unchecked exceptions, so an unknown name or wrong parameter types
	 * fail at construction rather than at run.
	 */
	public MethodInvocationAction(Class<?> clazz, InstanceResolver instance, String methodName, Class<?>[] paramTypes, ConstantParameterResolver arguments){
		setText(methodName);
		this.instance = instance;
		this.arguments = arguments;
		try {
			this.method = findMethod(clazz, methodName, paramTypes);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e){
			throw new RuntimeException(e);
		}
	}
	/**
	 * Recursion stops at null or Object, so methods declared only on Object are never found;
	 * paramTypes must match the declared types exactly, and setAccessible lets non-public methods
	 * be called.
	 */
	private Method findMethod(Class clazz, String methodName,Class<?>[] paramTypes) throws NoSuchMethodException{
		if (clazz == null || clazz == Object.class){
			throw new NoSuchMethodException(methodName);
		}
		try {
			Method method = clazz.getDeclaredMethod(methodName, paramTypes);
			method.setAccessible(true);
			return method;
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			// Not declared at this level, so retry on the superclass; an override in a subclass is
			// found before the method it overrides.
			return findMethod(clazz.getSuperclass(), methodName, paramTypes);
		}
	}
	@Override
	public void run() {
		try {
			this.method.invoke(instance.getInstance(), arguments.getParameters());
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so callers see the exception thrown by the invoked
			// method itself.
			throw new RuntimeException(e.getCause());
		}
		
	}
	
}
