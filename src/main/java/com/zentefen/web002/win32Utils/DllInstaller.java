/*
 * Copies a DLL packaged as a class-path resource onto local disk and returns the file name to load
 * it from. InstallDll first reads an optional CommonDllDir session parameter; if it is set, the
 * DLL must already exist there and nothing is copied. Otherwise getWritablePaths builds candidate
 * directories from user.dir and user.name, and InstallDll copies the resource through
 * copyFileFromRes and copyFile into the first directory that accepts it. Each file step first
 * asserts FILEIO on the Microsoft JVM or asks the security manager otherwise, so denials surface
 * as SecurityException or InstallerException.
 */
package com.zentefen.web002.win32Utils;

import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Management of installing Capture Dlls in local Disk
 */
public class DllInstaller {

  /**
   * The leading slash makes the resource name absolute on the class path rather than relative to a
   * class's package.
   */
  private static
  String  DLL_EXT        = ".dll",
          DLL_LOCATION   = "/com/zentefen/web002/dlls/";

  /**
   * Reports whether the file exists after gaining read permission; on other JVMs a denied
   * checkRead throws SecurityException, which InstallDll catches.
   */
  private static
  boolean fileExists(File file)
  {
    if( TWebUtil.isMsVM() ) {
      // A missing PolicyEngine class is ignored, so the exists check still runs without the
      // assertion.
      try {
        //PolicyEngine class only exists on MS JVM
        Class checkPermissions = Class.forName("com.ms.security.PolicyEngine");
        if(null != checkPermissions)
          com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.FILEIO);
      } catch(ClassNotFoundException e) {
      }
    }
    else {
      System.getSecurityManager().checkRead(file.getAbsolutePath());
    }

