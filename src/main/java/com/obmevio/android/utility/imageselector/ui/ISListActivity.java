/*
 * An activity that lists the device's JPEG and PNG images, asking first for the read permission.
 * The grid, preview pager and folder list share lists held here, so each change is followed by
 * notifying the adapters. Picks live in the static SelectedImages.paths, which onCheckClick
 * toggles up to config.maxNum. The confirm button, a single-select tap, back or a denied
 * permission ends the activity through setResult. The folder and image adapters call back into
 * this activity through ItemCallback and ItemListener for folder changes, check taps and image
 * taps.
 */
package com.obmevio.android.utility.imageselector.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obmevio.android.R;

import app.core.RxUtils;
import app.imageselect.FolderAdapter;
import app.imageselect.ImageAdapter;
import app.imageselect.ImageSelectConfig;
import app.imageselect.PreviewPagerAdapter;
import download.ItemCallback;
import download.ItemListener;
import download.SelectedImages;
import model.account.Folder;
import model.account.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Image picker: the device's gallery (MediaStore images) as a grid, by folder, with a full-screen
 * preview. The picked paths (SelectedImages.paths) come back as the "result" string list, at
 * most maxNum of them.
 */
public class ISListActivity extends Activity implements ItemCallback, ItemListener {

    /**
     * Intent key under which createIntent stores the config and onCreate reads it back.
     */
    private static final String EXTRA_CONFIG = "config";
    /**
     * Matched in onRequestPermissionsResult so that only this activity's permission request loads
     * the gallery.
     */
    private static final int REQUEST_READ_IMAGES = 1;

    private ImageSelectConfig config;
    /**
     * Row 0 is the "all images" entry once images are found; the folder adapter shows this list.
     */
    private final List<Folder> folders = new ArrayList<>();
    /**
     * Every image found, newest first; shown again when folder row 0 is chosen.
     */
    private final List<Image> allImages = new ArrayList<>();
    // the images of the chosen folder, shared by the grid and the preview
    private final List<Image> images = new ArrayList<>();

    private ImageAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    private PreviewPagerAdapter previewAdapter;
    private ListView folderList;
    private ViewPager previewPager;
    private Button confirmButton;
    private Button albumButton;

    /**
     * Three launchers exist because the result goes to whichever activity or fragment started the
     * picker.
     */
    public static void startFromActivity(Activity activity, ImageSelectConfig config, int requestCode) {
        activity.startActivityForResult(createIntent(activity, config), requestCode);
    }

