/*
 * Dialog with a title, a message and one button that closes it. The texts are taken in the
 * constructor but applied only in onCreate, where the content box is also sized from the screen
 * width.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrolor.www.R;

public class MessageDialog extends Dialog {

    private View container;
    private TextView titleView;
    private TextView messageView;
    private View confirmButton;
    private String title;
    private String message;
    EditText input;

    // 实现接口
    private View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public MessageDialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dialog);

        container = findViewById(R.id.dialog);
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Raw pixels, not density-independent units: a 1080-pixel-wide screen gives a 1036 by 380
        // pixel box, which looks different at other densities.
        int dialogWidth = screenWidth - 44;
        int dialogHeight = 380;

        // FrameLayout params require the container's parent in fragment_dialog to be a
        // FrameLayout.
        container.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, dialogHeight));

        titleView = (TextView) findViewById(R.id.group_header);
        messageView = (TextView) findViewById(R.id.msg_content);
        confirmButton = findViewById(R.id.commit_btn);
        confirmButton.setOnClickListener(dismissListener);

        titleView.setText(title);
        messageView.setText(message);
    }

}
