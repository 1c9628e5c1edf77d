/*
 * Zoom directions, each with a code, label ID, name and image; ChartContainer adds toolbar actions
 * for IN and OUT.
 */
package com.hp.ifc.ui.chart;

public enum Zoom {
    /**
     * NO has no image and, like OUT, a label ID of -1.
     */
    NO(0,-1,"No Zoom",null),
    IN(1,74897,"Zoom In","zoomplus"),
    OUT(2,-1,"Zoom Out","zoomminus")
    ;
    private int value;
    private long labelId;
    private String name;
    private String image;

    private Zoom(int val,long labelId,String name,String image){
        value = val;
        this.labelId=labelId;
        this.name=name;
        this.image=image;
    }
    public int getValue(){
        return value;
    }
    public long getLabelId(){
        return labelId;
    }

    public String getName(){
        return name;
    }

    public String getImage(){
        return image;
    }

    /**
     * Codes other than 0, 1 or 2 map to NO.
     */
    public static Zoom valueOf(int val){
        for(Zoom zoom:values()){
            if(zoom.value==val)return zoom;
        }
        return NO;
    }
}
