/*
 * Finishes the image path. After the multipart upload it submits the question with the returned
 * paths, or shows the error message if the upload fails.
 */
package app.question.description;

import app.util.Logger;
import app.network.call.ApiCallback;

import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.UploadResponseData;
import com.obmevio.android.event.EventError;

class UploadCallback implements ApiCallback<BaseResponse<UploadResponseData>> {

    final ImageUploadObserver observer;

    UploadCallback(ImageUploadObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onSuccess(BaseResponse<UploadResponseData> response) {
        Logger.log("upload image", response.toString());
        // A response without data still submits the question, with an empty path string, as if no
        // images were attached.
        String attachPath = response.getData() == null ? "" : response.getData().getPaths();
        DescriptionFragment.submitQuestion(attachPath, observer.form, observer.fragment);
    }

    @Override
    public void onFailed(EventError e) {
        observer.fragment.moveToPosition(e.getMessage());
    }

}
