/*
 * Reports a button click on an item, giving its data, the button's index and the item position.
 */
package app.callback;

public interface ChildClickListener<T> {
    void onChildClick(T data, int btnPosition, int position);
}
