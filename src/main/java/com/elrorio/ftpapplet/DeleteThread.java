/*
 * Background worker that deletes the selected remote entries one by one and then refreshes the
 * remote pane. run disables transfer actions, waits for a connection if needed, and removes
 * folders and files through the session's transfer client, trying to reconnect after a failure.
 * When it is done, it drops the current path from the visited-files table, either reports an error
 * or resets defaults, detaches its listener, and asks for a new remote listing.
 */
package com.elrorio.ftpapplet;

import com.elrorio.c.d.a.a.ListenerAttachment;
import com.elrorio.c.d.a.SessionEvent;
import com.elrorio.c.d.a.SessionEventListener;

import java.util.Hashtable;
import java.util.Vector;

// A special Thread used for transferring / deleting files
public class DeleteThread extends Thread implements SessionEventListener
{

   /**
    * Three values built once at class load, used as a name to skip and as message keys.
    */
   private static final String[] strings;

   // Literals are stored XOR-masked with a five-value key
   static
   {
      String[] values = { "", "", "" };
      int[] key = { 19, 32, 3, 10, 95 };
      for (int n = 0; n < values.length; n++)
      {
         char[] chars = values[n].toCharArray();
         for (int i = 0; i < chars.length; i++)  chars[i] ^= key[i % 5];
         values[n] = new String(chars).intern();
      }
      strings = values;
   }

	private FtpAppletController session;
   
	// Index of selected files in FileTableModel
   private int[] selectedRows;
   
	// Entries that were processed
   private Vector completed;
  
     
	// Table model
   private FileTableModel fileTable;
   /**
    * Wraps the session's transfer listener; it is attached for the run and detached at its end.
    */
   private ListenerAttachment listener  = null;
   
   
   /**
   * DeleteThread constructor
   * @param FtpAppletController reference to a session
   * @param FileTableModel reference to a file table model
   * @param int[] rows of files to transfer
   */
   public DeleteThread(FtpAppletController session, FileTableModel fileTable, int[] selectedRows)
   {
      this.session = session;
      this.selectedRows = selectedRows;
      this.fileTable = fileTable;
      completed = new Vector();
      listener = new ListenerAttachment( session.getTransferListener() );
      listener.setAttach(true);
   }
   
   
	/**
	* Transfer thread run method. All it does is transfer the files, 
   * letting the session show a message and handle errors.
   */
   public void run()
   {      
      
      listener.attach(this);
      /* wait for session to be initialized / connected */
      boolean error = false;
      session.disableTransferActions();
      boolean ready = session.getTransfer().isConnected();
      
      // Failures while waiting are ignored. The loop still runs, and any delete that then fails
      // goes through the reconnect path below.
      if (!ready)
      {
         try { session.waitForConnection();  }  catch(Exception e){}
      }
              
      
      for (int i = 0; i < selectedRows.length; i++)
      {      
         // determine type and name of file
         int row = selectedRows[i];
         FileEntry e = (FileEntry)fileTable.getValueAt(row, 1);          
         String name = e.getName();
         int type = e.getType();
         // Rows whose name equals strings[0] get no delete call and are not added to completed.
         if (name.equals(strings[0]))   continue;
            
                 
        
         try 
         {
            // Type 1 marks a folder; any other type is removed as a single file.
            if (type == 1)
            {
               // When the session reports both connected and secure mode, the transfer is cast to
               // SecureModeClient and its own delete is used. In every other case the generic call
               // runs, and for folders its second argument is true.
               if ( !session.isConnected() )      session.getTransfer().deleteDirectory(name, true);
               else if ( session.isSecureMode() ) ( (com.elrorio.filetransfer.SecureModeClient)session.getTransfer() ).deleteDirectory(name);
               else                               session.getTransfer().deleteDirectory(name, true);       
            
               
               completed.addElement(e);
            }
            else
            {
               if ( !session.isConnected() )      session.getTransfer().removeFile(name);
               else if ( session.isSecureMode() ) ( (com.elrorio.filetransfer.SecureModeClient)session.getTransfer() ).deleteFile(name);
               else                               session.getTransfer().removeFile(name);
               
               completed.addElement(e);
            }
         }
         catch(Exception e1)
         {
            /* try to reconnect; stop when that fails */
            error = true;
            // A failed entry is not retried. If the transfer is disconnected, the thread sleeps
            // for the reconnect delay and then waits for a connection. If that still fails or
            // throws, the loop stops and the remaining rows are left alone.
            try 
            {
               boolean connected = session.getTransfer().isConnected();
               if ( !connected )
               {
                  Thread.sleep(session.getReconnectDelay());
                  connected = session.waitForConnection();
               }                 
               if (!connected)  break;               
            }
            catch (Exception e2){ break; }          
         }
      }
      
      // Drop the current remote path from the visited table
      Hashtable files = session.getVisitedFiles();    
      // Removes the entry keyed by the trimmed text of the remote path field.
      if (files != null)
         session.getVisitedFiles().remove( session.getRemotePathField().getText().trim() );
             
      
      // Display error message
      if (error)
      {
         // Any failure during the loop, even one followed by a successful reconnect, shows this
         // message. Only a run with no failures calls resetDefaults.
         session.showMessage(session.getString(strings[2]), 
               session.getString(strings[1]));         
      }
      else
      {
         session.resetDefaults();
      }
      
      listener.detach();
      // The remote listing is refreshed whether or not errors occurred.
      session.refreshRemoteList();
   }


   public void receive(SessionEvent event)
   {
      
   }
  
}
