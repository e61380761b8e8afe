package com.seldanix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.seldanix.R;

/**
 * Shows an example of the ID card side to scan. Its button closes it and calls the commit
 * listener.
 */
public class RongOcrTutoriseDialog extends Dialog {
    private final ImageView vicon;
    private View.OnClickListener onCommitListener;

    public RongOcrTutoriseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rongocr_tutorise);
        vicon = (ImageView) findViewById(R.id.vicon);
        findViewById(R.id.vcommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCommitListener != null) {
                    onCommitListener.onClick(v);
                }
            }
        });
    }

    public void useIconFront() {
        vicon.setImageResource(R.drawable.idcard_front);
    }

    public void useIconBack() {
        vicon.setImageResource(R.drawable.idcard_back);
    }

    public void setOnCommitListener(View.OnClickListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
