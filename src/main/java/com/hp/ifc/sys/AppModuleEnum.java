package com.hp.ifc.sys;

/** The modules a licence may allow, as the bits of a mask (bit n is module n + 1). */
public class AppModuleEnum {

    /** "Module 1, Module 3" for the mask 5; "" for none. */
    public static String toString(int modules) {
        StringBuilder sb = new StringBuilder();
        // All 32 bits are checked, so a negative mask includes Module 32 (bit 31).
        for (int i = 0; i < 32; i++) {
            if ((modules & (1 << i)) != 0) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append("Module ").append(i + 1);
            }
        }
        return sb.toString();
    }
}
