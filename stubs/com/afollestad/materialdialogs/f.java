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
public class f extends AlertDialog {

    private f(Context context) {
        super(context);
    }

    public interface j {
        void a(f dialog, b which);
    }

    public static class a {

        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private final CharSequence[] texts = new CharSequence[3];
        private final j[] callbacks = new j[3];
        private j anyCallback;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnShowListener showListener;
        private boolean canceledOnTouchOutside = true;
        private boolean autoDismiss = true;
        private boolean cancelable = true;

        public a(Context context) {
            this.context = context;
        }

        public a a(CharSequence title) {
            this.title = title;
            return this;
        }

        public a b(CharSequence content) {
            this.content = content;
            return this;
        }

        public a e(CharSequence positiveText) {
            texts[b.POSITIVE.ordinal()] = positiveText;
            return this;
        }

        public a d(CharSequence negativeText) {
            texts[b.NEGATIVE.ordinal()] = negativeText;
            return this;
        }

        public a c(CharSequence neutralText) {
            texts[b.NEUTRAL.ordinal()] = neutralText;
            return this;
        }

        public a a(int positiveTextRes) {
            return e(context.getText(positiveTextRes));
        }

        public a b(int negativeTextRes) {
            return d(context.getText(negativeTextRes));
        }

        public a a(j callback) {
            callbacks[b.POSITIVE.ordinal()] = callback;
            return this;
        }

        public a b(j callback) {
            callbacks[b.NEGATIVE.ordinal()] = callback;
            return this;
        }

        public a c(j callback) {
            callbacks[b.NEUTRAL.ordinal()] = callback;
            return this;
        }

        public a d(j callback) {
            anyCallback = callback;
            return this;
        }

        public a a(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public a a(DialogInterface.OnShowListener listener) {
            showListener = listener;
            return this;
        }

        public a a(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public a b(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public a c(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public f c() {
            final f dialog = new f(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            int[] buttons = {BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE};
            for (b which : b.values()) {
                if (texts[which.ordinal()] != null)
                    dialog.setButton(buttons[which.ordinal()], texts[which.ordinal()], (OnClickListener) null);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnShowListener(showListener);
            dialog.show();
            // The clicks are taken over after show, so that a button dismisses only when asked to.
            for (final b which : b.values()) {
                Button button = dialog.getButton(buttons[which.ordinal()]);
                if (button == null) continue;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callbacks[which.ordinal()] != null) callbacks[which.ordinal()].a(dialog, which);
                        if (anyCallback != null) anyCallback.a(dialog, which);
                        if (autoDismiss) dialog.dismiss();
                    }
                });
            }
            return dialog;
        }
    }
}
