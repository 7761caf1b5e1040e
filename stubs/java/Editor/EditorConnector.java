// Stand-in for the authoring program's connector to a viewer that the editor hosts: it prints the
// request; its handle is its identity hash.
package Editor;

import com.zentefen.web002.WebUpdate.WebUpdate;

public class EditorConnector {
    public EditorConnector(WebUpdate wu, Integer version) {
        System.out.println("[editor] connect viewer " + wu.getCodeBase() + " version " + version);
    }

    public String toString() {
        return String.valueOf(System.identityHashCode(this));
    }
}
