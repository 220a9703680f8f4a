/*
 * Loads the question categories for a CategoryView and hands the result back to that view.
 */
package app.question.category;

import api.ApiClient;

import app.network.call.ApiCallback;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventError;

public class CategoryPresenterImpl implements CategoryPresenter {

    private CategoryView view;

    /**
     * The presenter registers itself on the view, so constructing it is enough to link view and
     * presenter.
     */
    CategoryPresenterImpl(CategoryView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void hideLoadingAndPop() {
        // Each call sends one request. On success the response data, which may be null, goes to
        // showCategories; on failure the error message goes to moveToPosition.
        ApiClient.getInstance().getMemberService().getCategories("")
                .enqueue(new ApiCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        view.showCategories(response.getData());
                    }

                    @Override
                    public void onFailed(EventError error) {
                        view.moveToPosition(error.getMessage());
                    }

                });
    }
}
