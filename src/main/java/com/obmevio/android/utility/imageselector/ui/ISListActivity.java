package com.obmevio.android.utility.imageselector.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.imageselect.ImageSelectListener;

import java.util.ArrayList;

/**
 * Image picker: lets the player pick images with the system picker and returns their Uris as
 * the "result" string list, at most maxNum of them.
 */
public class ISListActivity extends Activity {

    private static final String EXTRA_CONFIG = "config";

    private ImageSelectListener config;

    public static void startFromActivity(Activity activity, ImageSelectListener config, int requestCode) {
        activity.startActivityForResult(createIntent(activity, config), requestCode);
    }

    public static void startFromSupportFragment(Fragment fragment, ImageSelectListener config, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), config), requestCode);
    }

    public static void startFromFragment(android.app.Fragment fragment, ImageSelectListener config, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), config), requestCode);
    }

    private static Intent createIntent(Context context, ImageSelectListener config) {
        return new Intent(context, ISListActivity.class).putExtra(EXTRA_CONFIG, config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ImageSelectListener) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new ImageSelectListener.PickerOptionsBuilder().build();
        }
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect);
            startActivityForResult(Intent.createChooser(pick, config.title), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> result = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && result.size() < config.maxNum; i++) {
                result.add(clip.getItemAt(i).getUri().toString());
            }
        } else if (data.getData() != null && config.maxNum > 0) {
            result.add(data.getData().toString());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", result));
        finish();
    }
}
