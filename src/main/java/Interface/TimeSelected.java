/*
 * Callback that receives a selected position together with an associated long value.
 */
package Interface;

public interface TimeSelected {
    void BeSelected(int position, long data);
}
