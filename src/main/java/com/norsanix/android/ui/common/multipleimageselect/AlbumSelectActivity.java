package com.norsanix.android.ui.common.multipleimageselect;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Gallery picker, first step: the albums (MediaStore buckets) with their newest image as cover.
 * Takes the extra "limit" (most images to pick) and returns the picked images under "images".
 */
public class AlbumSelectActivity extends AppCompatActivity {

    private static final int REQUEST_IMAGES = 2000;

    private int limit;
    private final ArrayList<Album> albums = new ArrayList<>();
    private CustomAlbumSelectAdapter adapter;

    public static Intent newIntent(Context context, int limit) {
        Intent intent = new Intent(context, AlbumSelectActivity.class);
        intent.putExtra("limit", limit);
        return intent;
    }

    public static ArrayList<Image> getSelectedImages(Intent data) {
        return data.getParcelableArrayListExtra("images");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = getIntent().getIntExtra("limit", 1);

        GridView gridView = new GridView(this);
        gridView.setNumColumns(2);
        adapter = new CustomAlbumSelectAdapter(this, albums);
        adapter.setImageSize(getResources().getDisplayMetrics().widthPixels / 2);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivityForResult(ImageSelectActivity.newIntent(AlbumSelectActivity.this,
                        albums.get(position).name, limit), REQUEST_IMAGES);
            }
        });
        setContentView(gridView);
        loadAlbums();
    }

    private void loadAlbums() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LinkedHashMap<String, Album> found = new LinkedHashMap<>();
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(0);
                        String path = cursor.getString(1);
                        if (name != null && path != null && !found.containsKey(name) && new File(path).exists()) {
                            found.put(name, new Album(name, path));
                        }
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        albums.clear();
                        albums.addAll(found.values());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGES && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
