/*
 * Checks whether a path is a symbolic link and limits a file's access to its owner, choosing a
 * branch by FlexCommonUtils.isWindows(). On Windows, the file's ACL is replaced by one ALLOW entry
 * for the current owner. Elsewhere, the file gets POSIX mode rwx------. All methods are static and
 * share no state.
 */
package jaltenix.ff.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.FileOwnerAttributeView;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.Collections;

import org.apache.commons.io.FileUtils;

public class FlexFileBase
{

   public static boolean isSymbolicLink( Path pPath )
   {
      return Files.isSymbolicLink( pPath );
   }

   /**
    * Unlike the Path overload, this one answers false on Windows without examining the file;
    * elsewhere it defers to Commons IO.
    */
   public static boolean isSymbolicLink( File file )
   {
      if ( FlexCommonUtils.isWindows() )
      {
         return false;
      }
      else
         return FileUtils.isSymlink( file );
   }

   public static void setOwnerOnlyFilePermissions( File pFile ) throws IOException
   {

      if ( FlexCommonUtils.isWindows() )
      { // Restrict the ACL to the file owner

         Path path = pFile.toPath();
         UserPrincipal owner = null;
            
         FileOwnerAttributeView ownerAttributeView = Files.getFileAttributeView(path, FileOwnerAttributeView.class);

         try
         {
            // The owner is read first because the new ACL entry is built for that principal; a
            // lookup failure is rethrown unchecked with the absolute path.
            owner = ownerAttributeView.getOwner();

         } catch (IOException ioE)
         {
            throw new RuntimeException("Unable to retrieve the file owner information for file " + pFile.getAbsolutePath() + ".", ioE);
         }
         
         AclFileAttributeView view = Files.getFileAttributeView(path, AclFileAttributeView.class);
         AclEntry entry = AclEntry.newBuilder()
               .setType(AclEntryType.ALLOW)
               .setPrincipal(owner)
               .setPermissions(AclEntryPermission.DELETE, AclEntryPermission.DELETE_CHILD, AclEntryPermission.READ_DATA,
                     AclEntryPermission.READ_ACL, AclEntryPermission.READ_ATTRIBUTES, AclEntryPermission.READ_NAMED_ATTRS,
                     AclEntryPermission.ADD_FILE, AclEntryPermission.ADD_SUBDIRECTORY, AclEntryPermission.APPEND_DATA,
                     AclEntryPermission.EXECUTE, AclEntryPermission.WRITE_ACL, AclEntryPermission.WRITE_ATTRIBUTES,
                     AclEntryPermission.WRITE_DATA, AclEntryPermission.WRITE_OWNER, AclEntryPermission.WRITE_NAMED_ATTRS,
                     AclEntryPermission.LIST_DIRECTORY, AclEntryPermission.SYNCHRONIZE)
               .build();
            
         // Passing a one-element list replaces every existing entry, so other principals lose
         // access and only the owner keeps these rights.
         view.setAcl(Collections.singletonList(entry));
            
      }
      else
      {
         // rwx------ grants the owner read, write and execute and clears all group and other bits.
         Files.setPosixFilePermissions(pFile.toPath(), PosixFilePermissions.fromString("rwx------"));
      }

   } // End of method setOwnerOnlyFilePermissions.

} // End of class.
