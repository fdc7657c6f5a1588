/*
 * An event value holding one type string, fixed at construction.
 */
package shy.zkwl.makecargo;

public class ActFamiliarEvent {
    public final String type;
    public ActFamiliarEvent(String type) {
        this.type = type;
    }
}
