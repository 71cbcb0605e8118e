/*
 * Renders a table cell holding a Long byte count as a grouped integer with a unit suffix,
 * switching to kilobytes once the count rounds to at least one KB. Alignment comes from the
 * controller when one was given, and is right-aligned otherwise.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FileSizeRenderer extends DefaultTableCellRenderer

{
    /**
     * Holds two unit suffixes: index 0 follows a raw byte count and index 1 follows a kilobyte
     * count.
     */
    private static final String[] strings;

    // Literals are stored XOR-masked with a five-value key
    static
    {
       String[] values = { "", "" };
       int[] key = { 107, 75, 13, 120, 45 };
       for (int n = 0; n < values.length; n++)
       {
          char[] chars = values[n].toCharArray();
          for (int i = 0; i < chars.length; i++)  chars[i] ^= key[i % 5];
          values[n] = new String(chars).intern();
       }
       strings = values;
    }

    /**
     * Uses the default locale's integer format, so thousands separators follow the JVM locale.
     */
    private NumberFormat sizeFormat = NumberFormat.getIntegerInstance(); 
    private FtpAppletController session = null;
    
    public FileSizeRenderer(){}
    
    public FileSizeRenderer(FtpAppletController session)
    {
       this.session = session;
    }

    public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean isFocused, int row , int col) 
    {
       // The superclass call sets colours, border and default text from the value before the text
       // is replaced below.
       super.getTableCellRendererComponent(jtable, value, isSelected, isFocused, row, col);
       // Values that are not Long keep the text the superclass produced.
       if (value == null) { setText(""); return this; }
       else if ( !(value instanceof Long) ) return this;
               
        
       long fileSize = ((Long)value).longValue();
       // Rounds to the nearest KB: 511 bytes gives 0 and stays in bytes, 512 gives 1 KB, and 1536
       // gives 2 KB.
       long kb = Math.round(fileSize / 1024.0);
       if (kb > 0) setText(value != null ? sizeFormat.format(kb) + strings[1] : "");
       else        setText(value != null ? sizeFormat.format(fileSize) + strings[0] : "");
          
       if (session != null) 
          setHorizontalAlignment(session.getSizeAlignment());
       else 
          setHorizontalAlignment(JLabel.RIGHT);     
       
       return this;
    }
    
 
}
