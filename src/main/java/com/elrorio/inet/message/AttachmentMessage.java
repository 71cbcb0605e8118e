package com.elrorio.inet.message;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.Host;
import com.elrorio.inet.header.MimeEntity;
import com.elrorio.inet.header.ParameterizedHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.activation.MimetypesFileTypeMap;

/**
 * Message with attachment(s).
 */
public class AttachmentMessage extends MailMessage {

    // keys are file names, values are URL or File objects
    private Hashtable attachments = new Hashtable();

    // message body in various flavors
    private String textBody = "";
    private String htmlBody = "";
    
    // message has changed, rebuilding necessary
    private boolean needsBuild = true;

	private static final String[] strings = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

    public AttachmentMessage() throws HeaderException {
        super();
    }

    /**
     * Sends the message to the specified host. 
     *
     * @param host The host to which this message will be sent. 
     */
    @Override
    public void send(Host host) throws HeaderException {
        super.transmit(host, false);
    }

    /**
     * Sets the text message body. 
     */
    public void setTextBody(String body) {
        this.textBody=body;
        needsBuild=true;
    }

    /**
     * Sets the HTML message body. 
     */
    public void setHtmlBody(String body) {
        this.htmlBody=body;
        needsBuild=true;
    }

    /**
     * Sets the HTML message body from the specified file. 
     */
    public void setHtmlBodyFromFile(File htmlFile) throws IOException {
        byte[] bytes=readFile(htmlFile);
        htmlBody=new String(bytes);
        needsBuild=true;
    }

    /**
     * Sets the text message body from the specified file. 
     */
    public void setTextBodyFromFile(File textFile) throws IOException {
        byte[] bytes=readFile(textFile);
        textBody=new String(bytes);
        needsBuild=true;
    }

    // helper method to read a file into a byte[]
    private byte[] readFile(File file) throws IOException {
        FileInputStream fis=null;
        int c;
		byte[] bytes;
        try {
            fis=new FileInputStream(file);
            ByteArrayOutputStream byteOut=new ByteArrayOutputStream();
            do{
            	c=fis.read();
                if (c==-1) 
                	break;
                else
                	byteOut.write(c);
             }
            while(true);
            bytes = byteOut.toByteArray();
        } finally {
        	if (fis != null)
        		fis.close(); 
        }
        return bytes;
    }

    /**
     * Adds an attachment to a message from a URL
     */
    public void addAttachment(URL url,String name) {
        attachments.put(name,url);
        needsBuild=true;
    }

    /**
     * Adds an attachment to a message from a file
     */
    public void addAttachment(File file,String name) {
        attachments.put(name,file);
        needsBuild=true;
    }

    /**
     * Builds the MIME entities for this message.
     */
    @Override
    public byte[] build() throws HeaderException {
        
    	if(needsBuild) {
    		
            MimeEntity multipartAlternative=new MimeEntity();
            multipartAlternative.setContentType(strings[4]);
            
            try {
            	MimeEntity textMime=new MimeEntity();
                textMime.setContentType(strings[3]);
                textMime.addHeader(new ParameterizedHeader(strings[0], strings[6]));
                textMime.setText(textBody);
                multipartAlternative.addPart(textMime);
            }
            catch(Exception ex) { System.out.println(ex); };

            try {
            	MimeEntity htmlMime=new MimeEntity();
                htmlMime.setContentType(strings[2]);
                htmlMime.addHeader(new ParameterizedHeader(strings[0], strings[6]));
                htmlMime.setText(htmlBody);
                multipartAlternative.addPart(htmlMime);
            }
            catch(Exception ex) { System.out.println(ex); };

            // attachments become entities only when all of them could be read
            Vector children=new Vector();
            try {
                Enumeration e=attachments.keys();
                
                while(e.hasMoreElements()) {
                    
                    // setup
                    String nextAttachment=(String) e.nextElement();
                    String mimeType="";
                    InputStream is=null;
                    
                    // write the file to a OutputStream through a buffer
                    ByteArrayOutputStream byteOut=new ByteArrayOutputStream();
                    int c;
                    Object nextObject = attachments.get(nextAttachment);
                    
                    if(nextObject instanceof URL) {
		                        
		                // use URL methods to retrieve mime and content
		                URL url=(URL)attachments.get(nextAttachment);
		                URLConnection conn = url.openConnection();
		                mimeType = conn.getContentType();
		                is = conn.getInputStream();
		                        
                    } else {
                        nextObject = attachments.get(nextAttachment);
                            
                        File file=(File)nextObject;
                        // use filename extension to determine mime from file
                        is = new FileInputStream(file);
                        mimeType=new MimetypesFileTypeMap().getContentType(file.getName());
                    }
                                
                    // copy input to a baos
                    
                    try {
                        for(;(c=is.read())!=-1;byteOut.write(c));
                    } finally {
                        is.close();
                    }
                        
                    // create the child MIME entity for the attachment
                    MimeEntity childMime=new MimeEntity();
                    if(mimeType==null)
                    {
                       mimeType = strings[5];
                    }
                    childMime.setContentType(mimeType);
                    childMime.setHeader(strings[1],
                            "" + nextAttachment + "");
                    childMime.addHeader(new ParameterizedHeader(strings[0], strings[6]));
                    childMime.setBytes(byteOut.toByteArray());
                    children.addElement(childMime);
                }
            }
            catch(Exception x) {throw new HeaderException(x.getMessage(), x);}
            for(int i=0;i<children.size();i++) super.addEntity((MimeEntity)children.elementAt(i));

            super.addEntity(multipartAlternative);
            needsBuild=false;
        }
        return super.build();
    }
    
    private static String decode(String s) {
    	char[] chars = s.toCharArray();
		for( int j = 0; j < chars.length; j++ ) {
			int magic = 0;
			switch (j % 5) {
				case 0: magic = 0x21; break;
				case 1: magic = 0x3a; break;
				case 2: magic = 0x49; break;
				case 3: magic = 0x14; break;
				default: magic = 0x30; break;
			}
			chars[j] ^= magic;
		}
		return (new String(chars)).intern();
	}
}
