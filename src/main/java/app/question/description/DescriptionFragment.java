/*
 * Collects the question text and sends the question, with or without images. initView reads the
 * form from the arguments, pre-fills the text from the chosen type and copies each edit into the
 * form's content. With attachments, sending goes through uploadImages, whose parts reach
 * ImageUploadObserver and then UploadCallback, which calls submitQuestion with the uploaded paths.
 * Without attachments, submitQuestion is called directly with an empty path string. The add-image
 * button opens ImageStepFragment with the form, and onActivityResult takes a form handed back
 * under the same key.
 */
package app.question.description;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import api.ApiClient;

import app.core.ImageUtils;
import app.util.Logger;
import app.core.RxUtils;
import app.network.call.ApiCallback;
import app.question.image.ImageStepFragment;
import app.question.model.QuestionForm;
import app.ui.BaseFragment;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventError;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class DescriptionFragment extends BaseFragment {

    private EditText descriptionEdit;
    private QuestionForm questionInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question_step3;
    }

    /**
     * On RESULT_OK the returned form replaces the current one. The text listener reads this field,
     * so later edits go into the returned form. The text box is refreshed only if the view already
     * exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            questionInfo = (QuestionForm) data.getSerializableExtra("EXTRA_QUESTION_INFO");
            if(descriptionEdit != null) {
                descriptionEdit.setText(questionInfo.content);
            }
        }
    }

    @Override
    protected void initView(View parentView) {
        questionInfo = (QuestionForm) getArguments().getSerializable("EXTRA_QUESTION_INFO");

        descriptionEdit = parentView.findViewById(R.id.edittext_question);
        // typeData must be set by the category step; a type with preset content pre-fills the box
        // and the form's content.
        String typeContent = questionInfo.typeData.getContent();
        if(typeContent != null && !typeContent.isEmpty()) {
            descriptionEdit.setText(typeContent);
            questionInfo.content = typeContent;
        }

        descriptionEdit.addTextChangedListener(new TextWatcher() {

            // This stores the text as it was before the change, but afterTextChanged then
            // overwrites it, so the form ends with the current text.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                questionInfo.content = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                questionInfo.content = s.toString();
            }

        });

        Button btnSend = parentView.findViewById(R.id.button_send);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty or missing description shows a message and sends nothing.
                if((questionInfo.content == null || questionInfo.content.isEmpty())) {
                    moveToPosition(getString(R.string.wgstring_request_question_with_no_desc));
                    return;
                }

                if (questionInfo.attachments != null && questionInfo.attachments.size() > 0) {
                    // request question with images
                    uploadImages(questionInfo, DescriptionFragment.this);
                } else {
                    // request question without image
                    submitQuestion("", questionInfo, DescriptionFragment.this);
                }

            }
        });

        Button btnAddImage = parentView.findViewById(R.id.button_add_image);
        btnAddImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_QUESTION_INFO", questionInfo);
                replaceFragment(ImageStepFragment.class, bundle);
            }
        });
    }

    /**
     * Compresses the attached images, uploads them as multipart parts and then submits the question.
     */
    public static void uploadImages(QuestionForm questionInfo, final BaseFragment fragment) {
        fragment.removeViews();
        RxUtils.subscribeAsync(new Observable<List<MultipartBody.Part>>() {

                                   @Override
                                   protected void subscribeActual(Observer<? super List<MultipartBody.Part>> observer) {
                                       List<MultipartBody.Part> parts;

                                       MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                                       try {
                                       // Each attachment is first compressed to a JPEG file, and
                                       // that file, not the original, is uploaded.
                                       for (String attachment : questionInfo.attachments) {
                                           String compressedFilePath = ImageUtils.compressToJpegFile(fragment.getActivity(), attachment);
                                           File file = new File(compressedFilePath);
                                           Logger.log(file.getPath(), file.getName(), ImageUtils.getFileSize(file));

                                           RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                                           // The part name depends on the count: a single
                                           // attachment is sent as "media", and several are each
                                           // sent as "media[]". For example, three images give
                                           // three "media[]" parts.
                                           String key = questionInfo.attachments.size() == 1 ? "media" : "media[]";
                                           builder.addFormDataPart(key, file.getName(), fileBody);
                                       }
                                       // Callers only get here with at least one attachment. With
                                       // none, OkHttp's build() throws IllegalStateException,
                                       // which the catch below turns into onError.
                                       parts = builder.build().parts();
                                       } catch (Throwable e) {
                                           // A failed read or compression goes to the observer's
                                           // error path, which tells the user.
                                           observer.onError(e);
                                           return;
                                       }
                                       observer.onNext(parts);
                                   }

                               }, new ImageUploadObserver(questionInfo, fragment)
        );
    }

    /**
     * Submits the question with the given uploaded attachment paths.
     */
    public static void submitQuestion(String attachPaths, final QuestionForm questionInfo, final BaseFragment fragment) {
        // questionInfo.typeData must be set, because its id is parsed into the request. A
        // non-numeric id throws NumberFormatException before any request is sent.
        ApiClient.getInstance().getMemberService()
                .createService("", questionInfo.serverCode, questionInfo.typeId, Integer.parseInt(questionInfo.typeData.getId()),
                        "", attachPaths, questionInfo.content)
                .enqueue(new ApiCallback<ApiResponse>() {

                    @Override
                    public void onSuccess(ApiResponse response) {
                        // The success data must carry the unfreeze time, which is stored in the
                        // user context before the confirmation appears.
                        WGSDK.get().getUserContext().saveUnfreezeTime(response.getData().getUnfreezeTime());
                        fragment.showMessage(fragment.getString(R.string.wgstring_request_question_success), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When the message is dismissed, hideBall runs three times, plus a
                                // fourth time when the sender is ImageStepFragment.
                                fragment.hideBall();
                                fragment.hideBall();
                                fragment.hideBall();
                                if (fragment instanceof ImageStepFragment) {
                                    fragment.hideBall();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(EventError error) {
                        // A failure shows the error's message and leaves the form as it is.
                        fragment.moveToPosition(error.getMessage());
                    }

                });
    }

}
