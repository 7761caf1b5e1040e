// Stand-in for the authoring program (the editor), which the viewer loads by name. It is installed:
// each question is printed and kept. Command 2 hands the session over to it. It never reports the
// viewer as running inside the editor (that mode skips the copy protection).
package Editor;

import com.zentefen.web002.WebUpdate.WebUpdate;
import java.util.Vector;

public class IsEditorInstalled {
    /** The commands asked so far, as "command codebase". */
    public static final Vector asked = new Vector();

    public IsEditorInstalled(WebUpdate wu, Integer cmd) {
        asked.addElement(cmd + " " + wu.getCodeBase());
        System.out.println("[editor] " + (cmd.intValue() == 2 ? "open session " : "asked " + cmd + " for ") + wu.getCodeBase());
    }
}
