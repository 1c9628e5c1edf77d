/*
 * Chart types, each with a numeric code, display name and image name; valueOf(int) maps a stored
 * code back to a constant.
 */
package com.hp.ifc.ui.chart;

public enum Gallery {
    LINES(1,"Line","line"),
    BAR(2,"Bar","bar"),
    /**
     * CURVE and SPLINE share code 3, and POLAR and RADAR share 11, so a code alone cannot tell
     * them apart.
     */
    CURVE(3,"Curve","blank"),
    SPLINE(3,"Spline","blank"),
    SCATTER(4,"Scatter","scatter"),
    PIE(5,"Pie","pie"),
    AREA(6,"Area","area"),
    PARETO(7,"Pareto","blank"),
    STEP(8,"Step","step"),
    HILOWCLOSE(9,"High-Low-Close","blank"),
    SURFACE(10,"Surface","blank"),
    POLAR(11,"Polar","polar"),
    RADAR(11,"Radar","polar"),
    CUBE(12,"Cube","blank"),
    DOUGHNUT(13,"Doughnut","doughnut"),
    PYRAMID(14,"Pyramid","pyramid"),
    BUBBLE(15,"Bubble","bubble"),
    OPENHILOWCLOSE(16,"Open-High-Low-Close","blank"),
    CANDLESTICK(17,"Candle Stick","blank"),
    CONTOUR(18,"Contour","cone"),
    CURVEAREA(19,"Curve-Area","blank"),
    GANTT(20,"Gantt","gantt"),
    ;
    private int value;
    private String name;
    private String image;

    private Gallery(int val,String name,String image){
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
     * Returns the first constant in declaration order with that code, so valueOf(3) gives CURVE
     * and valueOf(11) gives POLAR; an unknown code gives BAR.
     */
    public static Gallery valueOf(int val){
        for(Gallery gallery:values()){
            if(gallery.value==val)return gallery;
        }
        return BAR;
    }
}
