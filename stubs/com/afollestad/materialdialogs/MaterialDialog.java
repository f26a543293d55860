/*
 * Builds a plain AlertDialog with a title, a message and up to three buttons, so tests can cast it
 * and press its buttons through getButton. The library's MaterialDialog is not an AlertDialog and
 * draws its own layout.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * A small working replacement for the dialog library's dialog and its builder, handing on to
 * android.app.AlertDialog.
 */
public class MaterialDialog extends AlertDialog {

    private MaterialDialog(Context context) {
        super(context);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private final CharSequence[] texts = new CharSequence[3];
        private final SingleButtonCallback[] callbacks = new SingleButtonCallback[3];
        private SingleButtonCallback anyCallback;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnShowListener showListener;
        private boolean canceledOnTouchOutside = true;
        private boolean autoDismiss = true;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            texts[DialogAction.POSITIVE.ordinal()] = positiveText;
            return this;
        }

        public Builder negativeText(CharSequence negativeText) {
            texts[DialogAction.NEGATIVE.ordinal()] = negativeText;
            return this;
        }

        public Builder neutralText(CharSequence neutralText) {
            texts[DialogAction.NEUTRAL.ordinal()] = neutralText;
            return this;
        }

        /**
         * Resource-id overloads exist only for positive and negative text. The library also has
         * them for neutral text and the title.
         */
        public Builder positiveText(int positiveTextRes) {
            return positiveText(context.getText(positiveTextRes));
        }

        public Builder negativeText(int negativeTextRes) {
            return negativeText(context.getText(negativeTextRes));
        }

        public Builder onPositive(SingleButtonCallback callback) {
            callbacks[DialogAction.POSITIVE.ordinal()] = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            callbacks[DialogAction.NEGATIVE.ordinal()] = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            callbacks[DialogAction.NEUTRAL.ordinal()] = callback;
            return this;
        }

        public Builder onAny(SingleButtonCallback callback) {
            anyCallback = callback;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder showListener(DialogInterface.OnShowListener listener) {
            showListener = listener;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog show() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            int[] buttons = {BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE};
            for (DialogAction which : DialogAction.values()) {
                if (texts[which.ordinal()] != null)
                    dialog.setButton(buttons[which.ordinal()], texts[which.ordinal()], (OnClickListener) null);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnShowListener(showListener);
            dialog.show();
            // The clicks are taken over after show, so that a button dismisses only when asked to.
            for (final DialogAction which : DialogAction.values()) {
                Button button = dialog.getButton(buttons[which.ordinal()]);
                if (button == null) continue;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callbacks[which.ordinal()] != null) callbacks[which.ordinal()].onClick(dialog, which);
                        if (anyCallback != null) anyCallback.onClick(dialog, which);
                        if (autoDismiss) dialog.dismiss();
                    }
                });
            }
            return dialog;
        }
    }
}
