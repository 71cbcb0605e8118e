/*
 * Runs the connect sequence on its own thread. It checks the stored credentials, optionally asks
 * for a password, and connects through the controller. It then sets the transfer and passive modes
 * from the settings, moves to the start path, applies a local directory and refreshes both file
 * lists. Mode, local directory and start path are captured once in the constructor, so later
 * settings changes do not affect a running thread. Any exception is printed and ends the sequence.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.gui.SettingsStore;

// A special Thread used for logging in, setting directory, refreshing lists
public class LoginThread extends Thread
{
	// Session parent
    private FtpAppletController session;
    
     // Credentials, etc.
    private SettingsStore settings;
    
     // SiteParameters, current working directory, etc.                               
    private SiteParameters site;  
    
    private String mode,  localDir,  startPath;
    private boolean stopped = false;
    
    
    // Login thread
    public LoginThread(FtpAppletController session)
    {
       this.session = session;
       settings = session.getSettings();
       site = session.getSiteSettings();
       mode = site.getMode();
       localDir = settings.getDirectory();
       startPath = site.getStartPath();
    }


    public void run()
    {
       try
       {
          doConnect();
       }
       catch (Exception e)  {  e.printStackTrace();  }
    }
    
    
    /**
     * Index 0 is the mode that selects the secure branch, and indices 1 to 4 are protocols that
     * force active mode.
     */
    private static final String[] strings;

    // Literals are stored XOR-masked with a five-value key
    static
    {
       String[] values = { "", "", "", "", "" };
       int[] key = { 43, 127, 13, 118, 106 };
       for (int n = 0; n < values.length; n++)
       {
          char[] chars = values[n].toCharArray();
          for (int i = 0; i < chars.length; i++)  chars[i] ^= key[i % 5];
          values[n] = new String(chars).intern();
       }
       strings = values;
    }

    public void doConnect() throws Exception
    {
       // Because && binds tighter than ||, a missing host or user always opens the site manager,
       // while a missing stored password does so only when no prompt will ask for it.
       if (settings.getHost()==null || settings.getUser()==null || settings.getPassword()==null && !settings.isShowPassword())
       {
          session.showSiteManager();
          return;
       }
       
       String password = settings.getPassword();
     
       if ( settings.isShowPassword() )
       {
          PasswordDialog dialog = new PasswordDialog(session, true);
          dialog.setVisible(true);
          PasswordDialogResult res = dialog.createResult();
          // Cancelling the dialog ends the sequence without connecting.
          if ( !res.isConfirmed() )   return; 
          password = res.getValue();
       }
          
  
       FlaggedValue result = session.connect( session.getSiteHost(), password);
       // A false flag means the connection failed, so the value is registered only on success.
       if ( !result.isFlag() )   return;
          
       ConnectionManager.register( result.getValue() );
       
       // A null mode and any unmatched mode take the same path; only the matched mode resumes
       // transfer and marks the session secure instead of connected.
       if (mode == null)  
       {
          session.suspendTransfer(); 
          session.setConnected(true);
       }
       else if ( mode.equalsIgnoreCase(strings[0]) )
       {   
          session.resumeTransfer();
          session.setSecure(true); 
       }
       else 
       {  
          session.suspendTransfer(); 
          session.setConnected(true); 
       }
                    
        
       String protocol = settings.getProtocol();
       // Matching any of the four protocol literals turns passive mode off, and every other
       // protocol turns it on; a null protocol throws here.
       if ( protocol.equals(strings[1]) || protocol.equals(strings[3]) || protocol.equals(strings[2]) || protocol.equals(strings[4]) )   session.setPassiveMode(false);
       else                               session.setPassiveMode(true);    
        
        
       if ( startPath != null )
       {        
          if ( startPath.length() > 0 )
          {
             try 
             {
                // A failed directory change is only printed, and the site is still saved with its
                // callback cleared in the finally block.
                session.getTransfer().changeDirectory(startPath);      
             }
             catch (Exception e){
                e.printStackTrace();
             }
             finally
             {
                site.setCallback(null);
                session.setSiteParameters(site);
             }
          }          
       }
        
       session.clearVisitedFiles();
             
       
       // A null or empty local directory skips the change and the early local refresh.
       if ( localDir != null )
       {
          if ( localDir.length() > 0 )
          {     
             session.setLocalDirectory(localDir);     
             session.refreshLocalTable();
         }          
       }
       
       RemoteListingThread monitor = session.refreshRemoteList();
       
       // Polls every 100 ms until the remote listing thread finishes, then refreshes the local
       // table a final time; only this thread is blocked.
       while (monitor.isActive())  { Thread.sleep(100); }      
       session.refreshLocalTable();         
    }   
     
}