    return file.exists();
  }

  /**
   * Appends .dll unless the name already ends with it, case-sensitively; for example dir\cap
   * becomes dir\cap.dll, while dir\cap.dll is unchanged.
   */
  private static
  String getDllNameForLoad(String dllName)
  {
    if( !dllName.endsWith(DLL_EXT)) {
      dllName = dllName + DLL_EXT;
    }

    return dllName;
  }

  /**
   * Returns the CommonDllDir session parameter, or null when that value has length zero, which
   * sends InstallDll to the copy branch.
   */
  private static
  String getCommonDllDir()
  {
    String commonDllDir = TWebUtil.GetSessionParam_String(TWebUtil.getApplet(), "CommonDllDir", "");
    if( 0 < commonDllDir.length() ) {
      return commonDllDir;
    }

    return null;
  }

  /**
   * Same permission step as fileExists but with checkDelete; returns File.delete's result, false
   * when the file was not removed.
   */
  private static
  boolean deleteFile(File file) 
  {
    if( TWebUtil.isMsVM() ) {
      try {
        //PolicyEngine class only exists on MS JVM
        Class checkPermissions = Class.forName("com.ms.security.PolicyEngine");
        if(null != checkPermissions) {
          com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.FILEIO);
        }
      } catch(ClassNotFoundException e) {
      }
    }
    else {
      System.getSecurityManager().checkDelete(file.getAbsolutePath());
    }

    return file.delete();
  }

  /**
   * Returns the name of a usable DLL file, always ending in .dll, or throws InstallerException;
   * dllName may carry the extension or not.
   */
  public static
  String InstallDll(String dllName) throws InstallerException
  {
    //streams
    FileOutputStream out = null;
    InputStream inp = null;
    BufferedInputStream resInput=null;
    String  outputPath = null;

    String dllCommonDir = getCommonDllDir();
    if(null != dllCommonDir)
    {
      // No copy happens in this branch: the DLL must already be present, and a missing file or
      // denied read becomes a non-fatal InstallerException.
      String tmpOutputPath = TWebUtil.composeFileName(dllCommonDir, dllName, DLL_EXT);
      File file = new File(tmpOutputPath);
      try {
        if(fileExists(file)) {
          outputPath = tmpOutputPath;
        }
        else {
          throw new InstallerException("cannot find dll in common dll dir");
        }
      }
      catch (SecurityException e) {
        throw new InstallerException("no read permissions to common dll dir");
      }
    }
    else {
  //first remove file ext if exists
      String dllName2 = removeExt(dllName);
      // removeExt drops .dll in any case, e.g. CAP.DLL becomes CAP, so numbered variants such as
      // CAP1.dll can be built from it.
      int i=0;
      String path = null;
      String fileName = null;
      Vector writablePaths=null;
      File oldFile = null;

      try {
        // Any failure here, including a fatal denial of a property read, is logged and rethrown
        // unchanged.
        writablePaths = getWritablePaths();
      } catch ( InstallerException e ) {
        //failed to find writable path
        TDebugOut.println(
          0,
          "failed to install dll. See java log for more details" + ":" + e.getMessage());
        throw e;
      }

      String dll_loc = DLL_LOCATION + dllName2 + DLL_EXT;
      // Walks candidate directories in getWritablePaths order and stops as soon as outputPath is
      // set.
      for( i=0; i<writablePaths.size() && outputPath == null; i++ ) {
      //bring the dll and rename with right number
        path = (String)writablePaths.elementAt(i);
        // Up to 20 names per directory: j = 0 gives cap.dll, j = 1 gives cap1.dll, up to
        // cap19.dll; a name is used when no file is there or the existing file could be deleted,
        // so an undeletable copy pushes the install to the next number.
        for( int j=0; j<20 && outputPath == null; j++ ) {
          fileName = dllName2 + ((0 == j)?"":Integer.toString(j));
          outputPath = TWebUtil.composeFileName(path, fileName, DLL_EXT);

          oldFile = new File(outputPath);
          try
          {
          //if file exist try to erase it
            if(!fileExists(oldFile) || deleteFile(oldFile) )
            {
          //copy file from resources
              copyFileFromRes(dll_loc, outputPath, TWebUtil.getApplet());
              // Leaves the name loop with outputPath set, which also ends the directory loop.
              break;

            } else //failed to delete output file
            {
              // Clearing outputPath keeps both loop conditions true so the next number is tried.
              outputPath = null;
            }
          } catch ( InstallerException e ) {
          //copying failed - only fatal errors stop the install
            outputPath = null;
            TDebugOut.println(
              (e.getFatal() ? 0 : 1),
              "failed to install dll. See java log for more details" + ":" + e.getMessage());
            // Fatal errors such as a missing resource abort the whole install; other copy failures
            // log at level 1 and skip the remaining names in this directory.
            if(e.getFatal()) throw e;
            break;
          } catch ( SecurityException e ) {
          //we do not want to stop trivially, trying again if have security exception in one directory
            outputPath = null;
          }
        }
      }
    }

    // When every directory and name failed, outputPath is null here, and the failure is logged
    // before throwing.
    if(null != outputPath)
      return getDllNameForLoad(outputPath);

    TDebugOut.println(0, "failed to install dll. See java log for more details" + ":" +
                    "could not find a folder with write permissions to install dlls");
    throw new InstallerException("failed to install dll. See java log for more details");
  }

 /**
  * check if specified directory has write permissions
  *
  * @param: path  path to directory
  * @return: true - if writable;
  * @exceptions: InstallerException
  */
 private static
 boolean hasWritePermissions(String path) throws InstallerException
 {
  // Any failure to assert FILEIO, not only a missing class, becomes a non-fatal
  // InstallerException, which getWritablePaths passes on.
  if(TWebUtil.isMsVM())
  {
    try {
      Class checkPermissions = Class.forName("com.ms.security.PolicyEngine");
      if(null != checkPermissions)
        com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.FILEIO);
    } catch(Throwable e)
    {
      throw new InstallerException("need higher permissions to check if dir has write permissions "+path);
    }
  }
  // No security-manager check on other JVMs; canWrite is false for a directory that does not exist
  // as well as for a read-only one.
  return (new File(path)).canWrite();
 }

 /**
  * copy resource file to output file
  *
  * @param: resourcePath  path to resource file
  *         outputPath    path of the file to write
  *         c             component whose class loads the resource
  * @return:
  * @exceptions: InstallerException
  */
 private static
 void copyFileFromRes(String resourcePath, String   outputPath,Component c) throws InstallerException
 {
   InputStream       in;
   BufferedInputStream resInput;

   // The resource is looked up through the component's class; a missing resource is the only fatal
   // error raised here, because retrying another directory would need the same resource.
   if(null==(in=c.getClass().getResourceAsStream(resourcePath)))
   {
     InstallerException e = new InstallerException("resource file does not exist "+resourcePath);
     e.setFatal(true);
     throw  e;
   }

   resInput = new BufferedInputStream(in);

   FileOutputStream  fileOutput  = null;

   try {
     try {
       if(TWebUtil.isMsVM()) {
         //Permissions restriction check
         Class checkPermissions = Class.forName("com.ms.security.PolicyEngine");
         if(null != checkPermissions)
           com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.FILEIO);
       }

     } catch( Throwable t ) {
         throw new InstallerException("not enough permissions to copy "+resourcePath +" to " + outputPath);
     }

     // Passing false truncates an existing file; a FileNotFoundException for an unwritable path is
     // an IOException and becomes a non-fatal InstallerException below.
     fileOutput  =  new FileOutputStream(outputPath, false);
     if (fileOutput == null) {
       InstallerException e = new InstallerException("cannot create FileOutputStream for file " +outputPath);
       throw e;
     }

     copyFile(resInput,fileOutput);

   } catch( IOException e) {
     throw new InstallerException("IOException occurred while copying " +
                                  resourcePath +
                                  " to " +
                                  outputPath);
   } finally {
     // Runs on every exit; close errors are ignored so the earlier exception is the one that
     // propagates.
     try {
       resInput.close();
     } catch( IOException e) {
     }
     if (fileOutput != null) {
       try {
         fileOutput.close();
       } catch( IOException e) {
       }
     }
   }
 }

 /**
  * get list of writable paths
  *
  * @return: Vector    array of writable directories
  * @exceptions: InstallerException
  */
 private static
 Vector getWritablePaths( ) throws InstallerException
 {
   //streams
   Vector          writablePaths = null;
   String          name = null;
   String          line = "";
   String          userDir = null;
   String          userName = null;
   String          toFind = "desktop";
   String         testString = null;
   String  path = null;

   try {
     // Both property reads need permission, and a denial is marked fatal so InstallDll stops
     // instead of trying other paths.
     System.getSecurityManager().checkPropertyAccess("user.dir");
     userDir = System.getProperty("user.dir");
   } catch (SecurityException e) {
     InstallerException secException = new InstallerException(
                                      "need higher permissions to read system property: " +
                                      " user.dir ." + " please allow running the signed java code.");
     secException.setFatal(true);
     throw secException;
   }

   try {
     System.getSecurityManager().checkPropertyAccess("user.name");
     userName = System.getProperty("user.name");
   } catch (SecurityException e) {
     InstallerException secException = new InstallerException(
                                      "need higher permissions to read system property: " +
                                      " user.name ." + " please allow running the signed java code.");
     secException.setFatal(true);
     throw secException;
   }

   if ( (null != userDir) && (null != userName) ) {
//try to parse the username
     String userDirLow = userDir.toLowerCase();
     int uNameIdx = userDirLow.indexOf(userName.toLowerCase());
     int uNameEndIdx = -1;
     if (uNameIdx != -1) {
       uNameEndIdx = userDirLow.indexOf(File.separator, uNameIdx);
       if (uNameEndIdx == -1) {
         path = userDirLow + File.separatorChar ;
       }
       else {
         path = userDirLow.substring( 0, uNameEndIdx ) + File.separatorChar ;
       }

       if(hasWritePermissions(path)) {
         writablePaths = (writablePaths == null ? new Vector() : writablePaths);
         writablePaths.addElement(path);
         path = null;
       }
       path = null;
    }


     // Candidate 2 is user.dir up to the separator before the first desktop; in the example above
     // it equals candidate 1 and the duplicate check drops it.
     int desktopIdx = userDirLow.indexOf(toFind);
     int slashBckIdx = -1;

     if (desktopIdx != -1) {
       slashBckIdx = userDirLow.lastIndexOf(File.separator, desktopIdx);
       if (slashBckIdx != -1) {
         path = userDirLow.substring(0, slashBckIdx + 1);
       }

       if(hasWritePermissions(path)) {
         writablePaths = (writablePaths == null ? new Vector() : writablePaths);
       //dont add same path twice
         for( int idx = 0; idx < writablePaths.size(); idx++ )
           if( path.compareTo((String)writablePaths.elementAt(idx)) == 0 )
             path = null;

         if( null != path ) {
           writablePaths.addElement(path);
           path = null;
         }
       }
       path = null;
     }

     // path is null here in every case, since each earlier branch resets it, so candidate 3, the
     // drive root such as c:\ taken up to the first colon, is tried whenever user.dir contains a
     // colon.
     if(path == null) {
       String driveName = null;
       int driveIdx = userDirLow.indexOf(":");
       if(driveIdx != -1) {
         path = userDirLow.substring(0, driveIdx + 1);
         path += File.separatorChar;

         if(hasWritePermissions(path)) {
           writablePaths = (writablePaths == null ? new Vector() : writablePaths);
         //dont add same path twice
           for( int idx = 0; idx < writablePaths.size(); idx++ )
             if( path.compareTo((String)writablePaths.elementAt(idx)) == 0 )
               path = null;

           if( null != path ) {
             writablePaths.addElement(path);
             path = null;
           }
         }
       }
     }
   }

//fall back to the root of drive c:
   if(path == null) {
     // Reached when path is still null, e.g. when user.dir has no colon or either property is
     // null; if candidate 3 was found but not writable, path stays set and c:\ is skipped.
     path = "c:" + File.separatorChar;
     if(hasWritePermissions(path)) {
       writablePaths = (writablePaths == null ? new Vector() : writablePaths);
       //dont add same path twice
       for( int idx = 0; idx < writablePaths.size(); idx++ )
         if( path.compareTo((String)writablePaths.elementAt(idx)) == 0 )
           path = null;

       if( null != path ) {
         writablePaths.addElement(path);
         path = null;
       }
     }
   }

   // The list order is the order InstallDll tries: user folder, desktop parent, drive root, then
   // c:\.
   if(writablePaths == null || writablePaths.size() == 0)
     throw new InstallerException("could not find a folder with write permissions to install dlls");

   return writablePaths;
 }


      /**
       * Writes one stream to another stream and closes both
       *
       * @param      inp      input stream
       *             out      output stream
       * @exception  IOException, InstallerException.
       */
 private static
 void copyFile(InputStream inp, OutputStream out)
           throws IOException, InstallerException
       {
           // Copies 1 KB at a time until read returns -1; both streams are closed here on success,
           // and copyFileFromRes closes them again in its finally block.
           byte[] buffer = new byte[1024];
           int    len    = 0;

           if(inp == null)
             throw new InstallerException("InputStream not created");

           if(out == null)
             throw new InstallerException("OutputStream not created");

           while ((len = inp.read(buffer)) > 0)
               out.write(buffer, 0, len);
           out.close();
           inp.close();
       }

  /**
   * remove the dll extension from a file name
   *
   * @param: name string to remove extension from
   * @return: string with extension removed
   * @exceptions: none
   */
 private static
 String removeExt(String name)
 {
   // Only a trailing .dll in any case is cut, so cap.dll.bak keeps its whole name.
   if (name == null)
       return null;
   if (name.toLowerCase().endsWith(DLL_EXT))
       return name.substring(0, name.length() - DLL_EXT.length());
   else return name;
 }


}
