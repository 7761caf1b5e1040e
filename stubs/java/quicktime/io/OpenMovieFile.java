// Stand-in for QuickTime for Java: a movie file opened for reading.
package quicktime.io;

import quicktime.QTException;

public class OpenMovieFile {
    private final QTFile m_file;

    private OpenMovieFile(QTFile file) {
        m_file = file;
    }

    public static OpenMovieFile asRead(QTFile file) throws QTException {
        if (!file.canRead())
            throw new QTException("File not found: " + file.getPath(), -43);
        return new OpenMovieFile(file);
    }

    public QTFile getFile() {
        return m_file;
    }
}
