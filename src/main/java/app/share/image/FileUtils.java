package app.share.image;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Creates the folder when missing and returns the file fileName inside it, created empty if it
     * did not exist.
     */
    public static File createFile(String fileFolder, String fileName) throws IOException {
        File folder = new File(fileFolder);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + fileFolder);
        }
        File file = new File(folder, fileName);
        // The result of createNewFile is ignored: an existing file is returned as is, not emptied.
        file.createNewFile();
        return file;
    }
}
