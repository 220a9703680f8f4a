/*
 * Fragment whose layout holds one button, and initView attaches a click listener that calls the
 * SDK singleton's startScreenRecording on each press.
 */
package app.screenrecord;

import android.view.View;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

import app.ui.BaseFragment;

/**
 * User-centre entry of the screen recorder: the button starts (or stops) recording.
 */
public class ScreenRecordFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_screen_record;
    }

    @Override
    protected void initView(View view) {
        // button_submit must exist in this layout, or findViewById returns null and this line
        // throws.
        view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WGSDK.get().startScreenRecording();
            }
        });
    }
}
