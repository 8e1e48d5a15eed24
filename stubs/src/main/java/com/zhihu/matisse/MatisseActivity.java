// Stand-in for the Matisse image picker library (com.zhihu.matisse) used by this app.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker screen: a grid of the device's images (MediaStore, newest first, of the chosen MIME
 * types). Tapping toggles a selection up to maxSelectable; the confirm button returns the chosen
 * content Uris in order (read them with Matisse.obtainResult).
 */
public class MatisseActivity extends Activity {

    private final List<Uri> images = new ArrayList<>();
    private final List<Boolean> gifs = new ArrayList<>();
    private final ArrayList<Uri> selected = new ArrayList<>();
    private Button confirm;
    private BaseAdapter adapter;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (SelectionCreator.themeId != 0) {
            setTheme(SelectionCreator.themeId);
        }
        super.onCreate(savedInstanceState);
        if (SelectionCreator.orientation != -1) {
            setRequestedOrientation(SelectionCreator.orientation);
        }
        queryImages();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int columns = SelectionCreator.gridExpectedSize > 0
                ? Math.max(1, screenWidth / SelectionCreator.gridExpectedSize) : 3;
        cellSize = screenWidth / columns;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(columns);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a cell toggles its selection here, while the library's picker opens a
                // preview on a tap and selects through the cell's check mark.
                toggle(images.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        if (images.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有可选的图片");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty);
        }
        confirm = new Button(this);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Only the content Uris go back in the result; the library's picker also returns
                // the file paths, which it reads back with obtainPathResult.
                data.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        updateConfirm();
        setContentView(root);
    }

    /**
     * Builds one flat, newest-first list of images from every folder, whereas the library's picker
     * groups media into albums and lets the user switch between them.
     */
    private void queryImages() {
        List<String> types = new ArrayList<>();
        StringBuilder selection = new StringBuilder(MediaStore.Images.Media.MIME_TYPE + " IN (");
        for (MimeType type : SelectionCreator.mimeTypes != null ? SelectionCreator.mimeTypes : MimeType.ofAll()) {
            selection.append(types.isEmpty() ? "?" : ",?");
            types.add(type.mimeTypeName);
        }
        selection.append(")");
        Cursor cursor;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE},
                    selection.toString(), types.toArray(new String[0]),
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } catch (SecurityException e) {
            // No permission to read images: the grid stays empty.
            cursor = null;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                gifs.add(MimeType.GIF.mimeTypeName.equals(cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
    }

    private void toggle(Uri uri) {
        if (selected.contains(uri)) {
            selected.remove(uri);
        } else if (selected.size() < SelectionCreator.maxSelectable) {
            selected.add(uri);
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        confirm.setText("确定(" + selected.size() + "/" + SelectionCreator.maxSelectable + ")");
        confirm.setEnabled(!selected.isEmpty());
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(MatisseActivity.this);
                cell.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
                ImageView image = new ImageView(MatisseActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
                TextView badge = new TextView(MatisseActivity.this);
                badge.setTextColor(Color.WHITE);
                badge.setBackgroundColor(0xCC1E8AE8);
                badge.setGravity(Gravity.CENTER);
                int badgeSize = cellSize / 4;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.END);
                cell.addView(badge, params);
            }
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView badge = (TextView) cell.getChildAt(1);
            Uri uri = images.get(position);
            int resize = (int) (cellSize * SelectionCreator.thumbnailScale);
            ColorDrawable placeholder = new ColorDrawable(Color.LTGRAY);
            if (gifs.get(position)) {
                SelectionCreator.imageEngine.loadGifThumbnail(MatisseActivity.this, resize, placeholder, image, uri);
            } else {
                SelectionCreator.imageEngine.loadThumbnail(MatisseActivity.this, resize, placeholder, image, uri);
            }
            int index = selected.indexOf(uri);
            badge.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            badge.setText(SelectionCreator.countable ? String.valueOf(index + 1) : "✓");
            return cell;
        }
    }
}
