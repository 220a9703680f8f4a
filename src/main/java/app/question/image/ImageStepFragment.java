/*
 * Lets the user attach up to five images to the question, shown in the image slots of a frame, and
 * then send the question from here or go back to edit the text. Each slot ImageView maps to an
 * ImageSlot that holds its fixed index and whether it shows an image, and refreshImages rewrites
 * both from the form's attachments. Clicking a filled slot asks whether to delete that attachment.
 * Clicking an empty slot opens the picker, whose picks come back in onActivityResult and are
 * appended. The back and edit buttons return the form to the target fragment through returnResult.
 */
package app.question.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.DimensionUtils;
import app.util.Logger;
import app.core.RoundedCornerProcessor;
import app.dialog.AlertDialogBuilder;
import app.imageloader.ImageLoaderHolder;
import app.imageselect.ImageSelectConfig;
import app.question.description.DescriptionFragment;
import app.question.model.QuestionForm;
import app.ui.BaseFragment;
import app.util.DensityUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.obmevio.android.R;

import download.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageStepFragment extends BaseFragment implements View.OnClickListener {

    private QuestionForm questionInfo;
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Keyed by slot view, so onClick can find the slot that was tapped.
     */
    private HashMap<ImageView, ImageSlot> slotMap = new HashMap<>();

    private int paddingPx = 0;
    private int cornerRadiusPx = 0;

    /**
     * Hands the form back under "EXTRA_QUESTION_INFO" by calling the target fragment's
     * onActivityResult directly. With no target fragment, nothing is sent.
     */
    private void returnResult(int resultCode) {
        if (getTargetFragment() != null) {
            Intent data = new Intent();
            data.putExtra("EXTRA_QUESTION_INFO", questionInfo);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }

    /**
     * Slots are filled left to right: slot i shows attachment i while one exists, and the
     * remaining slots show the add icon with padding. For example, two attachments and five slots
     * give images in slots 0 and 1 and add icons in slots 2 to 4. The hasImage flags are updated
     * to match, and they decide what a click on each slot does.
     */
    private void refreshImages() {
        Logger.log(Thread.currentThread().getId(), Thread.currentThread().getName());

        for (int i = 0; i < imageViews.size(); i++) {
            if (i < questionInfo.attachments.size()) {
                imageViews.get(i).setPadding(0, 0, 0, 0);

                Glide.with(this).asBitmap().load(questionInfo.attachments.get(i))
                        .centerCrop()
                        .placeholder(R.drawable.ic_add)
                        .into(new BitmapImageViewTarget(imageViews.get(i)) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // The loaded bitmap is shown first, then replaced by a copy with
                                // all corners rounded by cornerRadiusPx.
                                super.setResource(resource);
                                RoundedCornerProcessor processor = new RoundedCornerProcessor(
                                        cornerRadiusPx,
                                        RoundedCornerProcessor.CornerType.ALL);
                                Bitmap bitmap = processor.round(resource);
                                view.setImageBitmap(bitmap);
                            }
                        });
                slotMap.get(imageViews.get(i)).setHasImage(true);
            } else {
                imageViews.get(i).setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                Glide.with(this).load(R.drawable.ic_add)
                        .centerCrop()
                        .placeholder(R.drawable.ic_add)
                        .into(imageViews.get(i));
                slotMap.get(imageViews.get(i)).setHasImage(false);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_question_step4;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the one passed to openSelector in onClick, and the picked paths
        // arrive in the "result" list.
        if (requestCode == 0x00 &&
                resultCode == Activity.RESULT_OK &&
                null != data) {

            List<String> select = data.getStringArrayListExtra("result");
            for (String s : select) {
                // Each picked path is stored as a URI string, which is the form that refreshImages
                // and the upload step later read.
                String res = DimensionUtils.getUri(getActivity(), s).toString();
                Logger.log(s, res);

                questionInfo.attachments.add(res);
            }

            refreshImages();
        }
    }

    @Override
    public void onClick(View v) {
        // Because slots fill in order, the tapped slot's index is also that attachment's index in
        // the list.
        if (slotMap.get(v).isHasImage()) {
            confirmDelete(v.getContext(), slotMap.get(v).getIndex());
        } else {
            // The holder's loader is set before the picker opens, so the picker's thumbnails load
            // through Glide from a URI. onDestroy resets the holder.
            ImageLoaderHolder.getInstance().setLoader(new ImageLoader() {
                @Override
                public void load(Context fragment, String raw, ImageView view) {
                    Uri uri = DimensionUtils.getUri(view.getContext(), raw);
                    Glide.with(fragment)
                            .load(uri)
                            .into(view);
                }
            });

            ImageSelectConfig.PickerOptionsBuilder builder = new ImageSelectConfig.PickerOptionsBuilder();
            // maxNum is five minus the attachments already present; for example, two attachments
            // leave three picks.
            ImageSelectConfig op = builder.multiSelect(true)
                    .rememberSelected(false)
                    .themeColor(Color.parseColor("#3F51B5"))
                    .needCrop(false)
                    .maxNum(5 - questionInfo.attachments.size())
                    .confirmText(getString(R.string.wgstring_confirm))
                    .title(getString(R.string.image))
                    .allImagesText(getString(R.string.all_images))
                    .build();
            ImageLoaderHolder.getInstance().openSelector(this, op, 0x00);
        }
    }

    @Override
    public void onDestroy() {
        ImageLoaderHolder.getInstance().reset();
        super.onDestroy();
    }

    @Override
    protected void initView(View parentView) {
        questionInfo = (QuestionForm)getArguments().getSerializable("EXTRA_QUESTION_INFO");

        // Without a form, nothing is set up: hideBall is called and the method returns.
        if(questionInfo == null) {
            // no question info passed in
            hideBall();
            return;
        }

        hideKeyboard(getActivity());

        View backButton = parentView.findViewById(R.id.button_header);
        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    returnResult(Activity.RESULT_OK);
                    hideBall();
                }
            });
        }

        // A missing list is replaced with an empty one, so counting, appending and removing work.
        if (questionInfo.attachments == null) {
            questionInfo.attachments = new ArrayList<>();
        }
        imageViews.clear();
        // 13.6 dp of padding for empty slots and a 4 dp corner radius, both converted to pixels
        // for this screen.
        paddingPx = DensityUtils.dp2px(parentView.getContext(), 13.6f);
        cornerRadiusPx = DensityUtils.dp2px(parentView.getContext(), 4f);
        RelativeLayout rl = parentView.findViewById(R.id.question_image_content_frame);
        // Takes up to five children of the frame, and each one gets a slot with index i and this
        // fragment as its click listener.
        for (int i = 0; i < 5; i++) {
            if (rl.getChildAt(i) != null) {
                imageViews.add(rl.getChildAt(i).findViewById(R.id.question_image));
                slotMap.put(imageViews.get(i), new ImageSlot(false, i));
                imageViews.get(i).setOnClickListener(this);
            }
        }
        refreshImages();

        Button sendButton = parentView.findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The form's content comes from the description step; if it is empty, a message is
                // shown and nothing is sent.
                if ((questionInfo.content == null || questionInfo.content.isEmpty())) {
                    moveToPosition(getString(R.string.wgstring_request_question_with_no_desc));
                    return;
                }

                removeViews();
                if (questionInfo.attachments != null && questionInfo.attachments.size() > 0) {
                    // request question with images
                    DescriptionFragment.uploadImages(questionInfo, ImageStepFragment.this);
                } else {
                    // request question without image
                    DescriptionFragment.submitQuestion("", questionInfo, ImageStepFragment.this);
                }
            }

        });

        Button editButton = parentView.findViewById(R.id.button_edit_text);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the form with RESULT_OK so the description step picks up its attachments
                // and text, then hideBall is called.
                returnResult(Activity.RESULT_OK);
                hideBall();
            }
        });
    }

    /**
     * Asks before removing the attachment at position; cancel leaves everything unchanged.
     */
    private void confirmDelete(final Context context, final int position) {
        new AlertDialogBuilder(context)
            .build()
            .setMessage(getString(R.string.wgstring_del_image_alert))
            .setPositiveButton(getString(R.string.wgstring_confirm), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is an int, so this removes by index. Later images shift left and
                    // refreshImages redraws every slot.
                    questionInfo.attachments.remove(position);
                    refreshImages();
                }
            })
            .setNegativeButton(getString(R.string.wgstring_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            })
            .show();
    }

    /**
     * Uses the decor view's window token, so the soft keyboard is hidden for the whole window.
     */
    private static void hideKeyboard(Activity activity) {
        View view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Per-slot state: the index never changes after construction, while hasImage is rewritten by
     * each refreshImages.
     */
    static class ImageSlot {

        private int index;
        private boolean hasImage;

        public ImageSlot(boolean hasImage, int index) {
            this.index = index;
            this.hasImage = hasImage;
        }

        public void setHasImage(boolean hasImage) {
            this.hasImage = hasImage;
        }

        public boolean isHasImage() {
            return hasImage;
        }

        public int getIndex() {
            return index;
        }
    }

}
