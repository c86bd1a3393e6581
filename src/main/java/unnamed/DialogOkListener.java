/*
 * Callback interface with a single no-argument method, onClickDialogOk.
 */
package unnamed;

public interface DialogOkListener {

    void onClickDialogOk();
}
