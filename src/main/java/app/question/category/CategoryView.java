/*
 * View side of the category step, which receives the category response from its presenter.
 */
package app.question.category;

import com.obmevio.android.PresenterView;
import com.obmevio.android.api.response.ResponseData;

public interface CategoryView extends PresenterView<CategoryPresenter> {

    public void showCategories(ResponseData data);
}
