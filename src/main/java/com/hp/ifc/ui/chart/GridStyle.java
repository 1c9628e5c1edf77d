/*
 * Grid line modes, each with a numeric code, label ID, display name and image name.
 */
package com.hp.ifc.ui.chart;

public enum GridStyle {
    NOGRID(0,2806120538L,"None","no_line"),
    HORIZONTAL(1,281479002325000L,"Horizontal","horz_line"),
    VERTICAL(2,281479002325001L,"Vertical","vert_line"),
    BOTH(3,281479002324999L,"Both","grid_line")
    ;
    private int value;
    private long labelId;
    private String name;
    private String image;

    private GridStyle(int val,long labelId,String name,String image){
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
     * Scans the constants for a matching code: valueOf(3) gives BOTH, while any code outside 0 to
     * 3, such as 7, gives NOGRID.
     */
    public static GridStyle valueOf(int val){
        for(GridStyle style:values()){
            if(style.value==val)return style;
        }
        return NOGRID;
    }
}
