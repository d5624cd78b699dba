// Stands in for LeanCloud's FeedbackAgent: a dialog whose text is saved as a "feedback" object.
package com.avos.avoscloud.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVObject;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /**
     * Opens a dialog instead of LeanCloud's feedback conversation activity, and thanks the user
     * whatever the save's outcome.
     */
    public void startDefaultThreadActivity() {
        final EditText input = new EditText(context);
        input.setHint("请输入您的意见或建议");
        new AlertDialog.Builder(context)
                .setTitle("意见反馈")
                .setView(input)
                .setPositiveButton("发送", (d, w) -> {
                    AVObject o = new AVObject("feedback");
                    o.put("content", input.getText().toString());
                    o.saveInBackground();
                    Toast.makeText(context, "感谢您的反馈!", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
