/*
 * Builds an alert from a title, a message and button labels collected by chained setters, then
 * reports the clicked button to one listener. The setters only store values, and nothing reaches
 * Android until show() builds and shows the dialog. dismiss() closes the dialog made by the last
 * show().
 */
package org.cocos2dx.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * An AlertDialog whose first, second and third button are its positive, negative and neutral
 * button. A click reaches the listener with AlertDialog's code for that button (-1, -2, -3).
 */
public class HQDialog {

    public interface HQDialogListener {
        void onDismiss(HQDialog dialog, int whichButton);
    }

    private final Context mContext;
    private String mTitle;
    private String mMessage;
    /**
     * Labels in the order they were added; show() uses only the first three, one for each
     * AlertDialog button slot.
     */
    private final ArrayList<String> mButtons = new ArrayList<String>();
    private HQDialogListener mListener = null;
    private AlertDialog mDialog = null;

    public HQDialog(Context context) {
        mContext = context;
    }

    public HQDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public HQDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public void setListener(HQDialogListener listener) {
        mListener = listener;
    }

    /**
     * Returns the button's number: 1, 2 or 3.
     */
    public int addAlertButton(String title) {
        mButtons.add(title);
        // The count after adding, so the first label gets 1; a fourth label would get 4 and is
        // never shown.
        return mButtons.size();
    }

    public void show() {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is read at click time, so a listener set after show() still gets the
                // click; with none set, the click only closes the dialog.
                if (mListener != null) {
                    mListener.onDismiss(HQDialog.this, which);
                }
            }
        };
        // Not cancelable, so the back key and outside touches can't close it; a dialog with no
        // buttons can then be closed only by dismiss().
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setCancelable(false);
        if (mButtons.size() > 0) {
            builder.setPositiveButton(mButtons.get(0), onClick);
        }
        if (mButtons.size() > 1) {
            builder.setNegativeButton(mButtons.get(1), onClick);
        }
        if (mButtons.size() > 2) {
            builder.setNeutralButton(mButtons.get(2), onClick);
        }
        // The reference is kept only so dismiss() can close it; calling show() again replaces it
        // with the newer dialog.
        mDialog = builder.show();
    }

    public void dismiss() {
        // Before any show() there is no dialog, and the call does nothing.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
