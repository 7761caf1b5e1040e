// Stand-in for QuickTime for Java: a reference to a movie by URL.
package quicktime.std.movies.media;

import quicktime.QTException;

public class DataRef {
    private final String m_url;

    public DataRef(String url) throws QTException {
        m_url = url;
    }

    public String getUrl() {
        return m_url;
    }
}
