package bulletin;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.event.EventError;

import api.ApiClient;
import app.network.call.ApiCallback;
import app.ui.BaseFragment;

/**
 * The game's news (bulletin) shown before login; closing it marks today's bulletin as seen.
 */
public class BulletinFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bulletin;
    }

    @Override
    protected void initView(View view) {
        final TextView contentView = view.findViewById(R.id.textview_content);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userContext.saveBulletinDate();
                hideBall();
            }
        });
        ApiClient.getInstance().getSdkService().getNews(WGSDK.get().getGameCode())
                .enqueue(new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String news) {
                        contentView.setText(news);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        moveToPosition(error.getMessage());
                    }
                });
    }
}
