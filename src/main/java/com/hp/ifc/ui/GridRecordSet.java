/*
 * Holds one row of a grid: a fixed number of GridField cells indexed by column, the row's object
 * ID, and optional colours and font. Rows compare equal and hash by that ID alone. The nested
 * ColumnDataType and CodeValue classes are plain holders, one for a column's entity info, field
 * info and attribute selection, the other for a code's ID, text, icon and ordering.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class GridRecordSet
{
    protected GridField[] fields;
    protected int colCount;
    protected AppOID oid;
    
    protected Color backColor;
    protected Color foreColor;
    protected Font font;
    
    /**
     * Every slot starts null, so getValue returns null for a column that was never set.
     */
    GridRecordSet(int colcount)
    {
        colCount = colcount;
        fields = new GridField[colCount]; 
    }
    public AppOID getOid()
    {
        return oid;
    }
    public void setOid(AppOID oid)
    {
        this.oid = oid;
    }
    public GridField[] getFields()
    {
    	return fields;
    }
    public void setField(Object data, int colIndex)
    {
        setField(null,data,colIndex); 
    }
    public void setField(Image image,Object data, int colIndex)
    {
        // With colCount 3, indexes 0 to 2 are stored and index 3 throws a RuntimeException naming
        // the index.
        if(colIndex >= colCount)
            throw new RuntimeException("invalid column index :"+colIndex);
        // Each call replaces the whole cell with a new GridField, so setting data without an image
        // also drops any image set earlier.
        fields[colIndex] = new GridField(image,data);
    }    	
	public Object getValue(int colIndex)
	{
		if(colIndex >= colCount)
			throw new RuntimeException("invalid column index :"+colIndex);
		return fields[colIndex] != null ? fields[colIndex].data : null;
	}
	public class GridField
	{
		Image image;
		Object data;
		String label;
		GridField(Image image,Object data)
		{
			this.image = image;
			this.data = data;
		}
		public Image getImage()
		{
			return image;
		}	
		public Object getData()
		{
			return data;
		}
		public String getLabel()
		{
			return label;
		}
	}    	
    /**
     * Two GridRecordSet objects are considered to be equal if they
     * have the same oid.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof GridRecordSet))
            return false;
        GridRecordSet grs = (GridRecordSet)obj;
        // Equality needs the other row's oid to be non-null, so a row whose oid is null is equal
        // to no row, itself included.
        if ((grs != null) && (grs.oid != null) && grs.oid.equals(oid))
            return true;
        return false;
    }
    
    /**
     * Return the hashcode for the oid.
     */
    public int hashCode()
    {
        // Uses only the oid, the same field equals compares, so equal rows give equal hash codes.
        return oid.hashCode();
    }
    
    public static class ColumnDataType
    {
        protected AppEntityInfo ei;
        protected AppFieldInfo  fi;
        protected  AppAttributeSelection selection;
        
        ColumnDataType(AppEntityInfo ei, AppFieldInfo fi, AppAttributeSelection selection)
        {
            this.ei = ei;
            this.fi = fi;
            this.selection = selection;
        }
        
        public AppEntityInfo getEntityInfo()
        {
            return ei;
        }
        
        public AppFieldInfo getFieldInfo()
        {
            return fi;
        }
        
        public AppAttributeSelection getAttributeSelection()
        {
            return selection;
        }
    }
	/*
	* This class is used to map a code value to an icon and a string.
	*/
	public static class CodeValue
	{
		final AppOID id;
		final String codeText;
		final Image icon;
		/**
		 * Starts at -1 and is left at that value by the constructor.
		 */
		int ordering = -1;
		
		CodeValue(AppOID id, String text, Image icon)
		{
			this.id = id;
			this.codeText = text;
			this.icon = icon;
			
		}
	}
    
    public Color getBackColor()
    {
        return backColor;
    }
    public void setBackColor(Color backColor)
    {
        this.backColor = backColor;
    }
    public Color getForeColor()
    {
        return foreColor;
    }
    public void setForeColor(Color foreColor)
    {
        this.foreColor = foreColor;
    }
    public Font getFont()
    {
        return font;
    }
    public void setFont(Font font)
    {
        this.font = font;
    }     
}
