/*
 * When the user has a valid login, hideLoadingAndPop starts three independent requests and
 * forwards each result to the matching QuestionView method: server groups to showGroups, the
 * unfinished-question state to showUnEndCount, and the reply notice to showLastReply. The replies
 * may arrive in any order. Each failure passes its error message to view.moveToPosition. Without a
 * valid login nothing is requested, and the view keeps its initial state.
 */
package app.question;

import api.ApiClient;

import app.network.call.ApiCallback;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.UnEndCount;
import com.obmevio.android.event.EventError;

public class QuestionPresenterImpl implements QuestionPresenter {

    private QuestionView view;

    QuestionPresenterImpl(QuestionView view) {
        this.view = view;
        // The constructor registers the presenter with the view, so creating it is enough to link
        // both sides.
        view.setPresenter(this);
    }

    @Override
    public void hideLoadingAndPop() {
        if (WGSDK.get().getUserContext().isValidLogin()) {
            //Call API 取群組伺服器
            ApiClient.getInstance().getMemberService().getServers("").enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse response) {
                    view.showGroups(response.getData());
                }

                @Override
                public void onFailed(EventError eventError) {
                    view.moveToPosition(eventError.getMessage());
                }
            });

            // A null data payload reaches showUnEndCount, which returns early on null.
            ApiClient.getInstance().getMemberService().getUnEndCount("").enqueue(new ApiCallback<BaseResponse<UnEndCount>>() {
                @Override
                public void onSuccess(BaseResponse<UnEndCount> response) {
                    view.showUnEndCount(response.getData());
                }

                @Override
                public void onFailed(EventError eventError) {
                    view.moveToPosition(eventError.getMessage());
                }
            });

            ApiClient.getInstance().getMemberService().getReplyNotify("").enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse response) {
                    // The count and the link both come from the same response data and are passed
                    // together.
                    view.showLastReply(response.getData().getCount(), response.getData().getLink());
                }

                @Override
                public void onFailed(EventError eventError) {
                    view.moveToPosition(eventError.getMessage());
                }
            });

        }
    }
}
