/*
 * Read-only description of a dialog: its title, message, cancelable flag and up to three buttons,
 * each with a label and a click Runnable. Callers fill a Builder through chained setters. build()
 * copies every builder field into a new descriptor and swaps any missing click Runnable for an
 * empty one, so handler getters on built descriptors never return null. Text fields get no default
 * and stay null when not set.
 */
package com.norsanix.android.ui.base;

public class DialogDescriptor {
    private String title;
    private boolean cancelable;
    private String message;
    private Runnable negativeButtonClickRunnable;
    private String negativeButtonText;
    private Runnable neutralButtonClickRunnable;
    private String neutralButtonText;
    private String positiveButtonText;
    private Runnable positiveButtonClickRunnable;

    /**
     * Private, so a descriptor can only come from Builder.build(), which applies the no-op handler
     * defaults after this copy.
     */
    private DialogDescriptor(final Builder builder) {
        cancelable = builder.cancelable;
        title = builder.title;
        message = builder.message;
        positiveButtonText = builder.positiveButtonText;
        negativeButtonText = builder.negativeButtonText;
        neutralButtonText = builder.neutralButtonText;
        positiveButtonClickRunnable = builder.positiveButtonClickRunnable;
        negativeButtonClickRunnable = builder.negativeButtonClickRunnable;
        neutralButtonClickRunnable = builder.neutralButtonClickRunnable;
    }

    /**
     * False unless setCancelable(true) was called, because the builder field is a primitive
     * boolean.
     */
    public boolean isCancelable() {
        return cancelable;
    }

    public String getMessage() {
        return message;
    }

    /**
     * For descriptors made by build() this is never null; an unset handler comes back as an empty
     * Runnable that does nothing when run.
     */
    public Runnable getNegativeButtonClickRunnable() {
        return negativeButtonClickRunnable;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public Runnable getNeutralButtonClickRunnable() {
        return neutralButtonClickRunnable;
    }

    public String getNeutralButtonText() {
        return neutralButtonText;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public Runnable getPositiveButtonClickRunnable() {
        return positiveButtonClickRunnable;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each Runnable prints through its own toString, so the no-op defaults show as object
     * identities rather than null.
     */
    @Override
    public String toString() {
        return "DialogDescriptor{" +
                "title='" + title + '\'' +
                ", cancelable=" + cancelable +
                ", message='" + message + '\'' +
                ", negativeButtonClickRunnable=" + negativeButtonClickRunnable +
                ", negativeButtonText='" + negativeButtonText + '\'' +
                ", neutralButtonClickRunnable=" + neutralButtonClickRunnable +
                ", neutralButtonText='" + neutralButtonText + '\'' +
                ", positiveButtonText='" + positiveButtonText + '\'' +
                ", positveButtonClickRunnable=" + positiveButtonClickRunnable +
                '}';
    }

    /**
     * Unset fields keep Java defaults, null for text and handlers and false for cancelable. There
     * is no setter for the neutral button, so its text is always null and its handler always the
     * no-op from build().
     */
    public static final class Builder {
        private String title;
        private boolean cancelable;
        private String message;
        private Runnable negativeButtonClickRunnable;
        private String negativeButtonText;
        private Runnable neutralButtonClickRunnable;
        private String neutralButtonText;
        private String positiveButtonText;
        private Runnable positiveButtonClickRunnable;

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setPositiveButtonClickRunnable(final Runnable positiveButtonClickRunnable) {
            this.positiveButtonClickRunnable = positiveButtonClickRunnable;
            return this;
        }

        public Builder setNegativeButtonClickRunnable(final Runnable negativeButtonClickRunnable) {
            this.negativeButtonClickRunnable = negativeButtonClickRunnable;
            return this;
        }

        /**
         * The null handlers are patched directly on the new descriptor's private fields, which the
         * nested class can reach. The Builder itself is left unchanged, so each build() call
         * yields a separate descriptor with its own defaults.
         */
        public DialogDescriptor build() {
            DialogDescriptor dialogDescriptor = new DialogDescriptor(this);
            // Missing click handlers default to no-ops so callers never get null
            if (dialogDescriptor.getNegativeButtonClickRunnable() == null) {
                dialogDescriptor.negativeButtonClickRunnable = () -> {

                };
            }
            if (dialogDescriptor.getPositiveButtonClickRunnable() == null) {
                dialogDescriptor.positiveButtonClickRunnable = () -> {

                };
            }
            // Because the builder has no neutral setter, this branch is always taken.
            if (dialogDescriptor.getNeutralButtonClickRunnable() == null) {
                dialogDescriptor.neutralButtonClickRunnable = () -> {

                };
            }
            return dialogDescriptor;
        }

    }
}
