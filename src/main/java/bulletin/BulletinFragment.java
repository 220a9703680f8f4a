/*
 * Login-flow screen that fetches the news text for the current game code when its views are set
 * up, and puts it in a scrolling TextView. A failed request is shown as an alert. The close button
 * saves the bulletin date on the user session, then sends the back-stack broadcast.
 */
package bulletin;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import api.ApiClient;

import app.network.call.ApiCallback;

import base.BaseFragment;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.event.EventError;

/**
 * Shows the game's news text (popup/{gameCode}/news.txt). Closing it records today's date and the
 * bulletin version, so it is not forced again until either changes.
 */
public class BulletinFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_bulletin;
    }

    @Override
    protected void setupViews(View rootView) {
        final TextView contentText = rootView.findViewById(R.id.textview_bulletin_content);
        // Lets a plain TextView scroll long news by touch without a ScrollView.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        rootView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before goBack, so the date is stored even though the screen is leaving.
                account.saveBulletinDate();
                goBack();
            }
        });

        // Sent each time the view is created, so a recreated fragment fetches the news again.
        ApiClient.getInstance().getSdkService().getNews(WGSDK.get().getGameCode())
                .enqueue(new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String news) {
                        // contentText is final so the asynchronous callback can fill the view it
                        // found at setup.
                        contentText.setText(news);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        showMessage(error.getMessage());
                    }
                });
    }
}
