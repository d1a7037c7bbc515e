package jaltenix.ff.common.core.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>FlexFindFilesUtils</b> class to represent generic utility functions for
 * using help manipulating the file system.
 * 
 *
 */
public class FlexFindFilesUtils
{
   /**
    * The pattern and result list are fields shared by all searches. One instance must not run two
    * searches at once.
    */
   private final File mBaseFile;
   private String mMatchString;
   private List<File> mMatchingFiles = new ArrayList<File>();

   /**
    * Constructor that instantiates a utility class for a specific directory
    *
    * @param pFile
    *           the file, presumably a directory, to search
    */
   public FlexFindFilesUtils( File pFile )
   {
      mBaseFile = pFile;

   } // End of Constructor

   /**
    * Gets all of the files with an exact name match in the base directory and
    * all subdirectories.
    * 
    * @param pMatchString
    *           the name of files to be found
    * 
    * @return List of all files found
    */
   public List<File> findFileWithName( String pMatchString )
   {
      mMatchString = pMatchString;
      mMatchingFiles.clear();

      findRecursivelyFileName( mBaseFile );

      // The filled list goes to the caller and the field gets a new one. Clearing for the next
      // search therefore cannot empty a list already returned.
      List<File> files = mMatchingFiles;
      mMatchingFiles = new ArrayList<File>();

      return files;

   } // End of method findFileWithName

   private void findRecursivelyFileName( File pFile )
   {
      // listFiles returns null when the path is not a directory or cannot be read. Then nothing is
      // added, so a plain file as base gives an empty list even if its own name matches.
      File[] files = pFile.listFiles();

      if ( files != null )
      {
         for ( File f : files )
         {
            if ( f.isDirectory() )
            {
               findRecursivelyFileName( f );
            }
            else
            {
               // The file name, without its path, must equal the pattern exactly, case included.
               if ( isMatchName( f ) )
               {
                  mMatchingFiles.add( f );
               }
            }
         } // End of for loop
      } // End of if

   } // End of method findRecursivelyFileName

   private boolean isMatchName( File pFile )
   {
      String filename = pFile.getName();

      return ( filename.equals( mMatchString ) );

   } // End of method isMatchName

   /**
    * Gets all of the files that have a certain file extension in the base
    * directory and all subdirectories.
    * 
    * @param pMatchString
    *           the file extension to match (e.g. "exe"). The string passed will
    *           have a . prepended as part of the matching
    * 
    * @return List of all files found
    */
   public List<File> findFileWithExtension( String pMatchString )
   {
      mMatchString = pMatchString;
      mMatchingFiles.clear();

      findRecursivelyFileExtension( mBaseFile );

      List<File> files = mMatchingFiles;
      mMatchingFiles = new ArrayList<File>();

      return files;

   } // End of method findFileWithExtension

   private void findRecursivelyFileExtension( File pFile )
   {
      File[] files = pFile.listFiles();

      if ( files != null )
      {
         for ( File f : files )
         {
            if ( f.isDirectory() )
            {
               findRecursivelyFileExtension( f );
            }
            else
            {
               if ( isMatchExtension( f ) )
               {
                  mMatchingFiles.add( f );
               }

            } // End of else
         } // End of for loop
      } // End of if

   } // End of method findRecursivelyFileExtension

   private boolean isMatchExtension( File pFile )
   {
      String filename = pFile.getName();

      // Because "." is prepended, "exe" matches "a.exe" and ".exe" but not a file named "exe".
      // Passing ".exe" looks for "..exe".
      return ( filename.endsWith( "." + mMatchString ) );

   } // End of method isMatchExtension

   /**
    * Gets all of the directories with an exact name match in the base directory
    * and all subdirectories.
    * 
    * @param pMatchString
    *           the name of directories to be found
    * 
    * @return List of all directories found
    */
   public List<File> findDirectoryWithName( String pMatchString )
   {
      mMatchString = pMatchString;
      mMatchingFiles.clear();

      findRecursivelyDirectoryName( mBaseFile );

      List<File> files = mMatchingFiles;
      mMatchingFiles = new ArrayList<File>();

      return files;

   } // End of method findDirectoryWithName

   private void findRecursivelyDirectoryName( File pFile )
   {
      File[] files = pFile.listFiles();

      if ( files != null )
      {
         for ( File f : files )
         {
            if ( f.isDirectory() )
            {
               // A matching directory is still searched further, so nested directories of the same
               // name are all returned, each parent before its children.
               if ( isMatchName( f ) )
               {
                  mMatchingFiles.add( f );
               }

               findRecursivelyDirectoryName( f );
            }

         } // End of for loop
      } // End of if

   } // End of method findRecursivelyDirectoryName

} // End of class FlexFindFilesUtils