    public static void startFromSupportFragment(Fragment fragment, ImageSelectConfig config, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), config), requestCode);
    }

    public static void startFromFragment(android.app.Fragment fragment, ImageSelectConfig config, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), config), requestCode);
    }

    private static Intent createIntent(Context context, ImageSelectConfig config) {
        return new Intent(context, ISListActivity.class).putExtra(EXTRA_CONFIG, config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a config in the intent, the builder's defaults are used, so the rest of onCreate
        // can rely on a non-null config.
        config = (ImageSelectConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new ImageSelectConfig.PickerOptionsBuilder().build();
        }
        // Check boxes appear only in multi-select.
        config.showCheckBox = config.multiSelect;
        // SelectedImages.paths is static and outlives this activity. Unless rememberSelected is
        // set, picks from a previous launch are dropped here.
        if (!config.rememberSelected) {
            SelectedImages.paths.clear();
        }
        setContentView(R.layout.activity_img_sel);
        findViewById(R.id.rlTitleBar).setBackgroundColor(config.themeColor);
        ((TextView) findViewById(R.id.tvTitle)).setText(config.title);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        confirmButton = findViewById(R.id.btnConfirm);
        confirmButton.setVisibility(config.multiSelect ? View.VISIBLE : View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with nothing picked is ignored. The result gets a copy, so later changes
                // to the static list do not reach it.
                if (!SelectedImages.paths.isEmpty()) {
                    finishWith(new ArrayList<>(SelectedImages.paths));
                }
            }
        });
        updateConfirmText();

        RecyclerView grid = findViewById(R.id.rvImageList);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        // The grid and the preview adapter are built on the same images list, so showImages must
        // notify both.
        imageAdapter = new ImageAdapter(this, images, config);
        imageAdapter.setShowTakePhoto(config.showTakePhoto);
        imageAdapter.setMultiSelect(config.multiSelect);
        imageAdapter.setListener(this);
        grid.setAdapter(imageAdapter);

        folderList = findViewById(R.id.lvFolderList);
        folderAdapter = new FolderAdapter(this, folders, config);
        folderAdapter.setFolderListener(this);
        folderList.setAdapter(folderAdapter);

        previewPager = findViewById(R.id.viewPager);
        previewAdapter = new PreviewPagerAdapter(this, images, config);
        previewAdapter.setListener(this);
        previewPager.setAdapter(previewAdapter);

        albumButton = findViewById(R.id.btnAlbumSelected);
        albumButton.setText(config.allImagesText);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // Android 13 and later use READ_MEDIA_IMAGES for gallery images; older versions use
        // READ_EXTERNAL_STORAGE. Below Android 6.0 the permission is held from install.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[]{permission}, REQUEST_READ_IMAGES);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_IMAGES) {
            // A denial or an empty result (an interrupted request) cancels the picker instead of
            // showing an empty gallery.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Reads the gallery off the main thread, newest first, grouped by the folder each file is in.
     * Rows whose file is gone are left out.
     */
    private void loadImages() {
        final List<Image> found = new ArrayList<>();
        final Map<String, Folder> byFolder = new LinkedHashMap<>();
        RxUtils.runOnIoThread(new Runnable() {
            @Override
            public void run() {
                String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED};
                // Only JPEG and PNG rows are asked for, sorted by DATE_ADDED descending.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor == null) {
                    return;
                }
                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        File file = path == null ? null : new File(path);
                        // Rows without a path, whose file is gone or is zero bytes long are
                        // skipped before any folder is made.
                        if (file == null || !file.exists() || file.length() == 0) {
                            continue;
                        }
                        Image image = new Image(path, cursor.getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                        found.add(image);
                        File dir = file.getParentFile();
                        // Folders are keyed by the parent directory's absolute path. The rows
                        // arrive newest first and the LinkedHashMap keeps first-seen order, so
                        // each folder's cover is its newest image. The folders are ordered by
                        // their newest image.
                        Folder folder = byFolder.get(dir.getAbsolutePath());
                        if (folder == null) {
                            folder = new Folder();
                            folder.name = dir.getName();
                            folder.path = dir.getAbsolutePath();
                            folder.cover = image;
                            folder.images = new ArrayList<>();
                            byFolder.put(folder.path, folder);
                        }
                        folder.images.add(image);
                    }
                } finally {
                    cursor.close();
                }
            }
        }, () -> {
            // The shared lists are changed only in this second callback; the query itself fills
            // just the local found and byFolder.
            allImages.clear();
            allImages.addAll(found);
            folders.clear();
            // With no images found, the folder list stays empty and the grid holds at most the
            // take-photo cell.
            if (!found.isEmpty()) {
                // row 0 is "all images": the newest image as cover; its count is the sum of the
                // folders after it
                Folder all = new Folder();
                // Its image list stays empty; onFolderChange shows allImages for row 0 instead.
                all.name = config.allImagesText;
                all.path = "";
                all.cover = found.get(0);
                all.images = new ArrayList<>();
                folders.add(all);
                folders.addAll(byFolder.values());
            }
            folderAdapter.notifyDataSetChanged();
            showImages(allImages);
        });
    }

    private void showImages(List<Image> shown) {
        // Copying first keeps this correct even if shown were the images list itself, which clear
        // would otherwise empty.
        List<Image> copy = new ArrayList<>(shown);
        images.clear();
        if (config.showTakePhoto) {
            // The take-photo cell takes index 0, shifting every image one place; onImageClick
            // subtracts that one.
            images.add(new Image());
        }
        images.addAll(copy);
        imageAdapter.notifyDataSetChanged();
        previewAdapter.notifyDataSetChanged();
    }

    private void updateConfirmText() {
        // With 2 picked and maxNum 9, the button reads the confirm text followed by "(2/9)".
        confirmButton.setText(String.format(Locale.getDefault(), "%s(%d/%d)", config.confirmText,
                SelectedImages.paths.size(), config.maxNum));
    }

    private void finishWith(ArrayList<String> result) {
        // The picked paths go back as a string array list under the "result" key.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", result));
        finish();
    }

    /** A folder was chosen in the folder list: its images fill the grid. */
    @Override
    public void onFolderChange(int position, Folder folder) {
        // Row 0 is the "all images" entry, whose own list is empty, so the full list is used.
        showImages(position == 0 ? allImages : folder.images);
        albumButton.setText(position == 0 ? config.allImagesText : folder.name);
        folderList.setVisibility(View.GONE);
    }

    /**
     * The check of an image was tapped: it is picked or dropped. Returns 1 when the pick changed,
     * 0 when maxNum images are already picked.
     */
    @Override
    public int onCheckClick(int position, Image item) {
        // Removing a pick is allowed even at the limit. With maxNum 9 and 9 picked, tapping an
        // unpicked image only shows the toast, returns 0 and leaves the picks as they were.
        if (SelectedImages.paths.contains(item.path)) {
            SelectedImages.paths.remove(item.path);
        } else if (SelectedImages.paths.size() >= config.maxNum) {
            Toast.makeText(this, getString(R.string.selector_max_num, config.maxNum), Toast.LENGTH_SHORT).show();
            return 0;
        } else {
            SelectedImages.paths.add(item.path);
        }
        updateConfirmText();
        // The whole grid is refreshed, so every cell's check state matches the changed picks.
        imageAdapter.notifyDataSetChanged();
        return 1;
    }

    /**
     * An image was tapped: in the grid it opens the preview (several images) or is the answer (one
     * image); in the preview it closes the preview.
     */
    @Override
    public void onImageClick(int position, Image item) {
        // While the preview is open, any tap on an image closes it.
        if (previewPager.getVisibility() == View.VISIBLE) {
            previewPager.setVisibility(View.GONE);
            return;
        }
        // Taps without a path are ignored.
        if (item == null || item.path == null) {
            return;
        }
        if (config.multiSelect) {
            previewAdapter.notifyDataSetChanged();
            // Grid positions count the take-photo cell, so one is subtracted when it is shown.
            previewPager.setCurrentItem(config.showTakePhoto ? position - 1 : position, false);
            previewPager.setVisibility(View.VISIBLE);
        } else {
            // In single select the tapped path is the whole answer; SelectedImages.paths is left
            // as it is.
            ArrayList<String> result = new ArrayList<>();
            result.add(item.path);
            finishWith(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the preview, then the folder list, and only then cancels the picker.
        if (previewPager.getVisibility() == View.VISIBLE) {
            previewPager.setVisibility(View.GONE);
        } else if (folderList.getVisibility() == View.VISIBLE) {
            folderList.setVisibility(View.GONE);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
