/*
 * Wraps one Dialog built from the given context, and optionally a theme, so callers can configure
 * it, reach its views through getInstance, and show or dismiss it.
 */
package ir.lanvilix.dlinsta;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

public class MyDialogPay {
    private Context mContext;
    private Dialog mDialog;

    public MyDialogPay(Context context) {
        mContext = context;
        mDialog = new Dialog(mContext);
    }

    public MyDialogPay(Context context, int theme) {
        mContext = context;
        mDialog = new Dialog(mContext, theme);
    }

    /**
     * Call before showDialog: the no-title feature must be requested before setContentView, and
     * setHeight widens the window to full width with content height.
     */
    public void setConfig(int layout, boolean cancelable, boolean setHeight) {
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setCancelable(cancelable);
        mDialog.setContentView(layout);

        if (setHeight) {
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


    }

    public Dialog getInstance() {
        return mDialog;
    }

    public void showDialog() {
        mDialog.show();
    }

    public void closeDialog() {
        mDialog.dismiss();
    }


}
