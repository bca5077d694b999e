/*
 * Callback that receives the year, month and day chosen in a date picker.
 */
package Interface;

public interface IDatePickerSelect {
    void BeSelected(int year, int monthOfYear, int dayOfMonth);
}
