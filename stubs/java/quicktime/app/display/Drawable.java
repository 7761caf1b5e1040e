// Stand-in for QuickTime for Java: what a QTCanvas shows.
package quicktime.app.display;

public interface Drawable {
}
