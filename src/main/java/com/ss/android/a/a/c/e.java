/*
 * Snapshot of a download's state copied from a downloader info object, with equality based on four
 * of its fields so two snapshots can be compared.
 */
package com.ss.android.a.a.c;

import android.text.TextUtils;

import java.util.Arrays;

public class e {
    public long a = -1L;
    public int b = -1;
    public long c = -1L;
    public String e;
    public long d = -1L;
    public int f = 0;
    public boolean g;

    /**
     * On null input the fields keep their defaults of -1, -1, -1, null, 0 and false. A null error
     * object gives f = 0.
     */
    public void a(com.ss.android.socialbase.downloader.g.c downloadInfo) {
        if (downloadInfo != null) {
            this.a = downloadInfo.g();
            this.b = downloadInfo.q();
            this.d = downloadInfo.Z();
            this.c = downloadInfo.ab();
            this.e = downloadInfo.n();
            com.ss.android.socialbase.downloader.e.a error = downloadInfo.aW();
            if (error != null) {
                this.f = error.a();
            } else {
                this.f = 0;
            }

            this.g = downloadInfo.x();
        }

    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        // Equality ignores d, f and g, so two snapshots that differ only in those fields are
        // equal.
        if (obj instanceof e && obj != null) {
            e other = (e)obj;
            boolean sameId = this.a == other.a;
            boolean sameStatus = this.b == other.b;
            boolean sameTotal = this.c == other.c;
            // Empty and missing values count as equal
            boolean sameUrl = TextUtils.isEmpty(this.e) && TextUtils.isEmpty(other.e) || !TextUtils.isEmpty(this.e) && !TextUtils.isEmpty(other.e) && this.e.equals(other.e);
            result = sameId && sameStatus && sameTotal && sameUrl;
        } else {
            // For an object that is not an e this falls back to identity equality and is false.
            result = super.equals(obj);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // This stays consistent with equals: Arrays.hashCode uses 0 for null, and "".hashCode() is
        // also 0, so empty and null e hash the same.
        return Arrays.hashCode(new Object[]{this.a, this.b, this.c, this.e});
    }
}
