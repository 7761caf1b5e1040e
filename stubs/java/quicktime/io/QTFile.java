// Stand-in for QuickTime for Java: a movie file on disk.
package quicktime.io;

import java.io.File;

public class QTFile extends File {
    public QTFile(String path) {
        super(path);
    }
}
