/*
 * Callback that receives each comma-split line read by parseLines.
 */
package pk.jalretia.overlay;

public interface LineHandler {
    public void onLine(String[] values);
}
