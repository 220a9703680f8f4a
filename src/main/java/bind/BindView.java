/*
 * View contract for bind screens: it receives the presenter and the bind results.
 */
package bind;

import com.obmevio.android.PresenterView;
import com.obmevio.android.home.bind.BindResultCallback;

public interface BindView extends PresenterView<BindPresenter>, BindResultCallback {



}
