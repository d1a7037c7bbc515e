import jaltenix.ff.common.core.rest.FlexRESTClient;
import jaltenix.ff.common.core.rest.FlexRESTClientResponse;
import jaltenix.ff.common.core.utils.FlexFileUtils;
import jaltenix.ff.common.core.utils.Iso8601DataHelper;

import java.io.File;

/**
 * Fetches the URL given as the first argument into the folder given as the second, zips that
 * folder beside it and prints the time and the zip's hash.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        File folder = new File(args[1]);
        FlexRESTClientResponse response = new FlexRESTClient(args[0]).get();
        String fileName = response.getContentDispositionFileName("download.bin");
        response.writeFileContent(new File(folder, fileName));

        File zip = new File(folder.getAbsolutePath() + ".zip");
        FlexFileUtils.zip(folder, zip.getPath());
        System.out.println(Iso8601DataHelper.currentDateTimeAsString() + " " + zip + " "
                + FlexFileUtils.calculateFileHash(zip));
    }
}
