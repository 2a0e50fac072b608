package com.norsanix.android.ui.common.multipleimageselect;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;

/**
 * Gallery picker, second step: the images of one album ("album" extra). Up to "limit" images can
 * be ticked; OK returns them under "images".
 */
public class ImageSelectActivity extends AppCompatActivity {

    private int limit;
    private String album;
    private int selectedCount;
    private final ArrayList<Image> images = new ArrayList<>();
    private CustomImageSelectAdapter adapter;

    static Intent newIntent(Context context, String album, int limit) {
        Intent intent = new Intent(context, ImageSelectActivity.class);
        intent.putExtra("album", album);
        intent.putExtra("limit", limit);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = getIntent().getIntExtra("limit", 1);
        album = getIntent().getStringExtra("album");
        setTitle(album);

        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        adapter = new CustomImageSelectAdapter(this, images);
        adapter.setImageSize(getResources().getDisplayMetrics().widthPixels / 3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Image image = images.get(position);
                if (image.selected) {
                    image.selected = false;
                    selectedCount--;
                } else if (selectedCount < limit) {
                    image.selected = true;
                    selectedCount++;
                }
                adapter.notifyDataSetChanged();
            }
        });
        setContentView(gridView);
        loadImages();
    }

    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Image> found = new ArrayList<>();
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE},
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{album},
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(2);
                        if (path != null && new File(path).exists()) {
                            found.add(new Image(cursor.getLong(0), cursor.getString(1), path, false, cursor.getLong(3)));
                        }
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images.clear();
                        images.addAll(found);
                        selectedCount = 0;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, android.R.string.ok)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.button1) {
            return super.onOptionsItemSelected(item);
        }
        ArrayList<Image> selected = new ArrayList<>();
        for (Image image : images) {
            if (image.selected) {
                selected.add(image);
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("images", selected);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }
}
