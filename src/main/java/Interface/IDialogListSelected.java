/*
 * Callback that receives the position and text of an item picked from a dialog list.
 */
package Interface;

public interface IDialogListSelected {
    void BeSelected(int position, String text);
}
