package com.hp.ifc.ui;

/**
 * The class <code>AppEventType</code> contains constants for the different
 * types of events.
 *
 */
public class AppEventType
{

   /**
    * These values start at 100 and must stay distinct from each other.
    */
   public static final int PropertyChange = 100;
   
   public static final int FormChange = 101;
   
   public static final int EntityChange = 102;
   
   public static final int StatusTextChange = 103;
   
   public static final int ValueChange = 104;
   
   public static final int ConditionChange = 105;

}
