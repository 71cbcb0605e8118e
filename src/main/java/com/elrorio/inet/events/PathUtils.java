package com.elrorio.inet.events;

import com.elrorio.filetransfer.TransferSession;

/**
 * <code>PathUtils.java</code>--This class contains functions for handling
 * 			file paths.
 *
 *
 */
public class PathUtils {
 	
    /**
     * Removes a given path from another e.g. 'path' is removed from 'pathPlusFileName'
     *
     * @param pathPlusFileName the full path
     * @param path the path to remove
     * @return A relative file path
     */
    public static String relativize(String pathPlusFileName, String path){
        String s =  TransferSession.PATH_PREFIX + pathPlusFileName;
        String s2 = TransferSession.PATH_PREFIX + path;
        s = s.replace(s2, "");
        return s;    
    }
}
