/*
 * Callback that receives the position of the selected page.
 */
package Interface;

public interface ViewPagerSelected {
    void BeSelected(int position);
}
