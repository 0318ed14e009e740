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
    public boolean f = true;
    public Drawable g;
    public Context a_4;
    public b h;
    public View i;
    public int j;

    private c(a builder) {
        this.a_4 = builder.c;
        this.b = builder.d;
        this.c_3 = builder.e;
        this.d = builder.f;
        this.e = builder.g;
        this.f = builder.h;
        this.g = builder.i;
        this.h = builder.j;
        this.i = builder.a;
        this.j = builder.b;
    }

    public static final class a {
        private String e;
        private String d;
        private String f;
        private String g;
        private boolean h;
        private Drawable i;
        private Context c;
        private b j;
        public View a;
        public int b;

        public a(Context context) {
            this.c = context;
        }

        public a a(int themeResId) {
            this.b = themeResId;
            return this;
        }

        public a a(Drawable icon) {
            this.i = icon;
            return this;
        }

        public a a(b listener) {
            this.j = listener;
            return this;
        }

        public a a(String title) {
            this.d = title;
            return this;
        }

        public a a(boolean cancelable) {
            this.h = cancelable;
            return this;
        }

        public c a() {
            return new c(this);
        }

        public a b(String message) {
            this.e = message;
            return this;
        }

        public a c(String positive) {
            this.f = positive;
            return this;
        }

        public a d(String negative) {
            this.g = negative;
            return this;
        }
    }

    public interface b {
        void a(DialogInterface dialog);

        void b(DialogInterface dialog);

        void c(DialogInterface dialog);
    }
}
