package app.question.description;

import app.util.Logger;

import api.ApiClient;

import app.question.model.QuestionForm;
import app.ui.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * Receives the built multipart parts and starts the media upload. The form and fragment are kept
 * so the callback can submit the question afterwards.
 */
class ImageUploadObserver implements Observer<List<MultipartBody.Part>> {

    final QuestionForm form;
    final BaseFragment fragment;

    ImageUploadObserver(QuestionForm form, BaseFragment fragment) {
        this.form = form;
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(List<MultipartBody.Part> parts) {
        // Only onNext starts the upload; onSubscribe and onComplete do nothing.
        ApiClient.getInstance().getMemberService()
                .uploadFile("", "cs", "image", "media", parts)
                .enqueue(new UploadCallback(this));
    }

    @Override
    public void onError(Throwable e) {
        // A failure while building the parts is logged and shown to the user; no question is
        // sent.
        e.printStackTrace();
        Logger.log("压缩失败", e.getMessage());
        fragment.moveToPosition(e.getMessage());
    }

    @Override
    public void onComplete() {

    }
}
