/*
 * Wraps the platform AlertDialog.Builder in a builder whose setters return itself for chaining.
 * The message and buttons go straight to the platform builder. The title and its colour are held
 * until show, which colours the whole title with a span and then shows the dialog. Each button's
 * listener is adapted so that it receives the dialog as a Dialog.
 */
package google.zxing.client.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * A confirmation dialog with a title, a message and up to three buttons (1 on the right, 2 on
 * the left, 3 in the middle), each told which dialog it closes. All view styles look alike.
 */
public class PromptDialog {

    /**
     * The listener receives the Dialog, so it can dismiss it; which is the platform's button
     * constant for positive, negative or neutral.
     */
    public interface OnClickListener {
        void onClick(Dialog dialog, int which);
    }

    public static class Builder {

        private final AlertDialog.Builder builder;
        private final Context context;
        private CharSequence title;
        /**
         * Zero means unset, and show then adds no colour span.
         */
        private int titleColor;

        public Builder(Context context) {
            this.context = context;
            builder = new AlertDialog.Builder(context);
        }

        public Builder setViewStyle(int style) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setButton1(String text, OnClickListener l) {
            builder.setPositiveButton(text, wrap(l));
            return this;
        }

        public Builder setButton1(int text, OnClickListener l) {
            return setButton1(context.getString(text), l);
        }

        public Builder setButton2(String text, OnClickListener l) {
            builder.setNegativeButton(text, wrap(l));
            return this;
        }

        public Builder setButton2(int text, OnClickListener l) {
            return setButton2(context.getString(text), l);
        }

        public Builder setButton3(String text, OnClickListener l) {
            builder.setNeutralButton(text, wrap(l));
            return this;
        }

        private static DialogInterface.OnClickListener wrap(OnClickListener l) {
            // The cast holds because the platform hands the listener the AlertDialog it built, and
            // that is a Dialog.
            return (d, which) -> l.onClick((Dialog) d, which);
        }

        public Dialog show() {
            if (title != null) {
                SpannableString s = new SpannableString(title);
                if (titleColor != 0) {
                    // The span runs from 0 to the title's length, so every character takes the
                    // colour.
                    s.setSpan(new ForegroundColorSpan(titleColor), 0, s.length(), 0);
                }
                builder.setTitle(s);
            }
            // AlertDialog.Builder.show creates, shows and returns a dialog, so each call makes a
            // new one.
            return builder.show();
        }

        /** The screens call create().show(); the dialog is built when shown. */
        public Builder create() {
            return this;
        }
    }
}
