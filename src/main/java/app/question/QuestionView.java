/*
 * Screen side of the question flow. The three show methods receive the presenter's results, while
 * setPresenter and moveToPosition come from PresenterView.
 */
package app.question;

import com.obmevio.android.PresenterView;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.response.UnEndCount;

public interface QuestionView extends PresenterView<QuestionPresenter> {

    void showUnEndCount(UnEndCount unEndCount);

    void showLastReply(int count, String link);

    void showGroups(ResponseData responseData);
}
