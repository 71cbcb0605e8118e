/*
 * Handles two action commands for a log panel's text area: one clears the text and moves the caret
 * to the end, and the other copies the whole text to the system clipboard as a plain string.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClipboardActionListener
    implements ActionListener {

    final LogPanel holder;
	private static final String[] strings;

    // Literals are stored XOR-masked with a five-value key
    static {
        String[] values = { "", "" };
        int[] key = { 74, 21, 16, 108, 104 };
        for (int n = 0; n < values.length; n++) {
            char[] chars = values[n].toCharArray();
            for (int i = 0; i < chars.length; i++) chars[i] ^= key[i % 5];
            values[n] = new String(chars).intern();
        }
        strings = values;
    }

    public void actionPerformed(ActionEvent actionevent) 
    {
        // Commands are matched by exact string equality against the unmasked literals, and any
        // other command does nothing.
        if(actionevent.getActionCommand().equals(strings[0]))
        {
            holder.getTextArea().setText("");
            // After clearing, the document length is zero, so the caret lands at position 0.
            holder.getTextArea().setCaretPosition(holder.getTextArea().getDocument().getLength());
        }     
        else if(actionevent.getActionCommand().equals(strings[1]))
        {      
           // A null owner means no callback is made when another application later takes the
           // clipboard.
           Toolkit.getDefaultToolkit().getSystemClipboard()
              .setContents(new StringSelection(holder.getTextArea().getText()), null);
        }
        
    }

    private ClipboardActionListener(LogPanel menuholder) {
        super();
        holder = menuholder;
    }

    /**
     * The second argument is ignored and only selects this constructor.
     */
    ClipboardActionListener(LogPanel menuholder, Placeholder editorstate)
    {
        this(menuholder);
    }
}
