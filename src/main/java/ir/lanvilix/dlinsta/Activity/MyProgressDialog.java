/*
 * Wraps one ProgressDialog, created in the constructor and reused for every show. showProgress
 * displays a cancelable, indeterminate spinner with a title and message, then enlarges both texts.
 * closeProgress dismisses the dialog, and isShowing and getInstance expose its state.
 */
package ir.lanvilix.dlinsta.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class MyProgressDialog {
    private ProgressDialog mProgressDialog;
    private Context mContext;

    public MyProgressDialog(Context mContext) {
        this.mContext = mContext;
        mProgressDialog = new ProgressDialog(mContext);
    }


    /**
     * Must run after show(), because the dialog's message and title views exist only once its
     * content is built; before that the lookups return null.
     */
    private void setConfig(){
        TextView messageTextView = mProgressDialog.findViewById(android.R.id.message);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The platform title id is not in the public R class, so it is looked up by name at
        // runtime.
        int titleId = mContext.getResources().getIdentifier("alertTitle", "id", "android");
        TextView dialogTitle = mProgressDialog.findViewById(titleId);
        dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

    }


    /**
     * The title and message are set before show() so the dialog opens with them; setConfig then
     * resizes the texts to 22sp and 20sp.
     */
    public void showProgress(final String title , final String message){
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();

        setConfig();
    }

    public void closeProgress(){
        mProgressDialog.dismiss();
    }

    public ProgressDialog getInstance(){
        return mProgressDialog;
    }

    public boolean isShowing(){
        return mProgressDialog.isShowing();
    }

}
