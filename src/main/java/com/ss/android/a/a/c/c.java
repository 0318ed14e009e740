/*
 * Dialog settings object filled in through the nested builder a. A caller makes an a with a
 * Context, chains its setters and calls a() to copy every builder value into a new c, and code
 * that shows the dialog then reads the public fields. Interface b is the callback type the builder
 * stores.
 */
package com.ss.android.a.a.c;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class c {
    public String c_3;
    public String b;
    public String d;
    public String e;
    /**
     * This default is always replaced in the constructor by the builder's cancelable, which is
     * false unless a(true) was called, so a built c is not cancelable by default.
     */
    public boolean f = true;
    public Drawable g;
    public Context a_4;
    public b h;
    public View i;
    public int j;

    /**
     * Private, so the builder's a() is the only way to get an instance.
     */
    private c(a builder) {
        this.a_4 = builder.context;
        this.b = builder.title;
        this.c_3 = builder.message;
        this.d = builder.positive;
        this.e = builder.negative;
        this.f = builder.cancelable;
        this.g = builder.icon;
        this.h = builder.listener;
        this.i = builder.a;
        this.j = builder.b;
    }

    public static final class a {
        private String message;
        private String title;
        private String positive;
        private String negative;
        private boolean cancelable;
        private Drawable icon;
        private Context context;
        private b listener;
        /**
         * These two are public and can be set straight on the builder; b is also set through
         * a(int).
         */
        public View a;
        public int b;

        public a(Context context) {
            this.context = context;
        }

        /**
         * The five a(...) overloads differ only by parameter type: a(int) is the theme id,
         * a(String) the title, a(boolean) cancelable. A bare a(null) will not compile because the
         * String, Drawable and b overloads are all candidates.
         */
        public a a(int themeResId) {
            this.b = themeResId;
            return this;
        }

        public a a(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public a a(b listener) {
            this.listener = listener;
            return this;
        }

        public a a(String title) {
            this.title = title;
            return this;
        }

        public a a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public c a() {
            return new c(this);
        }

        /**
         * The message is set through b(String), not a(String), which sets the title.
         */
        public a b(String message) {
            this.message = message;
            return this;
        }

        public a c(String positive) {
            this.positive = positive;
            return this;
        }

        public a d(String negative) {
            this.negative = negative;
            return this;
        }
    }

    /**
     * Three callbacks that each receive the DialogInterface of the shown dialog.
     */
    public interface b {
        void a(DialogInterface dialog);

        void b(DialogInterface dialog);

        void c(DialogInterface dialog);
    }
}
