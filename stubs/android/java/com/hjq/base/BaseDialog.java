// Stand-in for hjq's BaseDialog: a plain android.app.Dialog.
package com.hjq.base;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }
}
