// Stand-in for a name that no served package holds: an alert dialog builder that hands on to the
// framework's android.app.AlertDialog.Builder.
package android.support.v7.app.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class a {

    private final AlertDialog.Builder builder;

    public a(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** The message. */
    public a b(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** The positive button, with the platform's OK. */
    public a a(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(android.R.string.ok, listener);
        return this;
    }

    /** The negative button, with the platform's Cancel. */
    public a b(DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(android.R.string.cancel, listener);
        return this;
    }

    /** The dialog. */
    public AlertDialog a() {
        return builder.create();
    }
}
