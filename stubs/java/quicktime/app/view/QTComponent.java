// Stand-in for QuickTime for Java 6.1: a component that shows a movie controller.
package quicktime.app.view;

import java.awt.Component;

public interface QTComponent {
    Component asComponent();
}
