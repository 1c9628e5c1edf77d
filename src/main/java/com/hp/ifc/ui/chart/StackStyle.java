/*
 * Bar stacking modes, each with a numeric code, display name and image name.
 */
package com.hp.ifc.ui.chart;

public enum StackStyle {
    NOSTACKED(0,"Side by Side","bar_side_by_side"),
    STACKED(1,"Stacked","bar_stacked"),
    STACKED100(2,"Stacked 100%","bar_stacked_100")
    ;
    private int value;
    private String name;
    private String image;

    private StackStyle(int val,String name,String image){
        value = val;
        this.name=name;
        this.image=image;
    }
    public int getValue(){
        return value;
    }

    public String getName(){
        return name;
    }

    public String getImage(){
        return image;
    }

    /**
     * Scans the constants by code; valueOf(2) gives STACKED100, and an unknown code falls back to
     * NOSTACKED.
     */
    public static StackStyle valueOf(int val){
        for(StackStyle style:values()){
            if(style.value==val)return style;
        }
        return NOSTACKED;
    }
}
